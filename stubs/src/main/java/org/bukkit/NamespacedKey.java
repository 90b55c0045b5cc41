/* Stand-in for the Paper API's org.bukkit.NamespacedKey. */
package org.bukkit;

import java.util.Locale;
import java.util.Objects;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    private static final String VALID_NAMESPACE = "[a-z0-9._-]+";
    private static final String VALID_KEY = "[a-z0-9/._-]+";

    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        if (!namespace.matches(VALID_NAMESPACE) || !key.matches(VALID_KEY)) throw new IllegalArgumentException("Invalid key " + namespace + ":" + key);
        this.namespace = namespace;
        this.key = key;
    }

    public NamespacedKey(Plugin plugin, String key) { this(plugin.getName().toLowerCase(Locale.ROOT), key); }

    /**
     * "key" alone takes the minecraft namespace; an invalid string gives null.
     */
    public static NamespacedKey fromString(String string) {
        // An empty string gives null in this stub, unlike Bukkit, which throws
        // IllegalArgumentException.
        String[] parts = string.split(":", -1);
        if (parts.length > 2) return null;
        String namespace = parts.length == 2 ? parts[0] : "minecraft";
        String key = parts[parts.length - 1];
        // An empty namespace, as in ":stone", gives null here, while Bukkit reads it as
        // minecraft:stone.
        if (!namespace.matches(VALID_NAMESPACE) || !key.matches(VALID_KEY)) return null;
        return new NamespacedKey(namespace, key);
    }

    @Override public boolean equals(Object other) { return other instanceof NamespacedKey that && namespace.equals(that.namespace) && key.equals(that.key); }
    @Override public int hashCode() { return Objects.hash(namespace, key); }
    @Override public String toString() { return namespace + ":" + key; }
}

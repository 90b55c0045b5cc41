/* Stand-in for the Paper API's org.bukkit.enchantments.Enchantment: only the enchantments the code, README and tests use. */
package org.bukkit.enchantments;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public final class Enchantment implements Keyed {
    private static final Map<NamespacedKey, Enchantment> BY_KEY = new HashMap<>();

    public static final Enchantment LUCK_OF_THE_SEA = new Enchantment("luck_of_the_sea");
    public static final Enchantment SHARPNESS = new Enchantment("sharpness");

    private final NamespacedKey key;

    private Enchantment(String key) {
        this.key = NamespacedKey.fromString(key);
        BY_KEY.put(this.key, this);
    }

    /**
     * Only these two keys resolve; any other gives null, unlike the server.
     */
    public static Enchantment getByKey(NamespacedKey key) { return BY_KEY.get(key); }

    @Override public NamespacedKey getKey() { return key; }
}

package me.zensator.felvouchers.text;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.zensator.felvouchers.FelVouchersPlugin;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.entity.Player;

/**
 * Turns configured text into components: the plug-in's own {name} placeholders first, then
 * PlaceholderAPI's %name% ones for a player, then the legacy ampersand colour codes ("&6Voucher").
 */
public final class TextFormatter {
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([A-Za-z0-9_]+)}");
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacyAmpersand();

    private final FelVouchersPlugin plugin;

    public TextFormatter(FelVouchersPlugin plugin) { this.plugin = plugin; }

    /**
     * player is null for the console and for recipe results; then PlaceholderAPI is skipped.
     */
    public Component component(Player player, String text, Map<String, String> placeholders) {
        Map<String, String> values = new HashMap<>(placeholders);
        values.putIfAbsent("prefix", plugin.configs().messages().getString("prefix", ""));
        String filled = replace(text, values);
        if (player != null) filled = plugin.integrations().placeholders(player, filled);
        return LEGACY.deserialize(filled);
    }

    /**
     * A path that messages.yml lacks shows the path itself instead of failing.
     */
    public Component message(String path, Player player, Map<String, String> placeholders) {
        return component(player, plugin.configs().messages().getString(path, path), placeholders);
    }

    /**
     * Replaces each {name} with its value in one pass, so values are never replaced again.
     * Unknown names are left as written.
     */
    public static String replace(String text, Map<String, String> placeholders) {
        Matcher matcher = PLACEHOLDER.matcher(text);
        return matcher.replaceAll(match -> Matcher.quoteReplacement(placeholders.getOrDefault(match.group(1), match.group())));
    }
}

/* Stand-in for PlaceholderAPI's me.clip.placeholderapi.PlaceholderAPI: fills %player_name% and %player_world%. */
package me.clip.placeholderapi;

import org.bukkit.entity.Player;

public final class PlaceholderAPI {
    private PlaceholderAPI() {}

    public static String setPlaceholders(Player player, String text) {
        // Any other placeholder stays as written, while PlaceholderAPI fills every placeholder
        // that has a registered expansion.
        return text.replace("%player_name%", player.getName()).replace("%player_world%", player.getWorld().getName());
    }
}

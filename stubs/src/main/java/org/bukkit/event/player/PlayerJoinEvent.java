/* Stand-in for the Paper API's org.bukkit.event.player.PlayerJoinEvent. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent {
    public PlayerJoinEvent(Player player) { super(player); }
}

/* Stand-in for the Paper API's org.bukkit.entity.Player: only the members FelVouchers calls. */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, OfflinePlayer, CommandSender {
    boolean isSneaking();
    World getWorld();
    Location getLocation();
    boolean performCommand(String command);
    void playSound(Location location, String sound, float volume, float pitch);
    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra);
    boolean discoverRecipe(NamespacedKey recipe);
}

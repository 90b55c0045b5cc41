/* Stand-in for WorldEdit's com.sk89q.worldedit.bukkit.BukkitAdapter. */
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.util.Location;

public final class BukkitAdapter {
    private BukkitAdapter() {}

    public static Location adapt(org.bukkit.Location location) {
        // Keeps only the world's name and the position, while WorldEdit's adapter also carries the
        // world itself, yaw and pitch.
        return new Location(location.getWorld().getName(), location.getX(), location.getY(), location.getZ());
    }
}

/* Stand-in for WorldGuard's com.sk89q.worldguard.protection.regions.ProtectedRegion: a cuboid in one world, corners included. */
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.util.Location;

public class ProtectedRegion {
    private final String id;
    private final String world;
    private final double[] corners;

    /**
     * corners: x1, y1, z1, x2, y2, z2.
     */
    public ProtectedRegion(String id, String world, double[] corners) {
        this.id = id;
        this.world = world;
        this.corners = corners.clone();
    }

    public String getId() { return id; }

    /**
     * Checks the world here too, while in WorldGuard a region holds no world because each world
     * has its own region manager.
     */
    public boolean contains(Location location) {
        double[] point = {Math.floor(location.getX()), Math.floor(location.getY()), Math.floor(location.getZ())};
        for (int axis = 0; axis < 3; axis++) {
            double low = Math.min(corners[axis], corners[axis + 3]);
            double high = Math.max(corners[axis], corners[axis + 3]);
            if (point[axis] < low || point[axis] > high) return false;
        }
        return world.equals(location.getWorld());
    }
}

/* Stand-in for WorldGuard's com.sk89q.worldguard.protection.regions.RegionQuery: the regions defined on the stand-in server. */
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.protection.ApplicableRegionSet;

import java.util.List;

import org.bukkit.Bukkit;

import standin.StandInServer;

public class RegionQuery {
    public ApplicableRegionSet getApplicableRegions(Location location) {
        List<ProtectedRegion> found = ((StandInServer) Bukkit.getServer()).regions().stream().filter(region -> region.contains(location)).toList();
        return found::iterator;
    }
}

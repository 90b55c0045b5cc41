/* Stand-in for WorldGuard's com.sk89q.worldguard.protection.regions.RegionContainer. */
package com.sk89q.worldguard.protection.regions;

public class RegionContainer {
    public RegionQuery createQuery() { return new RegionQuery(); }
}

/* Stand-in for WorldGuard's com.sk89q.worldguard.WorldGuard: the entry to the region container. */
package com.sk89q.worldguard;

import com.sk89q.worldguard.internal.platform.WorldGuardPlatform;
import com.sk89q.worldguard.protection.regions.RegionContainer;

public final class WorldGuard {
    private static final WorldGuard INSTANCE = new WorldGuard();
    private static final RegionContainer CONTAINER = new RegionContainer();

    public static WorldGuard getInstance() { return INSTANCE; }

    public WorldGuardPlatform getPlatform() { return () -> CONTAINER; }
}

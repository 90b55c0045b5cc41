/* Stand-in for WorldGuard's com.sk89q.worldguard.protection.ApplicableRegionSet. */
package com.sk89q.worldguard.protection;

import com.sk89q.worldguard.protection.regions.ProtectedRegion;

/**
 * Offers only iteration, while WorldGuard's set also answers flag queries.
 */
public interface ApplicableRegionSet extends Iterable<ProtectedRegion> {
}

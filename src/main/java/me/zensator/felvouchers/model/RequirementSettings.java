package me.zensator.felvouchers.model;

import java.util.Set;

/**
 * World names are upper-cased and region ids lower-cased by ConfigManager.
 */
public record RequirementSettings(String permission, Set<String> allowedWorlds, Set<String> blockedWorlds,
                                  Set<String> allowedRegions, Set<String> blockedRegions, double minimumBalance,
                                  double balanceCost, long cooldownSeconds, int maximumUsesPerPlayer, boolean ownerBound,
                                  long lifetimeSeconds, long expiresAtEpochMillis) {}

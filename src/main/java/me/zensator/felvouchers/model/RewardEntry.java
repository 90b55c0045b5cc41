package me.zensator.felvouchers.model;

import java.util.List;

/**
 * chance is a percentage from 0 to 100; weight is at least 0.
 */
public record RewardEntry(String id, boolean enabled, int order, double chance, double weight, List<String> commands,
                          List<String> messages, List<String> announcements, EffectSettings effects) {}

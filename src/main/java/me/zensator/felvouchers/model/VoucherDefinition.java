package me.zensator.felvouchers.model;

import java.io.File;
import java.util.List;

/**
 * One voucher file as ConfigManager parsed it.
 */
public record VoucherDefinition(String id, File source, boolean enabled, ItemSettings item, RewardMode rewardMode,
                                int executions, boolean executeAll, boolean allowDuplicates, List<RewardEntry> rewards,
                                RequirementSettings requirements, RecipeSettings recipe, boolean confirmationEnabled,
                                EffectSettings redemptionEffects, List<String> redemptionMessages, List<String> announcements) {}

/*
 * How a voucher item looks: a plain material or a provider's custom item, its name and lore,
 * enchantments and flags, model and stack data, and a player head's skin.
 */
package me.zensator.felvouchers.model;

import java.util.List;
import java.util.Map;

public record ItemSettings(String material, String customItemProvider, String customItemId, String name, List<String> lore,
                           boolean glow, Map<String, Integer> enchantments, List<String> itemFlags, Integer customModelData,
                           String itemModel, String rarity, Integer maximumStackSize, boolean unbreakable, String headOwner,
                           String headTextureBase64) {}

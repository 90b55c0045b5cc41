/* Stand-in for the Paper API's org.bukkit.Material: only the materials the resources, README and tests use. */
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR(64), PAPER(64), DIAMOND(64), EMERALD(64), GOLD_INGOT(64), NAME_TAG(64), PLAYER_HEAD(64), LIME_WOOL(64),
    RED_WOOL(64);

    private final int maxStackSize;

    Material(int maxStackSize) { this.maxStackSize = maxStackSize; }

    public boolean isAir() { return this == AIR; }
    public int getMaxStackSize() { return maxStackSize; }

    /**
     * As in Bukkit: an optional "minecraft:" prefix, any case, spaces as underscores.
     */
    public static Material matchMaterial(String name) {
        String filtered = name.startsWith("minecraft:") ? name.substring(10) : name;
        filtered = filtered.toUpperCase(Locale.ROOT).replaceAll("\\s+", "_").replaceAll("\\W", "");
        for (Material material : values()) if (material.name().equals(filtered)) return material;
        return null;
    }
}

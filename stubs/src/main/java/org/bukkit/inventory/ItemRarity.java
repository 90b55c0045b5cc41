/* Stand-in for the Paper API's org.bukkit.inventory.ItemRarity. */
package org.bukkit.inventory;

public enum ItemRarity {
    COMMON, UNCOMMON, RARE, EPIC
}

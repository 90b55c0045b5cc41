/* Stand-in for the Paper API's org.bukkit.inventory.ItemFlag: only the flags the code, README and tests use. */
package org.bukkit.inventory;

public enum ItemFlag {
    HIDE_ENCHANTS, HIDE_ATTRIBUTES
}

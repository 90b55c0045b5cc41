/* Stand-in for the Paper API's org.bukkit.inventory.InventoryView: an open menu. */
package org.bukkit.inventory;

public interface InventoryView {
    Inventory getTopInventory();
}

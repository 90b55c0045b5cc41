/* Stand-in for the Paper API's org.bukkit.inventory.Inventory. */
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory {
    int getSize();
    InventoryHolder getHolder();
    ItemStack getItem(int index);
    void setItem(int index, ItemStack item);
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
    ItemStack[] getStorageContents();
}

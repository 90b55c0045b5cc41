/* Stand-in for the Paper API's org.bukkit.inventory.PlayerInventory: the main hand is the held slot. */
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
    ItemStack getItemInMainHand();
    void setItemInMainHand(ItemStack item);
}

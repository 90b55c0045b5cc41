/* Stand-in for the Paper API's org.bukkit.event.inventory.CraftItemEvent: a click on the crafting result. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class CraftItemEvent extends InventoryClickEvent {
    public CraftItemEvent(HumanEntity whoClicked, Inventory inventory, ItemStack result) {
        super(whoClicked, inventory, 0, result);
    }
}

/* Stand-in for the Paper API's org.bukkit.event.inventory.CraftItemEvent: a click on the crafting result. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;

public class CraftItemEvent extends InventoryClickEvent {
    private final Recipe recipe;

    public CraftItemEvent(Recipe recipe, HumanEntity whoClicked, Inventory inventory, ItemStack result) {
        super(whoClicked, inventory, 0, result);
        this.recipe = recipe;
    }

    public Recipe getRecipe() { return recipe; }
}

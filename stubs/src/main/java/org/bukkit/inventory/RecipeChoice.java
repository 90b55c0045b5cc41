/* Stand-in for the Paper API's org.bukkit.inventory.RecipeChoice: material and exact-item ingredients. */
package org.bukkit.inventory;

import java.util.List;

import org.bukkit.Material;

public interface RecipeChoice {
    record MaterialChoice(List<Material> getChoices) implements RecipeChoice {
        public MaterialChoice(Material... choices) { this(List.of(choices)); }
    }

    record ExactChoice(List<ItemStack> getChoices) implements RecipeChoice {
        public ExactChoice(ItemStack... choices) { this(List.of(choices)); }
    }
}

/* Stand-in for the Paper API's org.bukkit.inventory.Recipe. */
package org.bukkit.inventory;

public interface Recipe {
    ItemStack getResult();
}

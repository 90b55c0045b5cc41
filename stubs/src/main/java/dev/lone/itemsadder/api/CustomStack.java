/* Stand-in for ItemsAdder's dev.lone.itemsadder.api.CustomStack: items registered with the stand-in server's item verb. */
package dev.lone.itemsadder.api;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;

import standin.StandInServer;

public class CustomStack {
    private final ItemStack item;

    private CustomStack(ItemStack item) { this.item = item; }

    public static CustomStack getInstance(String namespacedId) {
        ItemStack item = ((StandInServer) Bukkit.getServer()).customItem("ITEMSADDER", namespacedId);
        return item == null ? null : new CustomStack(item);
    }

    public ItemStack getItemStack() { return item.clone(); }
}

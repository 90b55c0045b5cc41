/* Stand-in for Oraxen's io.th0rgal.oraxen.api.OraxenItems: items registered with the stand-in server's item verb. */
package io.th0rgal.oraxen.api;

import io.th0rgal.oraxen.items.ItemBuilder;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;

import standin.StandInServer;

public final class OraxenItems {
    private OraxenItems() {}

    public static ItemBuilder getItemById(String id) {
        ItemStack item = ((StandInServer) Bukkit.getServer()).customItem("ORAXEN", id);
        return item == null ? null : new ItemBuilder(item);
    }
}

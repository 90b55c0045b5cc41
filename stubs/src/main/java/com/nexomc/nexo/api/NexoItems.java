/* Stand-in for Nexo's com.nexomc.nexo.api.NexoItems: items registered with the stand-in server's item verb. */
package com.nexomc.nexo.api;

import com.nexomc.nexo.items.ItemBuilder;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;

import standin.StandInServer;

public final class NexoItems {
    private NexoItems() {}

    public static ItemBuilder itemFromId(String id) {
        ItemStack item = ((StandInServer) Bukkit.getServer()).customItem("NEXO", id);
        return item == null ? null : new ItemBuilder(item);
    }
}

/*
 * Shows a one-row menu that asks the player to confirm a voucher redemption, then acts on the
 * button clicked. open stores the voucher id and amount in a Menu holder, puts a confirm button
 * and a cancel button in the inventory, and shows it to the player. onClick finds the menu by its
 * holder and cancels every click in it. A click on the confirm slot closes the menu and hands the
 * stored id and amount to the redemption service. A click on the cancel slot closes it and sends
 * the cancelled message. The open menu's holder is the only place the pending request is kept.
 */
package me.zensator.felvouchers.confirmation;

import java.util.Map;

import me.zensator.felvouchers.FelVouchersPlugin;
import me.zensator.felvouchers.model.VoucherDefinition;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Asks the player to confirm a redemption in a one-row menu. The pending voucher id and amount live
 * in the menu's holder, so closing the menu drops them.
 */
public final class ConfirmationManager implements Listener {
    /**
     * Raw slot numbers in the single row, which onClick compares with getRawSlot. Raw slots 0 to 8
     * belong to this nine-slot top inventory, so a click in the player's own inventory below never
     * matches either one.
     */
    private static final int CONFIRM_SLOT = 2;
    private static final int CANCEL_SLOT = 6;

    private final FelVouchersPlugin plugin;

    public ConfirmationManager(FelVouchersPlugin plugin) { this.plugin = plugin; }

    public void open(Player player, VoucherDefinition voucher, int amount) {
        Map<String, String> values = Map.of("voucher", voucher.id(), "amount", String.valueOf(amount));
        Menu menu = new Menu(voucher.id(), amount);
        // The Menu has to exist before the inventory because createInventory takes it as the
        // holder. The inventory field is filled in afterwards so that getInventory returns this
        // same inventory. One values map fills the title and both button names.
        menu.inventory = Bukkit.createInventory(menu, 9, plugin.text().message("confirmation.title", player, values));
        menu.inventory.setItem(CONFIRM_SLOT, button(Material.LIME_WOOL, plugin.text().message("confirmation.confirm", player, values)));
        menu.inventory.setItem(CANCEL_SLOT, button(Material.RED_WOOL, plugin.text().message("confirmation.cancel", player, values)));
        player.openInventory(menu.inventory);
    }

    /**
     * Bukkit's getItemMeta returns a copy, so the name only sticks once the meta is set back on
     * the item.
     */
    private static ItemStack button(Material material, Component name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(name);
        item.setItemMeta(meta);
        return item;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Inventories held by anything other than a Menu are left to other listeners.
        if (!(event.getInventory().getHolder() instanceof Menu menu)) return;
        // Every click is cancelled while the menu is open, so nothing can be taken out of it.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (event.getRawSlot() == CONFIRM_SLOT) {
            player.closeInventory();
            // redeem re-checks that the same voucher is still held.
            plugin.redemptions().redeem(player, menu.voucherId, menu.amount);
        } else if (event.getRawSlot() == CANCEL_SLOT) {
            // The cancelled message takes its values from the holder, not from the item now in
            // hand.
            player.closeInventory();
            player.sendMessage(plugin.text().message("confirmation.cancelled", player, Map.of("voucher", menu.voucherId, "amount", String.valueOf(menu.amount))));
        }
    }

    private static final class Menu implements InventoryHolder {
        private final String voucherId;
        private final int amount;
        private Inventory inventory;

        private Menu(String voucherId, int amount) {
            this.voucherId = voucherId;
            this.amount = amount;
        }

        @Override
        public Inventory getInventory() { return inventory; }
    }
}

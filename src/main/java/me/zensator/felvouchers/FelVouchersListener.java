/*
 * Routes three player events into the plugin's services, all reached through the plugin instance
 * given to the constructor. A main-hand right-click while holding a voucher can cancel the normal
 * interaction and is then handed to the redemption service. A join registers recipe discovery and,
 * 20 ticks later, delivers any queued vouchers. A crafting result that carries a voucher id is
 * swapped for a voucher freshly built for the crafting player.
 */
package me.zensator.felvouchers;

import java.util.Map;

import me.zensator.felvouchers.model.VoucherDefinition;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public final class FelVouchersListener implements Listener {
    private final FelVouchersPlugin plugin;
    public FelVouchersListener(FelVouchersPlugin plugin) { this.plugin = plugin; }

    @EventHandler(priority = EventPriority.HIGH)
    public void onInteract(PlayerInteractEvent event) {
        // PlayerInteractEvent fires once for each hand, so keeping only the main hand stops one
        // right-click from requesting redemption twice.
        if (event.getHand() != EquipmentSlot.HAND) return;
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        // A null voucher id marks an ordinary item, which returns here before anything is
        // cancelled, so it keeps its vanilla behaviour.
        if (plugin.items().voucherId(event.getPlayer().getInventory().getItemInMainHand()) == null) return;
        // Cancellation happens before the request and defaults to true when the key is absent.
        if (plugin.configs().main().getBoolean("redemption.cancel-normal-interaction", true)) event.setCancelled(true);
        plugin.redemptions().request(event.getPlayer());
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        plugin.recipes().discover(player);
        if (!plugin.configs().main().getBoolean("queued-delivery.deliver-on-join", true)) return;
        // The 20-tick delay (one second at the normal tick rate) gives the join time to finish
        // before items are added to the inventory.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // A player who has left since keeps the queue for the next join.
            if (!player.isOnline()) return;
            int delivered = plugin.pending().claim(player);
            // The message is sent only when at least one voucher was actually delivered.
            if (delivered > 0) player.sendMessage(plugin.text().message("queued-delivery", player, Map.of("amount", String.valueOf(delivered))));
        }, 20L);
    }

    /**
     * HIGHEST runs after the lower priorities, so this result replacement overrides what earlier
     * listeners set.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onCraft(CraftItemEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        ItemStack current = event.getCurrentItem();
        String id = plugin.items().voucherId(current);
        if (id == null) return;
        VoucherDefinition definition = plugin.configs().voucher(id);
        // An id with no configured definition leaves the crafted item unchanged.
        if (definition == null || current == null) return;
        // Rebuild the crafted voucher for the crafting player, keeping the stack size
        event.setCurrentItem(plugin.items().create(definition, player, current.getAmount()));
    }
}

/*
 * Gives a player voucher items and decides what happens to any that do not fit, according to
 * queued-delivery.inventory-full-behaviour. FAIL refuses the whole delivery up front when the
 * inventory lacks room. DROP throws the overflow at the player's feet, and any other value hands
 * it to the pending store for a later claim. The Outcome reports how many items went into the
 * inventory, the queue and the ground.
 */
package me.zensator.felvouchers.voucher;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.zensator.felvouchers.FelVouchersPlugin;
import me.zensator.felvouchers.model.VoucherDefinition;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class DeliveryManager {
    private final FelVouchersPlugin plugin;

    public DeliveryManager(FelVouchersPlugin plugin) { this.plugin = plugin; }

    public Outcome give(Player player, VoucherDefinition voucher, int amount) {
        List<ItemStack> stacks = plugin.items().createStacks(voucher, player, amount);
        String behaviour = plugin.configs().main().getString("queued-delivery.inventory-full-behaviour", "QUEUE").toUpperCase(Locale.ROOT);
        // The first created stack serves as the sample for the room check. With no stacks, the
        // capacity is 0.
        if (behaviour.equals("FAIL") && capacity(player, stacks.isEmpty() ? null : stacks.getFirst()) < amount) {
            return new Outcome(0, 0, 0, true);
        }
        List<ItemStack> overflow = new ArrayList<>();
        int delivered = 0;
        for (ItemStack stack : stacks) {
            var remaining = player.getInventory().addItem(stack.clone());
            int left = remaining.values().stream().mapToInt(ItemStack::getAmount).sum();
            delivered += stack.getAmount() - left;
            remaining.values().forEach(item -> overflow.add(item.clone()));
        }
        int queued = 0;
        int dropped = 0;
        if (!overflow.isEmpty()) {
            if (behaviour.equals("DROP")) {
                for (ItemStack stack : overflow) {
                    // Dropped items are owned by the player, so other entities cannot pick them
                    // up.
                    player.getWorld().dropItemNaturally(player.getLocation(), stack).setOwner(player.getUniqueId());
                    dropped += stack.getAmount();
                }
            } else {
                plugin.pending().queue(player.getUniqueId(), overflow);
                queued = overflow.stream().mapToInt(ItemStack::getAmount).sum();
            }
        }
        return new Outcome(delivered, queued, dropped, false);
    }

    private int capacity(Player player, ItemStack sample) {
        if (sample == null) return 0;
        // Each empty storage slot adds a full stack, and each similar stack adds its free room.
        // With a maximum of 64, two empty slots and one similar stack of 60 give 64 + 64 + 4 =
        // 132.
        int maxStack = sample.getMaxStackSize();
        int capacity = 0;
        for (ItemStack item : player.getInventory().getStorageContents()) {
            if (item == null || item.getType().isAir()) {
                capacity += maxStack;
            } else if (item.isSimilar(sample)) {
                capacity += Math.max(0, maxStack - item.getAmount());
            }
        }
        return capacity;
    }

    /**
     * failed is true only when FAIL rejected the delivery, and then all three counts are zero.
     */
    public record Outcome(int delivered, int queued, int dropped, boolean failed) {}
}

/*
 * Persists voucher items that could not fit in a player's inventory, stored under "players.<uuid>"
 * in data/pending-vouchers.yml. load() must run first, since it creates the configuration every
 * other method reads. queue() appends clones to a player's list, and claim() moves as much as fits
 * into the inventory, writing back only what is left. Every change is saved to disk immediately.
 */
package me.zensator.felvouchers.storage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.zensator.felvouchers.FelVouchersPlugin;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class PendingVoucherStore {
    private final FelVouchersPlugin plugin;
    private final File file;
    private YamlConfiguration data;

    public PendingVoucherStore(FelVouchersPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "data/pending-vouchers.yml");
    }

    public void load() {
        File parent = file.getParentFile();
        if (!parent.exists() && !parent.mkdirs()) plugin.getLogger().warning("Could not create the data directory.");
        data = YamlConfiguration.loadConfiguration(file);
    }

    public void queue(UUID player, List<ItemStack> stacks) {
        if (stacks.isEmpty()) return;
        List<ItemStack> pending = pending(player);
        // Stored items are clones, so later changes to the caller's stacks do not alter the queue.
        stacks.forEach(stack -> pending.add(stack.clone()));
        data.set(path(player), pending);
        save();
    }

    public int claim(Player player) {
        List<ItemStack> pending = pending(player.getUniqueId());
        if (pending.isEmpty()) return 0;
        List<ItemStack> remaining = new ArrayList<>();
        int claimed = 0;
        for (ItemStack stack : pending) {
            // Each stack goes in separately, and whatever addItem returns did not fit. For
            // example, a stack of 64 with room for 40 adds 40 to claimed and keeps 24 as
            // remaining.
            var overflow = player.getInventory().addItem(stack.clone());
            int left = overflow.values().stream().mapToInt(ItemStack::getAmount).sum();
            claimed += stack.getAmount() - left;
            overflow.values().forEach(item -> remaining.add(item.clone()));
        }
        // Setting null deletes the player's entry once everything has been claimed.
        data.set(path(player.getUniqueId()), remaining.isEmpty() ? null : remaining);
        save();
        return claimed;
    }

    public int count(UUID player) {
        return pending(player).stream().mapToInt(ItemStack::getAmount).sum();
    }

    private List<ItemStack> pending(UUID player) {
        List<?> list = data.getList(path(player), List.of());
        List<ItemStack> result = new ArrayList<>();
        // Entries that did not load as an ItemStack are skipped. Each item is cloned, so callers
        // cannot edit the loaded data in place.
        if (list != null) for (Object object : list) if (object instanceof ItemStack item) result.add(item.clone());
        return result;
    }

    private String path(UUID player) { return "players." + player; }

    public void save() {
        try { data.save(file); } catch (IOException exception) { plugin.getLogger().severe("Could not save pending-vouchers.yml: " + exception.getMessage()); }
    }
}

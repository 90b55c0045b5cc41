/*
 * Keeps per-player, per-voucher redemption counts and last-redemption timestamps in
 * data/player-data.yml under players.<uuid>.vouchers.<id>. load() must run before the getters or
 * record(). record() adds to the running count, stamps the time and saves at once.
 */
package me.zensator.felvouchers.storage;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

import me.zensator.felvouchers.FelVouchersPlugin;

import org.bukkit.configuration.file.YamlConfiguration;

public final class PlayerDataStore {
    private final FelVouchersPlugin plugin;
    private final File file;
    private YamlConfiguration data;

    public PlayerDataStore(FelVouchersPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "data/player-data.yml");
    }

    public void load() {
        File parent = file.getParentFile();
        if (!parent.exists() && !parent.mkdirs()) {
            plugin.getLogger().warning("Could not create the data directory.");
        }
        data = YamlConfiguration.loadConfiguration(file);
    }

    public int uses(UUID player, String voucherId) {
        // Missing entries read as zero, so a player who never redeemed has 0 uses and a last
        // redemption of 0.
        return data.getInt(path(player, voucherId) + ".uses", 0);
    }

    public long lastRedemption(UUID player, String voucherId) {
        return data.getLong(path(player, voucherId) + ".last-redemption", 0L);
    }

    public void record(UUID player, String voucherId, int amount, long timestamp) {
        String path = path(player, voucherId);
        // A negative amount adds nothing. With 2 stored uses, recording 3 stores 5.
        data.set(path + ".uses", uses(player, voucherId) + Math.max(0, amount));
        data.set(path + ".last-redemption", timestamp);
        save();
    }

    private String path(UUID player, String voucherId) {
        // Lowercasing the id makes "VIP" and "vip" share one record.
        return "players." + player + ".vouchers." + voucherId.toLowerCase(Locale.ROOT);
    }

    public void save() {
        try {
            data.save(file);
        } catch (IOException exception) {
            plugin.getLogger().severe("Could not save player-data.yml: " + exception.getMessage());
        }
    }
}

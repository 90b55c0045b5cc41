package me.zensator.felvouchers.logging;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.List;

import me.zensator.felvouchers.FelVouchersPlugin;

import org.bukkit.entity.Player;

/**
 * Appends one line per redemption to audit.log in the plug-in folder. Each line is flushed at once,
 * so none is lost before close().
 */
public final class AuditLogger {
    private final FelVouchersPlugin plugin;
    private final File file;
    private BufferedWriter writer;

    public AuditLogger(FelVouchersPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "audit.log");
    }

    public void start() {
        try {
            writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException exception) {
            plugin.getLogger().warning("Could not open audit.log: " + exception.getMessage());
        }
    }

    /**
     * The time is ISO-8601 in UTC. Nothing is written when start() could not open the file.
     */
    public void redemption(Player player, String voucherId, int amount, List<String> rewardIds, List<String> commands) {
        if (writer == null) return;
        try {
            writer.write(Instant.now() + " player=" + player.getName() + " uuid=" + player.getUniqueId() + " voucher=" + voucherId
                    + " amount=" + amount + " rewards=" + rewardIds + " commands=" + commands);
            writer.newLine();
            writer.flush();
        } catch (IOException exception) {
            plugin.getLogger().warning("Could not write to audit.log: " + exception.getMessage());
        }
    }

    public void close() {
        if (writer == null) return;
        try { writer.close(); } catch (IOException exception) { plugin.getLogger().warning("Could not close audit.log: " + exception.getMessage()); }
        writer = null;
    }
}

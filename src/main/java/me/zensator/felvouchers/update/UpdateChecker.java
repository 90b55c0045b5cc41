/*
 * Asks the Spigot legacy update endpoint for the latest published version of a configured
 * resource, and logs a notice when it differs from the running version. The HTTP call runs
 * asynchronously. Its response is handed to the server scheduler, so logging and version lookup
 * happen on the main thread.
 */
package me.zensator.felvouchers.update;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import me.zensator.felvouchers.FelVouchersPlugin;

import org.bukkit.Bukkit;

public final class UpdateChecker {
    private final FelVouchersPlugin plugin;

    public UpdateChecker(FelVouchersPlugin plugin) { this.plugin = plugin; }

    public void check() {
        // The check stays off unless the config explicitly enables it.
        if (!plugin.configs().main().getBoolean("update-checker.enabled", false)) return;
        int resourceId = plugin.configs().main().getInt("update-checker.spigot-resource-id", 0);
        if (resourceId <= 0) {
            plugin.getLogger().warning("The update checker is enabled, but spigot-resource-id is 0.");
            return;
        }
        // The request times out after 10 seconds, and a failed request lands in exceptionally().
        HttpRequest request = HttpRequest.newBuilder(URI.create("https://api.spigotmc.org/legacy/update.php?resource=" + resourceId))
                .timeout(Duration.ofSeconds(10)).GET().build();
        // Each check builds a new HttpClient. check() returns at once, and the result arrives
        // later.
        HttpClient.newHttpClient().sendAsync(request, HttpResponse.BodyHandlers.ofString()).thenAccept(response ->
                Bukkit.getScheduler().runTask(plugin, () -> {
                    // An error status carries an error page, not a version.
                    if (response.statusCode() != 200) { plugin.getLogger().warning("Update check failed: HTTP " + response.statusCode()); return; }
                    String latest = response.body().trim();
                    String current = plugin.getPluginMeta().getVersion();
                    // Any non-blank difference counts, compared case-insensitively after trimming.
                    // A remote "1.2.0" against a running "1.2.0" stays quiet, while any other
                    // remote string, older versions included, logs the notice.
                    if (!latest.isBlank() && !latest.equalsIgnoreCase(current)) {
                        plugin.getLogger().info("A FelVouchers update may be available: " + latest + " (running " + current + ").");
                    }
                })).exceptionally(exception -> {
                    plugin.getLogger().warning("Update check failed: " + exception.getMessage());
                    return null;
                });
    }
}

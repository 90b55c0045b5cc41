/*
 * Gives the plug-in one place to reach six optional plug-ins: custom items from ItemsAdder, Oraxen
 * and Nexo, WorldGuard regions at a location, Vault balance and withdrawal, and PlaceholderAPI
 * text. Each public method first asks active. active reads the lower-cased switch from
 * integrations.yml, which counts as on when missing, and also requires the plug-in to be enabled.
 * When the integration is off, each method falls back to null, an empty set, zero, false or the
 * text unchanged. Only the plugin reference is kept as state, so the economy provider is looked up
 * again on every call.
 */
package me.zensator.felvouchers.integration;

import com.nexomc.nexo.api.NexoItems;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import dev.lone.itemsadder.api.CustomStack;
import io.th0rgal.oraxen.api.OraxenItems;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import me.clip.placeholderapi.PlaceholderAPI;
import me.zensator.felvouchers.FelVouchersPlugin;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Hooks Vault, PlaceholderAPI, WorldGuard, ItemsAdder, Oraxen and Nexo. An integration is active
 * while its switch in integrations.yml (the plug-in name lower-cased) is on and its plug-in is
 * enabled, so every call checks again and a reload applies changed switches.
 */
public final class IntegrationManager {
    /**
     * These are the names the plugin manager knows. debugSummary reports them in this order, and
     * active lower-cases each one to get its switch key: "PlaceholderAPI" reads placeholderapi.
     */
    private static final List<String> PLUGINS = List.of("Vault", "PlaceholderAPI", "WorldGuard", "ItemsAdder", "Oraxen", "Nexo");

    private final FelVouchersPlugin plugin;

    public IntegrationManager(FelVouchersPlugin plugin) { this.plugin = plugin; }

    /**
     * Because a missing switch counts as on, integrations.yml only needs an entry to turn an
     * integration off.
     */
    private boolean active(String name) {
        return plugin.configs().integrations().getBoolean(name.toLowerCase(Locale.ROOT), true)
                && Bukkit.getPluginManager().isPluginEnabled(name);
    }

    /**
     * Returns null for NONE, an unknown or inactive provider, or an id the provider lacks.
     */
    public ItemStack customItem(String provider, String id) {
        if (provider == null || id == null || id.isBlank()) return null;
        // The provider is matched without regard to case, so "itemsadder" in a voucher file
        // selects ITEMSADDER. Any other provider, NONE included, yields null.
        return switch (provider.toUpperCase(Locale.ROOT)) {
            case "ITEMSADDER" -> active("ItemsAdder") ? itemsAdder(id) : null;
            case "ORAXEN" -> active("Oraxen") ? oraxen(id) : null;
            case "NEXO" -> active("Nexo") ? nexo(id) : null;
            default -> null;
        };
    }

    /**
     * A null from getInstance means the id is unknown, and the caller then gets null instead of an
     * exception.
     */
    private static ItemStack itemsAdder(String id) {
        CustomStack stack = CustomStack.getInstance(id);
        return stack == null ? null : stack.getItemStack();
    }

    private static ItemStack oraxen(String id) {
        var builder = OraxenItems.getItemById(id);
        return builder == null ? null : builder.build();
    }

    private static ItemStack nexo(String id) {
        var builder = NexoItems.itemFromId(id);
        return builder == null ? null : builder.build();
    }

    public boolean worldGuardAvailable() { return active("WorldGuard"); }

    /**
     * Region ids are lower-cased to match ConfigManager's allowed and blocked regions.
     */
    public Set<String> regions(Location location) {
        Set<String> ids = new HashSet<>();
        if (!worldGuardAvailable()) return ids;
        // Collects the id of each region the WorldGuard query reports at the location.
        // Lower-casing makes a region created as "SPAWN" match "Spawn" in a voucher file.
        for (ProtectedRegion region : WorldGuard.getInstance().getPlatform().getRegionContainer().createQuery()
                .getApplicableRegions(BukkitAdapter.adapt(location))) ids.add(region.getId().toLowerCase(Locale.ROOT));
        return ids;
    }

    public boolean hasEconomy() { return economy() != null; }

    public double balance(Player player) {
        Economy economy = economy();
        // With no economy the balance reads as 0, the same as an empty account.
        return economy == null ? 0 : economy.getBalance(player);
    }

    public boolean withdraw(Player player, double amount) {
        Economy economy = economy();
        // Returns false both when there is no economy and when the provider reports that the
        // transaction failed.
        return economy != null && economy.withdrawPlayer(player, amount).transactionSuccess();
    }

    private Economy economy() {
        if (!active("Vault")) return null;
        // Resolved on every call, so a provider registered or removed after start-up is picked up.
        RegisteredServiceProvider<Economy> registration = Bukkit.getServicesManager().getRegistration(Economy.class);
        return registration == null ? null : registration.getProvider();
    }

    /**
     * Returns the text unchanged while PlaceholderAPI is inactive.
     */
    public String placeholders(Player player, String text) {
        // A null player, as for the console, skips PlaceholderAPI, and %name% placeholders are
        // then left in the text as written.
        return player != null && active("PlaceholderAPI") ? PlaceholderAPI.setPlaceholders(player, text) : text;
    }

    public String debugSummary() {
        // Produces text such as "Vault=active, PlaceholderAPI=active, WorldGuard=inactive, ..."
        // from the live checks.
        return PLUGINS.stream().map(name -> name + "=" + (active(name) ? "active" : "inactive")).collect(Collectors.joining(", "));
    }
}

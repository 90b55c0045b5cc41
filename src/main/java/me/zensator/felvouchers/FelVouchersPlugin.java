/*
 * Plugin entry point that builds every service, keeps each in a field and hands them out through
 * accessors that the other classes use. onEnable creates the services in a fixed order. It loads
 * the config first, loads the two data stores, loads recipes and starts the audit logger. It then
 * registers the listeners and the command. onDisable saves the player data and pending stores and
 * closes the audit logger. reloadFelVouchers refreshes config, recipes and the update check
 * without recreating any service. Each accessor returns null until onEnable has assigned its
 * field.
 */
package me.zensator.felvouchers;

import java.util.Objects;

import me.zensator.felvouchers.command.FelVouchersCommand;
import me.zensator.felvouchers.config.ConfigManager;
import me.zensator.felvouchers.confirmation.ConfirmationManager;
import me.zensator.felvouchers.integration.IntegrationManager;
import me.zensator.felvouchers.logging.AuditLogger;
import me.zensator.felvouchers.recipe.RecipeManager;
import me.zensator.felvouchers.storage.PendingVoucherStore;
import me.zensator.felvouchers.storage.PlayerDataStore;
import me.zensator.felvouchers.text.TextFormatter;
import me.zensator.felvouchers.update.UpdateChecker;
import me.zensator.felvouchers.voucher.DeliveryManager;
import me.zensator.felvouchers.voucher.EffectPlayer;
import me.zensator.felvouchers.voucher.RedemptionManager;
import me.zensator.felvouchers.voucher.VoucherItemFactory;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class FelVouchersPlugin extends JavaPlugin {
    private ConfigManager configs;
    private IntegrationManager integrations;
    private TextFormatter text;
    private VoucherItemFactory items;
    private PlayerDataStore playerData;
    private PendingVoucherStore pending;
    private AuditLogger audit;
    private RecipeManager recipes;
    private EffectPlayer effects;
    private ConfirmationManager confirmations;
    private RedemptionManager redemptions;
    private DeliveryManager delivery;
    private UpdateChecker updateChecker;

    @Override
    public void onEnable() {
        this.configs = new ConfigManager(this);
        this.configs.load();
        this.integrations = new IntegrationManager(this);
        this.text = new TextFormatter(this);
        this.items = new VoucherItemFactory(this);
        this.playerData = new PlayerDataStore(this);
        this.playerData.load();
        this.pending = new PendingVoucherStore(this);
        this.pending.load();
        this.effects = new EffectPlayer(this);
        this.recipes = new RecipeManager(this);
        this.recipes.reload();
        this.confirmations = new ConfirmationManager(this);
        this.redemptions = new RedemptionManager(this);
        this.delivery = new DeliveryManager(this);
        this.audit = new AuditLogger(this);
        this.audit.start();
        this.updateChecker = new UpdateChecker(this);
        getServer().getPluginManager().registerEvents(new FelVouchersListener(this), this);
        // The confirmation manager is itself a listener and receives events alongside
        // FelVouchersListener.
        getServer().getPluginManager().registerEvents(confirmations, this);
        FelVouchersCommand executor = new FelVouchersCommand(this);
        // getCommand returns null when the command is not declared in the plugin descriptor;
        // requireNonNull then throws and aborts enabling instead of failing later.
        PluginCommand command = Objects.requireNonNull(getCommand("felvouchers"));
        command.setExecutor(executor);
        command.setTabCompleter(executor);
        updateChecker.check();
        // The voucher count is read after configs.load(), so it reflects the files loaded during
        // this enable.
        getLogger().info("FelVouchers " + getPluginMeta().getVersion() + " enabled for Paper 26.2 with " + configs.vouchers().size() + " voucher(s).");
    }

    @Override
    public void onDisable() {
        // The null checks cover an onEnable that threw partway, which leaves later fields
        // unassigned while onDisable still runs.
        if (playerData != null) playerData.save();
        if (pending != null) pending.save();
        if (audit != null) audit.close();
    }

    /**
     * Player data, pending deliveries and the audit logger keep their in-memory state across a
     * reload; only configuration-driven parts are rebuilt.
     */
    public void reloadFelVouchers() {
        configs.load();
        recipes.reload();
        updateChecker.check();
    }

    public ConfigManager configs() { return configs; }
    public IntegrationManager integrations() { return integrations; }
    public TextFormatter text() { return text; }
    public VoucherItemFactory items() { return items; }
    public PlayerDataStore playerData() { return playerData; }
    public PendingVoucherStore pending() { return pending; }
    public AuditLogger audit() { return audit; }
    public RecipeManager recipes() { return recipes; }
    public EffectPlayer effects() { return effects; }
    public ConfirmationManager confirmations() { return confirmations; }
    public RedemptionManager redemptions() { return redemptions; }
    public DeliveryManager delivery() { return delivery; }
}

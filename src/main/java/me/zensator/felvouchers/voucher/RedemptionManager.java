/*
 * Runs voucher redemption for the item a player holds in the main hand. request resolves the
 * voucher, picks how many to redeem and checks the requirements, then either opens a confirmation
 * or calls redeem directly. redeem repeats the lookup and the checks, since the hand may have
 * changed while a confirmation was pending. It then withdraws money, consumes the items, draws
 * rewards once per redeemed item, and records, announces and audits the result. check is the
 * shared gate for both paths; on denial it returns the message path and placeholders to show.
 */
package me.zensator.felvouchers.voucher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import me.zensator.felvouchers.FelVouchersPlugin;
import me.zensator.felvouchers.model.RequirementSettings;
import me.zensator.felvouchers.model.RewardEntry;
import me.zensator.felvouchers.model.VoucherDefinition;
import me.zensator.felvouchers.text.TextFormatter;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class RedemptionManager {
    private final FelVouchersPlugin plugin;

    public RedemptionManager(FelVouchersPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Entry point for using the held item; an item with no voucher id returns silently, so
     * ordinary items pass through untouched.
     */
    public void request(Player player) {
        ItemStack item = player.getInventory().getItemInMainHand();
        String id = plugin.items().voucherId(item);
        if (id == null) {
            return;
        }

        VoucherDefinition voucher = plugin.configs().voucher(id);
        if (voucher == null) {
            send(player, "errors.unknown-voucher", Map.of("voucher", id));
            return;
        }

        // Sneaking redeems the held stack up to the configured cap, which defaults to 99 and is
        // never below 1. For example, 64 held with a cap of 16 redeems 16, and without sneaking
        // only one is redeemed.
        int maxRedemption = Math.max(1, plugin.configs().main().getInt(
                "redemption.maximum-stack-redemption",
                99
        ));
        int amount = player.isSneaking()
                ? Math.min(item.getAmount(), maxRedemption)
                : 1;

        // Checked here as well, so a confirmation is only offered for a redemption that would pass
        // right now.
        Check check = check(player, item, voucher, amount);
        if (!check.allowed()) {
            send(player, check.message(), check.placeholders());
            return;
        }

        // Confirmation is needed only when it is on globally, on for this voucher, and the player
        // lacks the bypass permission. The amount is handed along so the confirmation redeems the
        // same count.
        boolean requiresConfirmation = plugin.configs().main().getBoolean(
                "confirmation.enabled",
                true
        )
                && voucher.confirmationEnabled()
                && !player.hasPermission("felvouchers.confirmation.bypass");

        if (requiresConfirmation) {
            plugin.confirmations().open(player, voucher, amount);
        } else {
            redeem(player, voucher.id(), amount);
        }
    }

    /**
     * expectedId and amount come from request or a confirmation, so the held item is read again.
     * It must still be that voucher (case-insensitive) with at least amount items; otherwise the
     * voucher-changed error is sent and nothing is taken.
     */
    public void redeem(Player player, String expectedId, int amount) {
        ItemStack item = player.getInventory().getItemInMainHand();
        String actualId = plugin.items().voucherId(item);
        if (actualId == null
                || !actualId.equalsIgnoreCase(expectedId)
                || item.getAmount() < amount) {
            send(player, "errors.voucher-changed", Map.of("voucher", expectedId));
            return;
        }

        VoucherDefinition voucher = plugin.configs().voucher(actualId);
        if (voucher == null) {
            send(player, "errors.unknown-voucher", Map.of("voucher", actualId));
            return;
        }

        // Requirements are evaluated again because time, balance, location or uses may differ
        // since request.
        Check check = check(player, item, voucher, amount);
        if (!check.allowed()) {
            send(player, check.message(), check.placeholders());
            return;
        }

        // Money is taken before the item is consumed, so a failed withdrawal leaves the vouchers
        // in hand. For example, a cost of 2.5 with an amount of 4 withdraws 10.00; a cost of zero
        // skips the withdrawal.
        double totalCost = voucher.requirements().balanceCost() * amount;
        if (totalCost > 0 && !plugin.integrations().withdraw(player, totalCost)) {
            send(player, "errors.economy-transaction", Map.of("cost", decimal(totalCost)));
            return;
        }

        // From here on the items are gone. Rewards are drawn independently once per redeemed item,
        // so selectedRewardIds can repeat across iterations.
        consume(player, item, amount);
        List<String> selectedRewardIds = new ArrayList<>();
        List<String> dispatchedCommands = new ArrayList<>();

        for (int redemption = 0; redemption < amount; redemption++) {
            List<RewardEntry> selectedRewards = RewardSelector.select(
                    voucher,
                    ThreadLocalRandom.current()
            );
            for (RewardEntry selectedReward : selectedRewards) {
                selectedRewardIds.add(selectedReward.id());
                // Built after consume, so {remaining} shows what is left in hand. {amount} is the
                // total redeemed, not the iteration number.
                Map<String, String> rewardPlaceholders = placeholders(
                        voucher,
                        player,
                        amount,
                        selectedReward.id()
                );

                for (String command : selectedReward.commands()) {
                    // Each dispatch result line is kept for the audit entry.
                    dispatchedCommands.add(dispatch(player, command, rewardPlaceholders));
                }
                selectedReward.messages().forEach(message -> player.sendMessage(
                        plugin.text().component(player, message, rewardPlaceholders)
                ));
                announce(selectedReward.announcements(), player, rewardPlaceholders);
                plugin.effects().play(
                        player,
                        voucher,
                        selectedReward.effects(),
                        rewardPlaceholders
                );
            }
        }

        // Uses and the last redemption time are stored after the rewards; they are what the
        // per-player limit and cooldown in check read next time.
        long now = System.currentTimeMillis();
        plugin.playerData().record(player.getUniqueId(), voucher.id(), amount, now);

        // These placeholders have an empty reward and drive the voucher-wide messages,
        // announcements and effects. They are sent once, whatever the amount.
        Map<String, String> redemptionPlaceholders = placeholders(voucher, player, amount, "");
        voucher.redemptionMessages().forEach(message -> player.sendMessage(
                plugin.text().component(player, message, redemptionPlaceholders)
        ));
        announce(voucher.announcements(), player, redemptionPlaceholders);
        plugin.effects().play(
                player,
                voucher,
                voucher.redemptionEffects(),
                redemptionPlaceholders
        );
        plugin.audit().redemption(
                player,
                voucher.id(),
                amount,
                selectedRewardIds,
                dispatchedCommands
        );
    }

    /**
     * Evaluates the rules in a fixed order and returns at the first failure. The placeholders
     * start from placeholders() and gain keys for the failing rule, such as permission, uses or
     * cooldown.
     */
    private Check check(
            Player player,
            ItemStack item,
            VoucherDefinition voucher,
            int amount
    ) {
        Map<String, String> values = placeholders(voucher, player, amount, "");
        if (!voucher.enabled()) {
            return denied("errors.disabled-voucher", values);
        }

        RequirementSettings requirements = voucher.requirements();
        if (!requirements.permission().isBlank()
                && !player.hasPermission(requirements.permission())) {
            values.put("permission", requirements.permission());
            return denied("errors.no-redemption-permission", values);
        }

        // The world name is upper-cased before lookup, so allowed and blocked entries only match
        // in upper case. An empty allowed set admits any world.
        String world = player.getWorld().getName().toUpperCase(Locale.ROOT);
        if (!requirements.allowedWorlds().isEmpty() && !requirements.allowedWorlds().contains(world)) {
            return denied("errors.world-not-allowed", values);
        }
        if (requirements.blockedWorlds().contains(world)) {
            return denied("errors.world-not-allowed", values);
        }

        // Region rules need WorldGuard; if any are configured and it is absent, redemption is
        // denied rather than ignoring them. The player must stand in at least one allowed region
        // and in no blocked one.
        if (!requirements.allowedRegions().isEmpty() || !requirements.blockedRegions().isEmpty()) {
            if (!plugin.integrations().worldGuardAvailable()) {
                return denied("errors.region-integration-unavailable", values);
            }
            Set<String> regions = plugin.integrations().regions(player.getLocation());
            if (!requirements.allowedRegions().isEmpty()
                    && requirements.allowedRegions().stream().noneMatch(regions::contains)) {
                return denied("errors.region-not-allowed", values);
            }
            if (requirements.blockedRegions().stream().anyMatch(regions::contains)) {
                return denied("errors.region-not-allowed", values);
            }
        }

        // An owner-bound voucher needs a stored owner equal to the player; an item without a
        // readable owner is refused.
        if (requirements.ownerBound()) {
            UUID owner = plugin.items().owner(item);
            if (owner == null || !owner.equals(player.getUniqueId())) {
                return denied("errors.wrong-owner", values);
            }
        }

        // Zero means no expiry. When both the item stamp and the configured date are set, the
        // earlier wins: item 5000 and config 3000 give 3000, and item 0 with config 3000 also
        // gives 3000.
        long expirationFromItem = plugin.items().expiresAt(item);
        long expirationFromRequirements = requirements.expiresAtEpochMillis();
        if (expirationFromRequirements > 0) {
            expirationFromItem = expirationFromItem == 0
                    ? expirationFromRequirements
                    : Math.min(expirationFromItem, expirationFromRequirements);
        }
        if (expirationFromItem > 0 && expirationFromItem <= System.currentTimeMillis()) {
            return denied("errors.expired", values);
        }

        // The limit counts this request too. With 3 uses, a maximum of 5 and an amount of 3, the
        // total of 6 exceeds 5 and is denied.
        int usedAmount = plugin.playerData().uses(player.getUniqueId(), voucher.id());
        if (requirements.maximumUsesPerPlayer() > 0
                && usedAmount + amount > requirements.maximumUsesPerPlayer()) {
            values.put("uses", String.valueOf(usedAmount));
            values.put("maximum_uses", String.valueOf(requirements.maximumUsesPerPlayer()));
            return denied("errors.maximum-uses", values);
        }

        // The time left is rounded up to whole seconds for display: 1500 ms left becomes (1500 +
        // 999) / 1000 = 2.
        long cooldownMillis = requirements.cooldownSeconds() * 1000L;
        long elapsed = System.currentTimeMillis()
                - plugin.playerData().lastRedemption(player.getUniqueId(), voucher.id());
        long remaining = cooldownMillis - elapsed;
        if (cooldownMillis > 0 && remaining > 0) {
            values.put("cooldown", String.valueOf((remaining + 999) / 1000));
            return denied("errors.cooldown", values);
        }

        // The balance needed is the larger of the minimum balance and the full cost. For example,
        // a minimum of 100, a cost of 30 and an amount of 5 need 150. With neither set, no economy
        // is required.
        double requiredBalance = Math.max(
                requirements.minimumBalance(),
                requirements.balanceCost() * amount
        );
        if (requiredBalance > 0) {
            if (!plugin.integrations().hasEconomy()) {
                return denied("errors.economy-unavailable", values);
            }
            double balance = plugin.integrations().balance(player);
            if (balance < requiredBalance) {
                values.put("balance", decimal(balance));
                values.put("required_balance", decimal(requiredBalance));
                values.put(
                        "cost",
                        decimal(requirements.balanceCost() * amount)
                );
                return denied("errors.insufficient-balance", values);
            }
        }

        return new Check(true, "", values);
    }

    /**
     * Takes amount from the held stack; when that empties it, the main-hand slot is cleared
     * instead of setting a zero amount.
     */
    private void consume(Player player, ItemStack item, int amount) {
        int newAmount = item.getAmount() - amount;
        if (newAmount <= 0) {
            player.getInventory().setItemInMainHand(null);
        } else {
            item.setAmount(newAmount);
        }
    }

    /**
     * Fills plugin placeholders, then external ones, then picks the sender from a leading tag.
     * "[console]" in any case runs from the console after its nine characters are cut; otherwise
     * the first eight characters are cut and the player runs the command. A leading slash is
     * dropped. Returns a line naming the sender, the command and the boolean result, for the
     * audit.
     */
    private String dispatch(Player player, String rawCommand, Map<String, String> placeholders) {
        String command = plugin.integrations().placeholders(
                player,
                TextFormatter.replace(rawCommand, placeholders)
        ).trim();

        boolean console = command.toLowerCase(Locale.ROOT).startsWith("[console]");
        command = command.substring(console ? 9 : 8).trim();
        if (command.startsWith("/")) {
            command = command.substring(1);
        }

        boolean executed = console
                ? Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command)
                : player.performCommand(command);
        return (console ? "console:" : "player:") + command + " result=" + executed;
    }

    /**
     * Sends each message to every online player holding the configured permission, or to all
     * online players if the permission is blank. Placeholders resolve for the redeeming player,
     * not the recipient.
     */
    private void announce(
            List<String> messages,
            Player player,
            Map<String, String> placeholders
    ) {
        if (messages.isEmpty()) {
            return;
        }
        String permission = plugin.configs().main().getString(
                "announcements.permission",
                "felvouchers.announcements.receive"
        );
        for (Player recipient : Bukkit.getOnlinePlayers()) {
            if (permission.isBlank() || recipient.hasPermission(permission)) {
                messages.forEach(message -> recipient.sendMessage(
                        plugin.text().component(player, message, placeholders)
                ));
            }
        }
    }

    /**
     * Returns a new mutable map, so check can add keys to it. {remaining} is the held stack size
     * only while the hand still holds this voucher, otherwise 0.
     */
    private Map<String, String> placeholders(
            VoucherDefinition voucher,
            Player player,
            int amount,
            String reward
    ) {
        Map<String, String> values = new HashMap<>(plugin.items().placeholders(voucher, player));
        values.put("amount", String.valueOf(amount));
        values.put("reward", reward);

        ItemStack item = player.getInventory().getItemInMainHand();
        boolean holdingThisVoucher = voucher.id().equalsIgnoreCase(
                plugin.items().voucherId(item)
        );
        values.put("remaining", String.valueOf(holdingThisVoucher ? item.getAmount() : 0));
        return values;
    }

    private void send(Player player, String path, Map<String, String> placeholders) {
        player.sendMessage(plugin.text().message(path, player, placeholders));
    }

    private static Check denied(String message, Map<String, String> placeholders) {
        return new Check(false, message, placeholders);
    }

    /**
     * Two decimals with the root locale, so amounts always use a dot: 7.5 becomes 7.50.
     */
    private static String decimal(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /**
     * Result of check: allowed, plus the message path and placeholders used when denied.
     */
    private record Check(
            boolean allowed,
            String message,
            Map<String, String> placeholders
    ) {
    }
}

/*
 * Handles the felvouchers command and its tab completion. onCommand sends an empty argument list
 * or "help" to the help text. Every other first argument is lower-cased and dispatched to one
 * handler per subcommand. Each handler checks its permission node or the admin node, validates its
 * arguments and calls the plugin's services. It reports through message keys filled with
 * placeholders. Every path returns true, so Bukkit never prints the descriptor's usage text. The
 * optional amount argument is parsed and capped by a configured maximum.
 */
package me.zensator.felvouchers.command;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.zensator.felvouchers.FelVouchersPlugin;
import me.zensator.felvouchers.model.VoucherDefinition;
import me.zensator.felvouchers.voucher.DeliveryManager;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class FelVouchersCommand implements CommandExecutor, TabCompleter {
    private final FelVouchersPlugin plugin;
    public FelVouchersCommand(FelVouchersPlugin plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Locale.ROOT keeps the lower-casing independent of the server's default locale, so
        // matching a subcommand cannot change with the system language.
        return args.length == 0 || args[0].equalsIgnoreCase("help") ? help(sender) : switch (args[0].toLowerCase(Locale.ROOT)) {
            case "give" -> give(sender, args);
            case "giveall" -> giveAll(sender, args);
            case "claim" -> claim(sender);
            case "list" -> list(sender);
            case "inspect" -> inspect(sender);
            case "validate" -> validate(sender, args);
            case "reload" -> reload(sender);
            case "debug" -> debug(sender);
            default -> { send(sender, "unknown-command", Map.of()); yield true; }
        };
    }

    /**
     * Expects give <player> <voucher> [amount]. getPlayerExact matches only an exact online name,
     * so offline players are reported as not online rather than queued here.
     */
    private boolean give(CommandSender sender, String[] args) {
        if (!permission(sender, "felvouchers.command.give")) return true;
        if (args.length < 3) { send(sender, "give-usage", Map.of()); return true; }
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) { send(sender, "player-not-online", Map.of("player", args[1])); return true; }
        VoucherDefinition definition = plugin.configs().voucher(args[2]);
        if (definition == null) { send(sender, "voucher-not-found", Map.of("voucher", args[2])); return true; }
        int amount = amount(args, 3);
        if (amount <= 0) { send(sender, "invalid-amount", Map.of()); return true; }
        DeliveryManager.Outcome outcome = plugin.delivery().give(target, definition, amount);
        // On success the sender and the target receive messages built from the same placeholder
        // values, including how many vouchers were delivered, queued or dropped.
        if (outcome.failed()) { send(sender, "inventory-full-failed", Map.of("player", target.getName())); return true; }
        Map<String, String> values = deliveryValues(target, definition, amount, outcome);
        send(sender, "give-success", values);
        target.sendMessage(plugin.text().message("voucher-received", target, values));
        return true;
    }

    /**
     * Expects giveall <voucher> [amount]; the amount sits at index 2 because there is no player
     * argument.
     */
    private boolean giveAll(CommandSender sender, String[] args) {
        if (!permission(sender, "felvouchers.command.giveall")) return true;
        if (args.length < 2) { send(sender, "giveall-usage", Map.of()); return true; }
        VoucherDefinition definition = plugin.configs().voucher(args[1]);
        if (definition == null) { send(sender, "voucher-not-found", Map.of("voucher", args[1])); return true; }
        int amount = amount(args, 2);
        if (amount <= 0) { send(sender, "invalid-amount", Map.of()); return true; }
        int players = 0;
        // A failed delivery is skipped silently and is not counted. For example, with five players
        // online and two failures, the success message reports 3 players.
        for (Player target : Bukkit.getOnlinePlayers()) {
            DeliveryManager.Outcome outcome = plugin.delivery().give(target, definition, amount);
            if (!outcome.failed()) {
                players++;
                target.sendMessage(plugin.text().message("voucher-received", target, deliveryValues(target, definition, amount, outcome)));
            }
        }
        send(sender, "giveall-success", Map.of("voucher", definition.id(), "amount", String.valueOf(amount), "players", String.valueOf(players)));
        return true;
    }

    private boolean claim(CommandSender sender) {
        // The player check comes before the permission check, so the console gets player-only even
        // without the node.
        if (!(sender instanceof Player player)) { send(sender, "player-only", Map.of()); return true; }
        if (!permission(sender, "felvouchers.command.claim")) return true;
        int delivered = plugin.pending().claim(player);
        // The remaining count is read after claiming, so it shows what is still queued.
        int remaining = plugin.pending().count(player.getUniqueId());
        send(sender, delivered > 0 ? "claim-success" : "nothing-to-claim", Map.of("amount", String.valueOf(delivered), "remaining", String.valueOf(remaining)));
        return true;
    }

    private boolean list(CommandSender sender) {
        if (!permission(sender, "felvouchers.command.list")) return true;
        List<String> ids = plugin.configs().vouchers().values().stream().map(VoucherDefinition::id).sorted().toList();
        send(sender, "voucher-list", Map.of("count", String.valueOf(ids.size()), "vouchers", String.join(", ", ids)));
        return true;
    }

    private boolean inspect(CommandSender sender) {
        // Unlike claim, permission is checked first here, so a console sender without the node
        // gets no-permission rather than player-only.
        if (!permission(sender, "felvouchers.command.inspect")) return true;
        if (!(sender instanceof Player player)) { send(sender, "player-only", Map.of()); return true; }
        ItemStack hand = player.getInventory().getItemInMainHand();
        String id = plugin.items().voucherId(hand);
        if (id == null) { send(sender, "inspect-not-voucher", Map.of()); return true; }
        VoucherDefinition definition = plugin.configs().voucher(id);
        String owner = plugin.items().owner(hand) == null ? "none" : plugin.items().owner(hand).toString();
        // An expiry of 0 means the voucher never expires; any other value is treated as epoch
        // milliseconds and shown as an ISO-8601 instant.
        long expires = plugin.items().expiresAt(hand);
        // The definition can be missing when the item's voucher id is no longer in the loaded
        // config, which shows as "missing" instead of a file name.
        send(sender, "inspect-result", Map.of("voucher", id, "amount", String.valueOf(hand.getAmount()), "owner", owner, "expires", expires == 0 ? "never" : Instant.ofEpochMilli(expires).toString(), "definition", definition == null ? "missing" : definition.source().getName()));
        return true;
    }

    private boolean validate(CommandSender sender, String[] args) {
        if (!permission(sender, "felvouchers.command.validate")) return true;
        // With a voucher argument only that definition is reported. Without one, all config
        // validation errors are joined with " | ".
        if (args.length > 1) {
            VoucherDefinition definition = plugin.configs().voucher(args[1]);
            if (definition == null) send(sender, "voucher-not-found", Map.of("voucher", args[1]));
            else send(sender, "validate-voucher-success", Map.of("voucher", definition.id(), "file", definition.source().getName(), "rewards", String.valueOf(definition.rewards().size())));
            return true;
        }
        List<String> errors = plugin.configs().validationErrors();
        send(sender, errors.isEmpty() ? "validate-success" : "validate-failed", Map.of("vouchers", String.valueOf(plugin.configs().vouchers().size()), "errors", String.valueOf(errors.size()), "details", String.join(" | ", errors)));
        return true;
    }

    private boolean reload(CommandSender sender) {
        if (!permission(sender, "felvouchers.command.reload")) return true;
        plugin.reloadFelVouchers();
        // The counts are read after the reload, so they describe the freshly loaded files.
        send(sender, "reload-success", Map.of("vouchers", String.valueOf(plugin.configs().vouchers().size()), "errors", String.valueOf(plugin.configs().validationErrors().size())));
        return true;
    }

    private boolean debug(CommandSender sender) {
        if (!permission(sender, "felvouchers.command.debug")) return true;
        send(sender, "debug", Map.of("version", plugin.getPluginMeta().getVersion(), "vouchers", String.valueOf(plugin.configs().vouchers().size()), "recipes", String.valueOf(plugin.recipes().registeredCount()), "integrations", plugin.integrations().debugSummary()));
        return true;
    }

    private boolean help(CommandSender sender) {
        // Each help line is rendered with the configured prefix as a placeholder; non-player
        // senders render with a null player.
        for (String line : plugin.configs().messages().getStringList("help")) sender.sendMessage(plugin.text().component(sender instanceof Player player ? player : null, line, Map.of("prefix", plugin.configs().messages().getString("prefix", ""))));
        return true;
    }

    // Parses the optional amount argument (default 1); returns -1 when it is not a number or exceeds the configured maximum
    private int amount(String[] args, int index) {
        int value = 1;
        if (args.length > index) {
            try { value = Integer.parseInt(args[index]); } catch (NumberFormatException ignored) { return -1; }
        }
        // Math.max keeps the cap at least 1 even if the config sets 0 or a negative value. For
        // example, a setting of 0 gives a cap of 1, so "5" returns -1. The default cap is 36 * 64
        // = 2304. Negative or zero input passes through unchanged, and the callers reject any
        // result of 0 or below.
        int maximum = Math.max(1, plugin.configs().main().getInt("commands.maximum-give-amount", 36 * 64));
        return value > maximum ? -1 : value;
    }

    private Map<String, String> deliveryValues(Player target, VoucherDefinition definition, int amount, DeliveryManager.Outcome outcome) {
        return Map.of("player", target.getName(), "voucher", definition.id(), "amount", String.valueOf(amount), "delivered", String.valueOf(outcome.delivered()), "queued", String.valueOf(outcome.queued()), "dropped", String.valueOf(outcome.dropped()));
    }

    private boolean permission(CommandSender sender, String permission) {
        // The admin node grants every subcommand. On refusal the message names the specific node
        // that was checked.
        if (sender.hasPermission(permission) || sender.hasPermission("felvouchers.admin")) return true;
        send(sender, "no-permission", Map.of("permission", permission));
        return false;
    }

    private void send(CommandSender sender, String path, Map<String, String> placeholders) {
        // Placeholder resolution receives the player when there is one and null for the console or
        // other senders.
        sender.sendMessage(plugin.text().message(path, sender instanceof Player player ? player : null, placeholders));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // The first argument completes subcommands. The second argument of give completes online
        // player names. The second argument of giveall or validate, or the third of give,
        // completes voucher ids; all other positions offer nothing.
        if (args.length == 1) return filter(List.of("help", "give", "giveall", "claim", "list", "inspect", "validate", "reload", "debug"), args[0]);
        if (args.length == 2 && args[0].equalsIgnoreCase("give")) return filter(Bukkit.getOnlinePlayers().stream().map(Player::getName).toList(), args[1]);
        if ((args.length == 2 && (args[0].equalsIgnoreCase("giveall") || args[0].equalsIgnoreCase("validate"))) || (args.length == 3 && args[0].equalsIgnoreCase("give"))) {
            return filter(plugin.configs().vouchers().values().stream().map(VoucherDefinition::id).toList(), args[args.length - 1]);
        }
        return List.of();
    }

    /**
     * Matching is a case-insensitive prefix test, so an empty input keeps every value. The result
     * is sorted and returned in a new list.
     */
    private static List<String> filter(List<String> values, String input) {
        String lower = input.toLowerCase(Locale.ROOT);
        List<String> result = new ArrayList<>();
        values.stream().filter(value -> value.toLowerCase(Locale.ROOT).startsWith(lower)).sorted().forEach(result::add);
        return result;
    }
}

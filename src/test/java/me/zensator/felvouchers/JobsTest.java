/*
 * End-to-end tests that drive a scripted server. Each test writes voucher and config files, issues
 * commands, joins, clicks, sneaks and waits, then asserts on the output lines, inventory listings
 * and files in the data folder. The voucher counts expected here include welcome, the voucher
 * created on first start. SIMPLE serves as a base that several tests extend with item or
 * requirement settings. Time in the wait steps is counted in ticks, with one second equal to 20.
 */
package me.zensator.felvouchers;

import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** One test per job. */
class JobsTest extends ServerTest {
    /**
     * Confirmation is off, so a click redeems at once. The console say line then shows that a
     * redemption ran and that {player} was filled in.
     */
    static final String SIMPLE = """
            confirmation: {enabled: false}
            rewards: {a: {commands: ["[console] say hi {player}"]}}
            """;

    @Test
    void j01StartAndStop() throws Exception {
        // The first start must create the default config files, the welcome voucher and the data
        // folder.
        for (String file : List.of("config.yml", "messages.yml", "integrations.yml", "vouchers/welcome.yml", "data")) assertTrue(Files.exists(data(file)), file);
        has(out, "[INFO] [FelVouchers] FelVouchers 1.0.0 enabled for Paper 26.2 with 1 voucher(s).");
        // An id containing a space must be rejected with a warning, and the count must stay at 1.
        write("bad", "id: 'no spaces'");
        // The check starts after the earlier output, so that the first enable message, which ends
        // the same way, can't satisfy it.
        int from = out.size();
        restart();
        has(out.subList(from, out.size()), "[WARNING] [FelVouchers] bad.yml: The id must", "enabled for Paper 26.2 with 1 voucher(s).");
        // Both data files must exist after the plug-in has been stopped and started again.
        assertTrue(Files.exists(data("data/player-data.yml")) && Files.exists(data("data/pending-vouchers.yml")));
    }

    @Test
    void j02Help() {
        // The bare command and upper-case HELP both print the header, which is why the count is 2.
        // An unknown subcommand prints a hint instead.
        List<String> lines = run("felvouchers", "felvouchers HELP", "felvouchers nope");
        assertEquals(2, lines.stream().filter(l -> l.equals("[console] [FelVouchers] FelVouchers commands:")).count());
        has(lines, "[console] /felvouchers debug - show version and integrations", "[console] [FelVouchers] Unknown subcommand. Use /felvouchers help.");
    }

    @Test
    void j03Give() throws Exception {
        voucher("v", """
                item: {material: PLAYER_HEAD, name: "&6V", lore: ["&7for {player}"], glow: true, enchantments: {sharpness: 3}, item-flags: [hide_attributes],
                  custom-model-data: 7, item-model: "ns:m", rarity: epic, maximum-stack-size: 16, unbreakable: true, player-head: {owner: Notch}}
                """);
        // The maximum stack size of 16 splits 20 vouchers into 16 in slot 0 and 4 in slot 1. A
        // give by a player without the permission is refused. Leaving out the voucher shows the
        // usage. An offline player and an unknown id each get their own message.
        List<String> lines = run("join Steve", "felvouchers give Steve v 20", "inv Steve", "as Steve felvouchers give Steve v",
                "felvouchers give Steve", "felvouchers give Alex v", "felvouchers give Steve nope");
        // glow shows up as an added luck_of_the_sea enchantment hidden by HIDE_ENCHANTS. The
        // lore's {player} is filled with the receiver's name. The voucher id is stored under the
        // felvouchers:voucher_id key.
        has(lines, "Gave 20 x v to Steve: 20 delivered, 0 queued, 0 dropped.", "[Steve] [FelVouchers] You received 20 x v",
                "[inv Steve] 0: PLAYER_HEAD x16 {display-name=§6V, lore=[§7for Steve], enchants={minecraft:luck_of_the_sea=1, minecraft:sharpness=3}, "
                        + "flags=[HIDE_ENCHANTS, HIDE_ATTRIBUTES], custom-model-data=7, item-model=ns:m, rarity=EPIC, max-stack-size=16, unbreakable=true, "
                        + "skull-owner=Notch, persistent-data={felvouchers:voucher_id=v}}", "[inv Steve] 1: PLAYER_HEAD x4",
                "[Steve] [FelVouchers] You lack the permission felvouchers.command.give.", "Usage: /felvouchers give <player> <voucher> [amount]",
                "The player Alex is not online.", "No voucher with the id nope is loaded.");
    }

    @Test
    void j04GiveAll() {
        // giveall gives the full amount to every online player.
        has(run("join Steve", "join Alex", "felvouchers giveall welcome 2", "inv Steve", "inv Alex"), "[console] [FelVouchers] Gave 2 x welcome to 2 player(s).",
                "[Alex] [FelVouchers] You received 2 x welcome", "[inv Steve] 0: PAPER x2", "[inv Alex] 0: PAPER x2");
    }

    /** Queued vouchers; a claim moves what fits. */
    @Test
    void j05Claim() throws Exception {
        // With a stack size of 1 each voucher takes its own slot, so 36 fill the storage slots and
        // 2 are queued. A claim with a full inventory moves nothing, and the console is refused
        // because only players can claim.
        voucher("v", SIMPLE + "item: {maximum-stack-size: 1}");
        has(run("join Steve", "felvouchers give Steve v 38", "as Steve felvouchers claim", "felvouchers claim"),
                "36 delivered, 2 queued", "[Steve] [FelVouchers] You have nothing to claim; 2 still queued.", "[console] [FelVouchers] Only players");
        // The click redeems one voucher and frees a slot, so the claim moves 1 voucher into it and
        // 1 stays queued.
        has(run("click Steve", "as Steve felvouchers claim", "inv Steve"), "[Steve] [FelVouchers] Claimed 1 voucher(s); 1 still queued.", "[inv Steve] 0: PAPER x1");
    }

    @Test
    void j06List() throws Exception {
        // The file names differ from the ids. The list is sorted by id and counts 5 with welcome
        // included.
        write("a", "id: zeta");
        write("b", "id: beta");
        write("c", "id: alpha");
        write("d", "id: gamma");
        has(run("felvouchers reload", "felvouchers list"), "[console] [FelVouchers] 5 voucher(s): alpha, beta, gamma, welcome, zeta");
    }

    @Test
    void j07Inspect() throws Exception {
        // The voucher is owner-bound with a 60-second lifetime. The owner shown is the
        // offline-mode UUID built from the player's name. Only the start of the expiry time and
        // its UTC "Z" are matched, because the time itself varies.
        voucher("v", "requirements: {owner-bound: true, expiration: {lifetime-seconds: 60}}");
        // The first inspect runs with an empty hand.
        List<String> lines = run("join Steve", "perm Steve felvouchers.command.inspect", "as Steve felvouchers inspect", "felvouchers give Steve v 2", "as Steve felvouchers inspect");
        has(lines, "[Steve] [FelVouchers] The item in your hand is not a voucher.", "[Steve] [FelVouchers] Voucher v x2, owner "
                + UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes()) + ", expires 2", "Z, defined in v.yml.");
    }

    @Test
    void j08Validate() {
        // The id given to validate is matched without regard to case, so WELCOME finds welcome.
        has(run("felvouchers validate", "felvouchers validate WELCOME", "felvouchers validate nope"), "1 voucher(s) loaded with no validation errors.",
                "The voucher welcome is loaded from welcome.yml with 1 reward(s).", "No voucher with the id nope is loaded.");
    }

    @Test
    void j09Reload() throws Exception {
        // This file adds a second voucher whose only feature is a shapeless recipe. Changing the
        // prefix through set also shows that the reload message uses the new prefix.
        write("r", "id: r\nrecipe: {enabled: true, type: shapeless, shapeless-ingredients: [{material: diamond}]}");
        has(set("messages.yml", "prefix", "<P> "), "[console] <P> Reloaded 2 voucher(s) with 0 validation error(s).");
        has(run("recipes"), "[recipe] felvouchers:voucher_r shapeless");
        // Removing the file and reloading must unregister its recipe too.
        Files.delete(data("vouchers/r.yml"));
        List<String> lines = run("felvouchers reload", "recipes");
        has(lines, "Reloaded 1 voucher(s)");
        hasNo(lines, "[recipe]");
    }

    @Test
    void j10Debug() throws Exception {
        set("integrations.yml", "worldguard", false);
        has(run("felvouchers debug"), "[console] [FelVouchers] FelVouchers 1.0.0: 1 voucher(s), 0 recipe(s); integrations: Vault=active, PlaceholderAPI=active, "
                + "WorldGuard=inactive, ItemsAdder=active, Oraxen=active, Nexo=active");
    }

    @Test
    void j11TabCompletion() {
        // The first three output lines come from the joins, and the seven after them are the tab
        // results in order. "GI" matches give and giveall without regard to case. "s" matches both
        // names that start with s, whatever their case, but not Alex. A voucher id completes from
        // "W" and from "w". "giveall x" and "list a" offer nothing.
        assertEquals(List.of("[tab] [claim, debug, give, giveall, help, inspect, list, reload, validate]", "[tab] [give, giveall]", "[tab] [Steve, sam]",
                        "[tab] [welcome]", "[tab] []", "[tab] [welcome]", "[tab] []"),
                run("join Steve", "join sam", "join Alex", "tab felvouchers ", "tab felvouchers GI", "tab felvouchers give s", "tab felvouchers give Steve W",
                        "tab felvouchers giveall x", "tab felvouchers validate w", "tab felvouchers list a").subList(3, 10));
    }

    @Test
    void j12Redeem() throws Exception {
        voucher("v", """
                confirmation: {enabled: false}
                item: {material: PLAYER_HEAD}
                requirements: {owner-bound: true}
                rewards:
                  b: {order: 2, commands: ["[player] say p"], announcement: "ann {player}", effects: {action-bar: "bar {reward}"}}
                  a: {order: 1, commands: ["[console] /say a {player} {amount}"], message: "msg {reward}"}
                redemption-messages: ["done {amount} left {remaining}"]
                announcements: ["all {player}"]
                redemption-effects: {sound: {id: ENTITY.PLAYER.LEVELUP, pitch: 2}, particle: {id: happy_villager, count: 5}, title: {text: T, subtitle: S}}
                """);
        set("config.yml", "redemption.maximum-stack-redemption", 2);
        // The maximum stack redemption of 2 caps the sneaking click at 2 of the 3 held. That
        // leaves 1 voucher, as "left 1" and slot 0 x1 show.
        List<String> lines = run("join Steve", "join Alex", "felvouchers give Steve v 3", "sneak Steve", "click Steve", "inv Steve");
        // Reward commands and announcements run once for each voucher redeemed, here twice.
        // {amount} holds the total of 2 both times.
        assertEquals(2, lines.stream().filter(l -> l.equals("[dispatch] CONSOLE: say a Steve 2")).count());
        assertEquals(2, lines.stream().filter(l -> l.equals("[Alex] ann Steve")).count());
        // The dotted upper-case sound id comes out in lower-case dotted form with the default
        // volume of 1.0. The particle id comes out upper-cased.
        has(lines, "[dispatch] Steve: say p", "[Steve] msg a", "[Steve action bar] bar b", "[Steve] done 2 left 1", "[Alex] all Steve", "[inv Steve] 0: PLAYER_HEAD x1",
                "[Steve sound] entity.player.levelup volume 1.0 pitch 2.0", "[Steve particle] HAPPY_VILLAGER x5", "[Steve title] T / S");
        assertTrue(lines.indexOf("[Steve] msg a") < lines.indexOf("[dispatch] Steve: say p"));
        // Both redeemed vouchers count as uses.
        assertTrue(Files.readString(data("data/player-data.yml")).contains("uses: 2"));
    }

    @Test
    void j13Confirmation() throws Exception {
        voucher("m", "");
        // The default voucher is PAPER named "&6Voucher". A plain click asks to confirm 1.
        List<String> lines = run("join Steve", "felvouchers give Steve m 5", "inv Steve", "click Steve");
        has(lines, "[inv Steve] 0: PAPER x5 {display-name=§6Voucher, lore=[], persistent-data={felvouchers:voucher_id=m}}",
                "[Steve menu] Redeem 1 x m?: 2=LIME_WOOL \"Confirm\" 6=RED_WOOL \"Cancel\"");
        // Slot 6 cancels. A sneaking click asks to confirm the whole stack of 5. Slot 3 is not a
        // button and does nothing. After closing, all 5 are still held, and no click took an item
        // out of the menu.
        lines = run("gui Steve 6", "sneak Steve", "click Steve", "gui Steve 3", "close Steve", "inv Steve");
        has(lines, "[Steve] [FelVouchers] The redemption of m was cancelled.", "[Steve menu] Redeem 5 x m?", "[inv Steve] 0: PAPER x5");
        hasNo(lines, "took");
        // Confirming closes the menu. The last click opens a new menu for 1.
        has(run("click Steve", "gui Steve 2", "sneak Steve", "felvouchers give Steve m 4", "click Steve"), "[Steve] closed the menu", "[Steve menu] Redeem 1 x m?");
        // The voucher is disabled while a menu is still open, so confirming is refused when the
        // redemption is checked again.
        voucher("m", "enabled: false");
        has(run("gui Steve 2"), "The voucher m is disabled.");
        voucher("m", "");
        set("config.yml", "confirmation.enabled", false);
        // With confirmation off in config.yml, this click redeems one voucher with no menu.
        run("click Steve");
        set("config.yml", "confirmation.enabled", true);
        // The held stack is 3 here. The sneaking click opens a menu for 3. With the bypass
        // permission, the next click redeems 1 without a menu, leaving 2. Confirming the old menu
        // then finds fewer than 3 held and refuses, so slot 0 keeps 2.
        lines = run("sneak Steve", "click Steve", "perm Steve felvouchers.confirmation.bypass", "sneak Steve", "click Steve", "gui Steve 2", "inv Steve");
        has(lines, "[Steve menu] Redeem 3 x m?", "[Steve] [FelVouchers] You no longer hold the voucher m.", "[inv Steve] 0: PAPER x2");
        // Only one menu opens in these steps, which shows that the bypass skips it.
        assertEquals(1, lines.stream().filter(l -> l.startsWith("[Steve menu]")).count());
    }

    /** Pending vouchers survive a restart and a quit within the second, and arrive a second after joining; recipes are discovered. */
    @Test
    void j14Join() throws Exception {
        // Giving 37 with a stack size of 1 fills the 36 slots and queues 1. The restart must keep
        // that 1 in pending-vouchers.yml.
        voucher("v", "item: {maximum-stack-size: 1}\nrecipe: {enabled: true, type: SHAPELESS, shapeless-ingredients: [{material: DIAMOND}]}");
        run("join Steve", "felvouchers give Steve v 37");
        restart();
        assertTrue(Files.readString(data("data/pending-vouchers.yml")).contains("felvouchers:voucher_id: v"));
        // Quitting within the first second stops the delivery, and the voucher stays pending.
        hasNo(run("join Steve", "quit Steve", "wait 20"), "Delivered");
        // After rejoining, the recipe is discovered right away, while delivery still waits until
        // tick 20.
        List<String> lines = run("join Steve", "wait 19");
        has(lines, "[Steve] discovered the recipe felvouchers:voucher_v");
        hasNo(lines, "Delivered");
        has(run("wait 1", "inv Steve"), "[Steve] [FelVouchers] Delivered 1 queued voucher(s).", "[inv Steve] 0: PAPER x1");
    }

    @Test
    void j15Crafting() throws Exception {
        voucher("v", """
                item: {lore: ["for {player}"]}
                recipe: {enabled: true, result-amount: 2, shape: ["PDP"], shaped-ingredients: {P: {material: PAPER}, D: {material: DIAMOND}}}
                """);
        // The recipe's result is built with no player, so {player} in the lore is empty. The
        // crafted item gets the crafter's name and the stored voucher id, two at a time as
        // result-amount sets.
        has(run("recipes", "join Steve", "craft Steve felvouchers:voucher_v"), "[recipe] felvouchers:voucher_v shaped [PDP]", "-> PAPER x2 {display-name=§6Voucher, lore=[for ]",
                "[Steve] crafted PAPER x2 {display-name=§6Voucher, lore=[for Steve], persistent-data={felvouchers:voucher_id=v}}");
    }

    @Test
    void j16AuditLog() throws Exception {
        voucher("v", SIMPLE);
        run("join Steve", "felvouchers give Steve v", "click Steve");
        // The file must hold exactly one newline-ended line: a UTC instant, the 36-character UUID,
        // the reward ids, and each command with its sender and result.
        assertTrue(Files.readString(data("audit.log")).matches("\\d{4}-.*Z player=Steve uuid=[-0-9a-f]{36} voucher=v amount=1 rewards=\\[a] commands=\\[console:say hi Steve result=true]\n"));
    }

    @Test
    void j17Economy() throws Exception {
        // The minimum balance is 15 and the cost is 10 for each voucher. Two vouchers are given.
        voucher("v", SIMPLE + "requirements: {vault: {minimum-balance: 15, cost: 10}}");
        set("integrations.yml", "vault", false);
        // With the vault switch off, the economy requirement can't be checked, so redemption is
        // refused.
        has(run("join Steve", "felvouchers give Steve v 2", "money Steve 18", "click Steve"), "[Steve] [FelVouchers] The voucher v needs an economy, which is not available.");
        set("integrations.yml", "vault", true);
        // The sneaking click redeems both vouchers at a cost of 20.00, which is above the 15
        // minimum. The 18.00 held is short.
        has(run("sneak Steve", "click Steve"), "[Steve] [FelVouchers] You need 20.00 to redeem v (cost 20.00); you have 18.00.");
        List<String> lines = run("money Steve 20", "click Steve", "inv Steve");
        has(lines, "[economy] Steve paid 20.0, balance 0.0", "[dispatch] CONSOLE: say hi Steve");
        // Paying 20 leaves 0. Both vouchers are used up, so the inventory listing prints nothing.
        hasNo(lines, "[inv Steve]");
    }

    @Test
    void j18Regions() throws Exception {
        voucher("v", SIMPLE + "requirements: {allowed-regions: [Spawn], blocked-regions: [jail]}");
        // The first click is outside any region, so the allowed-regions rule fails. The SPAWN
        // region is lower-cased and matches "Spawn", so that click redeems. The jail region
        // overlaps the player's position and blocks the third click. That makes two refusals and
        // one dispatch.
        List<String> lines = run("join Steve", "felvouchers give Steve v 3", "click Steve", "region SPAWN world -5 0 -5 5 100 5", "click Steve", "region jail world 0 60 0 1 70 1", "click Steve");
        assertEquals(2, lines.stream().filter(l -> l.equals("[Steve] [FelVouchers] The voucher v cannot be redeemed here.")).count());
        assertEquals(1, lines.stream().filter(l -> l.startsWith("[dispatch]")).count());
        set("integrations.yml", "worldguard", false);
        // With WorldGuard switched off, the region rules can't be checked.
        has(run("click Steve"), "The voucher v needs WorldGuard, which is not available.");
    }

    @Test
    void j19Placeholders() throws Exception {
        // %player_name% is a PlaceholderAPI placeholder. {voucher}, {player}, {world} and {x} are
        // the plug-in's own. Both kinds must be filled in commands, lore and messages.
        voucher("v", SIMPLE.replace("hi {player}", "%player_name% {voucher}") + "item: {lore: ['%player_name% {player}']}\nredemption-message: '%player_world% {world} {x}'");
        has(run("join Steve", "felvouchers give Steve v 2", "inv Steve", "click Steve"), "lore=[Steve Steve]", "[dispatch] CONSOLE: say Steve v", "[Steve] world world 0");
        set("integrations.yml", "placeholderapi", false);
        // With PlaceholderAPI switched off, the %...% placeholders stay as written while
        // {voucher}, {world} and {x} are still filled.
        has(run("click Steve"), "[dispatch] CONSOLE: say %player_name% v", "[Steve] %player_world% world 0");
    }

    @Test
    void j20CustomItems() throws Exception {
        // Each item line registers an id under a provider, backed by a plain material.
        run("item ITEMSADDER gem EMERALD", "item ORAXEN core DIAMOND", "item NEXO rune GOLD_INGOT");
        voucher("v", """
                item: {material: NAME_TAG, custom-item: {provider: itemsadder, id: gem}}
                recipe: {enabled: true, type: SHAPELESS, shapeless-ingredients: [{provider: ORAXEN, custom-item-id: core}, {provider: NEXO, custom-item-id: rune, amount: 2}]}
                """);
        // The voucher takes the custom item's material, EMERALD, instead of NAME_TAG. An
        // ingredient with amount 2 becomes two separate exact-choice entries.
        has(run("join Steve", "felvouchers give Steve v", "inv Steve", "recipes"), "[inv Steve] 0: EMERALD x1 {display-name=§6Voucher",
                "[recipe] felvouchers:voucher_v shapeless [ExactChoice[getChoices=[DIAMOND x1]], ExactChoice[getChoices=[GOLD_INGOT x1]], ExactChoice[getChoices=[GOLD_INGOT x1]]] -> EMERALD x1");
    }

    @Test
    void j21UpdateCheck() throws Exception {
        // Turning on the update checker while the resource id is 0 must only warn.
        has(set("config.yml", "update-checker.enabled", true), "[WARNING] [FelVouchers] The update checker is enabled, but spigot-resource-id is 0.");
    }
}

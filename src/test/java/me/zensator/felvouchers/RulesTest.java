/*
 * Checks the rules the feature tests rely on: the message for each invalid voucher file, reward
 * selection, the order in which requirements are checked, what happens to vouchers that don't fit,
 * and the bounds on give amounts. Reward selection calls RewardSelector directly on the loaded
 * definitions with seeded Random instances, so its counts come out the same on each run. The
 * requirement test changes one setting at a time and expects exactly one refusal message per
 * click.
 */
package me.zensator.felvouchers;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import me.zensator.felvouchers.model.RewardEntry;
import me.zensator.felvouchers.voucher.RewardSelector;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The rules the jobs rest on: validation, reward selection, requirements, delivery, give amounts. */
class RulesTest extends ServerTest {
    @Test
    void validationRejectsEachBadFileAndKeepsTheRest() throws Exception {
        // An id with a space is invalid.
        write("id", "id: 'a b'");
        // The id differs from welcome only in case and must be reported as a duplicate.
        write("welcome2", "id: WELCOME");
        // Must pass despite mixed-case command tags with leading spaces, a namespaced material, a
        // stack size of 99, and a four-column shape on a disabled recipe.
        write("ok", """
                id: ok
                item: {material: 'minecraft:diamond', maximum-stack-size: 99, rarity: epic, item-flags: [hide_enchants]}
                reward-selection: {mode: weighted, executions: 2}
                rewards: {a: {commands: ['  [CONSOLE] say a', '[Player] say b']}}
                requirements:
                  expiration:
                    expires-at: 2999-01-01T00:00:00Z
                recipe: {enabled: false, type: shapeless, shape: [PPPP]}
                """);
        // Must pass even with an unknown material, because it names a custom item, and with NONE
        // as its expiry date.
        write("one", "id: one\nitem: {material: NOPE, maximum-stack-size: 1, custom-item: {provider: nexo, id: x}}\nrequirements: {expiration: {expires-at: NONE}}");
        // Each case gives a file name that is also its id, the voucher body, and a fragment of the
        // expected error.
        String[][] cases = {
                {"mat", "item: {material: STONE_X}", "item.material is not a valid non-air material: STONE_X"},
                {"air", "item: {material: AIR}", "item.material is not a valid non-air material: AIR"},
                {"prov", "item: {custom-item: {provider: ORAXEN}}", "item.custom-item.id is required"},
                {"prov2", "item: {custom-item: {provider: MMO, id: x}}", "item.custom-item.provider must be"},
                {"mode", "reward-selection: {mode: RANDOM}", "reward-selection.mode must be"},
                {"type", "recipe: {type: FURNACE}", "recipe.type must be SHAPED or SHAPELESS."},
                {"rows", "recipe: {enabled: true, shape: [P, P, P, P]}", "An enabled SHAPED recipe needs"},
                {"cols", "recipe: {enabled: true, shape: [PPPP]}", "An enabled SHAPED recipe needs"},
                {"ragged", "recipe: {enabled: true, shape: [PP, PDP]}", "An enabled SHAPED recipe needs"},
                {"less", "recipe: {enabled: true, type: SHAPELESS}", "An enabled SHAPELESS recipe needs"},
                {"big", "item: {maximum-stack-size: 100}", "item.maximum-stack-size must be between 1 and 99."},
                {"zero", "item: {maximum-stack-size: 0}", "item.maximum-stack-size must be between 1 and 99."},
                {"rarity", "item: {rarity: LEGENDARY}", "item.rarity must be"},
                {"flags", "item: {item-flags: [HIDE_ALL]}", "Unknown item.item-flags value: HIDE_ALL"},
                {"exec", "reward-selection: {executions: 2.5}", "reward-selection.executions must be ALL or a whole number."},
                {"cmd", "rewards: {a: {commands: ['[console] say a', 'say b']}}", "rewards.a contains a command without [console] or [player]."},
                {"date", "requirements: {expiration: {expires-at: tomorrow}}", "Invalid ISO-8601 date in requirements.expiration.expires-at: tomorrow"}};
        for (String[] c : cases) write(c[0], "id: " + c[0] + "\n" + c[1]);
        List<String> lines = run("felvouchers reload", "felvouchers validate", "felvouchers list");
        // The validate report line gathers every error, and each case looks for its own file name
        // there.
        String report = lines.stream().filter(l -> l.contains("validation error(s): ")).findFirst().orElseThrow();
        // 17 cases plus id.yml and welcome2.yml make 19 errors. ok, one and welcome are the 3
        // vouchers that load.
        assertAll(Stream.concat(Arrays.stream(cases).map(c -> () -> assertTrue(report.contains(c[0] + ".yml: " + c[2]), c[0] + ".yml has no error")),
                Stream.of(() -> has(lines, "Reloaded 3 voucher(s) with 19 validation error(s).", "[WARNING] [FelVouchers] id.yml: The id must contain",
                        "welcome2.yml: Duplicate voucher ID 'WELCOME'", "[console] [FelVouchers] 3 voucher(s): ok, one, welcome"))));
    }

    String pick(String id, Random random) {
        // Joins the ids of the selected rewards, so selecting a and then c gives "ac".
        return RewardSelector.select(((FelVouchersPlugin) server.plugin()).configs().voucher(id), random).stream().map(RewardEntry::id).collect(Collectors.joining());
    }

    /** The results of 1000 selections with one seeded random. */
    List<String> picks(String id) {
        // One Random with seed 7 is shared across all 1000 calls, so each draw differs but the
        // sequence repeats on every run.
        Random random = new Random(7);
        return IntStream.range(0, 1000).mapToObj(i -> pick(id, random)).toList();
    }

    @Test
    void rewardSelectionModes() throws Exception {
        // a and d have weight 0, b is disabled, c has chance 0, d has chance 50 and e has weight
        // 3. Keys left out take the defaults.
        String rewards = """
                rewards:
                  a: {weight: 0}
                  b: {enabled: false, weight: 5}
                  c: {chance: 0}
                  d: {chance: 50, weight: 0}
                  e: {weight: 3}
                """;
        String[][] vouchers = {{"all", "ALL, executions: 2"}, {"zero", "ALL, executions: 0"}, {"chance", "INDEPENDENT_CHANCE, executions: 2"},
                {"w", "WEIGHTED, allow-duplicates: true"}, {"nodup", "WEIGHTED, executions: 5"}, {"dup", "WEIGHTED, executions: 5, allow-duplicates: true"}};
        for (String[] v : vouchers) write(v[0], "id: " + v[0] + "\nreward-selection: {mode: " + v[1] + "}\n" + rewards);
        run("felvouchers reload");
        // ALL takes enabled rewards in order and stops after 2 executions: a and then c, skipping
        // b because it is disabled.
        assertEquals("ac", pick("all", new Random(1)));
        // With 0 executions nothing is selected.
        assertEquals("", pick("zero", new Random(1)));
        // Only "ad" and "ae" may appear, so c with chance 0 never does. "ad" must come within 60
        // of 500 out of the 1000 runs.
        Map<String, Long> chance = picks("chance").stream().collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));
        assertEquals(Set.of("ad", "ae"), chance.keySet());
        assertTrue(Math.abs(chance.get("ad") - 500) < 60, chance::toString);
        // Both vouchers only ever yield c and e, once each and in either order, although nodup
        // asks for 5.
        for (String id : List.of("w", "nodup")) assertEquals(Set.of("ce", "ec"), Set.copyOf(picks(id)), id);
        // With duplicates allowed, 5 executions over 1000 runs make 5000 picks, all c or e. The
        // bounds sit around 3750, the three quarters expected for e with weight 3 against weight 1
        // for c.
        String dup = String.join("", picks("dup"));
        assertEquals(5000, dup.length());
        assertEquals(5000, dup.chars().filter(ch -> ch == 'c' || ch == 'e').count());
        long e = dup.chars().filter(ch -> ch == 'e').count();
        assertTrue(e > 3600 && e < 3900, "e picked " + e + " of 5000");
    }

    /**
     * The format slots are, in order: enabled, owner-bound, expires-at, maximum uses and cooldown
     * seconds.
     */
    static final String REQUIREMENTS = """
            enabled: %s
            confirmation: {enabled: false}
            rewards: {a: {commands: ["[console] say r"]}}
            requirements:
              permission: test.use
              allowed-worlds: [Nether, end]
              blocked-worlds: [END]
              allowed-regions: [spawn]
              owner-bound: %s
              expiration: {expires-at: "%s"}
              maximum-uses-per-player: %d
              cooldown-seconds: %d
              vault: {minimum-balance: 50, cost: 5}
            """;
    static final String PAST = "2000-01-01T00:00:00Z";
    static final String FUTURE = "2999-01-01T00:00:00Z";

    /**
     * The click must print exactly this one line, so nothing else, such as a dispatch or payment,
     * may happen.
     */
    void denied(String message) { assertEquals(List.of("[Steve] [FelVouchers] " + message), run("click Steve")); }

    @Test
    void requirementsAreCheckedInOrder() throws Exception {
        // The vouchers are given while owner-bound is off, so they carry no owner. Once
        // owner-bound is on, they count as another player's.
        voucher("r", REQUIREMENTS.formatted(true, false, PAST, 1, 100));
        run("join Steve", "felvouchers give Steve r 3");
        voucher("r", REQUIREMENTS.formatted(false, true, PAST, 1, 100));
        denied("The voucher r is disabled.");
        voucher("r", REQUIREMENTS.formatted(true, true, PAST, 1, 100));
        denied("You need the permission test.use to redeem r.");
        run("perm Steve test.use");
        // The default world is not among the allowed worlds.
        denied("The voucher r cannot be redeemed in world.");
        run("tp Steve end 0 64 0");
        // end is allowed, but it is also in blocked-worlds as END. The check uses upper-cased
        // names, so the block applies.
        denied("The voucher r cannot be redeemed in end.");
        run("tp Steve nether 0 64 0");
        // The nether is allowed, but the player is not inside an allowed region.
        denied("The voucher r cannot be redeemed here.");
        run("region spawn nether -5 0 -5 5 100 5");
        denied("The voucher r belongs to another player.");
        voucher("r", REQUIREMENTS.formatted(true, false, PAST, 1, 100));
        denied("The voucher r has expired.");
        voucher("r", REQUIREMENTS.formatted(true, false, FUTURE, 1, 100));
        run("sneak Steve");
        // The sneaking click asks for 3 uses where 1 is allowed, so it is refused before anything
        // is paid.
        denied("You have used r 0 of 1 times.");
        // A 50 balance meets the minimum, and the cost of 5 leaves 45.
        has(run("sneak Steve", "money Steve 50", "click Steve"), "[economy] Steve paid 5.0, balance 45.0", "[dispatch] CONSOLE: say r");
        denied("You have used r 1 of 1 times.");
        voucher("r", REQUIREMENTS.formatted(true, false, FUTURE, 0, 100));
        // A maximum of 0 removes the use limit, so the 100-second cooldown is what stops the click
        // now.
        denied("Wait 100 second(s) before redeeming r again.");
        voucher("r", REQUIREMENTS.formatted(true, false, FUTURE, 0, 0));
        // The cooldown is 0, but 45 is below the minimum of 50.
        denied("You need 50.00 to redeem r (cost 5.00); you have 45.00.");
        // Only one voucher was redeemed, so 2 of the 3 remain.
        has(run("inv Steve"), "[inv Steve] 0: PAPER x2");
    }

    @Test
    void deliveryFailsOrDropsWhatDoesNotFit() throws Exception {
        voucher("v", "item: {maximum-stack-size: 1}");
        set("config.yml", "queued-delivery.inventory-full-behaviour", "FAIL");
        // In FAIL mode, 37 don't fit in 36 slots, so nothing is given, and the inventory listing
        // prints nothing. 36 fit exactly. giveall then finds no player with room, so it reaches 0
        // players.
        List<String> lines = run("join Steve", "felvouchers give Steve v 37", "inv Steve", "felvouchers give Steve v 36", "felvouchers giveall v");
        has(lines, "[console] [FelVouchers] Steve has no room for the vouchers, so nothing was given.", "Gave 36 x v to Steve: 36 delivered, 0 queued, 0 dropped.",
                "Gave 1 x v to 0 player(s).");
        hasNo(lines, "[inv Steve]", "You received 37", "You received 1 ");
        set("config.yml", "queued-delivery.inventory-full-behaviour", "drop");
        lines = run("felvouchers give Steve v 2");
        // In drop mode the full inventory drops both vouchers at the player's position, each owned
        // by the player. Nothing is queued.
        has(lines, "Gave 2 x v to Steve: 0 delivered, 0 queued, 2 dropped.", "[drop] owner " + UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes()));
        assertEquals(2, lines.stream().filter(l -> l.startsWith("[drop] PAPER x1 {") && l.endsWith(" at world 0.5 64.0 0.5")).count());
        assertTrue(!Files.exists(data("data/pending-vouchers.yml")) || Files.readString(data("data/pending-vouchers.yml")).isBlank());
    }

    @Test
    void giveAmountLimits() throws Exception {
        // 0, -1, x, 2305, and giveall with 2305 are the 5 refusals. 2304 is the largest amount
        // accepted, and all of it is delivered.
        List<String> lines = run("join Steve", "felvouchers give Steve welcome 0", "felvouchers give Steve welcome -1", "felvouchers give Steve welcome x",
                "felvouchers give Steve welcome 2305", "felvouchers giveall welcome 2305", "felvouchers give Steve welcome 2304");
        assertEquals(5, lines.stream().filter(l -> l.endsWith("The amount must be a whole number from 1 to the configured maximum.")).count());
        has(lines, "Gave 2304 x welcome to Steve: 2304 delivered, 0 queued, 0 dropped.");
        set("config.yml", "commands.maximum-give-amount", 0);
        lines = run("felvouchers give Steve welcome 2", "felvouchers give Steve welcome");
        // A maximum of 0 refuses even 2, yet a give with no amount still sends 1. The inventory is
        // full from the 2304, so that 1 is queued.
        has(lines, "The amount must be", "Gave 1 x welcome to Steve: 0 delivered, 1 queued, 0 dropped.");
    }
}

/*
 * Chooses which enabled rewards a voucher hands out for one redemption. select derives how many to
 * pick and returns an empty list when that count is zero or no reward is enabled. Otherwise it
 * branches on the reward mode: ALL takes rewards in list order, INDEPENDENT_CHANCE rolls each one
 * separately, and any other mode draws by weight through weighted. The random source is a
 * parameter, so the caller controls it.
 */
package me.zensator.felvouchers.voucher;

import java.util.ArrayList;
import java.util.List;
import java.util.random.RandomGenerator;

import me.zensator.felvouchers.model.RewardEntry;
import me.zensator.felvouchers.model.RewardMode;
import me.zensator.felvouchers.model.VoucherDefinition;

public final class RewardSelector {
    private RewardSelector() {
    }

    public static List<RewardEntry> select(
            VoucherDefinition voucher,
            RandomGenerator random
    ) {
        List<RewardEntry> enabledRewards = voucher.rewards().stream()
                .filter(RewardEntry::enabled)
                .toList();
        // executeAll means one pick per enabled reward; four enabled rewards give four executions.
        int executions = voucher.executeAll()
                ? enabledRewards.size()
                : voucher.executions();
        if (executions <= 0 || enabledRewards.isEmpty()) {
            return List.of();
        }

        if (voucher.rewardMode() == RewardMode.ALL) {
            return List.copyOf(enabledRewards.subList(
                    0,
                    Math.min(executions, enabledRewards.size())
            ));
        }
        if (voucher.rewardMode() == RewardMode.INDEPENDENT_CHANCE) {
            List<RewardEntry> selected = new ArrayList<>();
            // A reward wins when a roll in [0, 100) is below its chance, read as a percent.
            // Earlier rewards are tried first, so once executions are reached, later ones never
            // roll.
            for (RewardEntry reward : enabledRewards) {
                if (selected.size() >= executions) {
                    break;
                }
                if (random.nextDouble(100.0) < reward.chance()) {
                    selected.add(reward);
                }
            }
            return List.copyOf(selected);
        }

        // executeAll always draws without duplicates, so each enabled reward is picked at most
        // once.
        boolean allowDuplicates = !voucher.executeAll() && voucher.allowDuplicates();
        return weighted(enabledRewards, executions, allowDuplicates, random);
    }

    /**
     * Roulette draw in which entries with weight zero or below are never chosen. Example: weights
     * 1 and 3 give a total of 4; a roll of 2.5 drops to 1.5 after the first and to -1.5 after the
     * second, which is picked. Without duplicates each pick leaves the pool. The loop stops early
     * once no positive weight remains.
     */
    private static List<RewardEntry> weighted(
            List<RewardEntry> rewards,
            int executions,
            boolean allowDuplicates,
            RandomGenerator random
    ) {
        List<RewardEntry> pool = new ArrayList<>(rewards);
        List<RewardEntry> selected = new ArrayList<>();
        int wanted = allowDuplicates ? executions : Math.min(executions, pool.size());

        while (selected.size() < wanted && !pool.isEmpty()) {
            double totalWeight = pool.stream()
                    .mapToDouble(RewardEntry::weight)
                    .filter(value -> value > 0)
                    .sum();
            if (totalWeight <= 0) {
                break;
            }

            double roll = random.nextDouble(totalWeight);
            RewardEntry choice = null;
            for (RewardEntry candidate : pool) {
                if (candidate.weight() <= 0) {
                    continue;
                }
                roll -= candidate.weight();
                if (roll < 0) {
                    choice = candidate;
                    break;
                }
            }

            if (choice == null) {
                break;
            }
            selected.add(choice);
            if (!allowDuplicates) {
                pool.remove(choice);
            }
        }
        return List.copyOf(selected);
    }
}

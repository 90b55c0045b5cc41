/* Stand-in for the Paper API's org.bukkit.Registry: the enchantment registry only. */
package org.bukkit;

import org.bukkit.enchantments.Enchantment;

public interface Registry<T extends Keyed> {
    Registry<Enchantment> ENCHANTMENT = Enchantment::getByKey;

    T get(NamespacedKey key);
}

/* Stand-in for the Paper API's org.bukkit.inventory.meta.ItemMeta: only the members FelVouchers calls. */
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemRarity;
import org.bukkit.persistence.PersistentDataContainer;

public interface ItemMeta extends Cloneable {
    Component displayName();
    void displayName(Component displayName);
    void lore(List<? extends Component> lore);
    boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);
    void addItemFlags(ItemFlag... flags);
    void setCustomModelData(Integer data);
    void setItemModel(NamespacedKey itemModel);
    void setRarity(ItemRarity rarity);
    boolean hasMaxStackSize();
    int getMaxStackSize();
    void setMaxStackSize(Integer maxStackSize);
    void setUnbreakable(boolean unbreakable);
    PersistentDataContainer getPersistentDataContainer();
    ItemMeta clone();
    Map<String, Object> serialize();
}

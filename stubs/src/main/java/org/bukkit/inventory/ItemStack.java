/* Stand-in for the Paper API's org.bukkit.inventory.ItemStack: a material, an amount and a copied meta. */
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

import standin.StandInItemMeta;

public class ItemStack implements Cloneable {
    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public boolean hasItemMeta() { return meta != null; }

    /**
     * A copy: changes apply only through setItemMeta. Air has no meta.
     */
    public ItemMeta getItemMeta() {
        if (type.isAir()) return null;
        return meta == null ? StandInItemMeta.create(type, Map.of()) : meta.clone();
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null || type.isAir() ? null : meta.clone();
        return true;
    }

    /**
     * The meta's maximum stack size, when set, replaces the material's.
     */
    public int getMaxStackSize() { return meta != null && meta.hasMaxStackSize() ? meta.getMaxStackSize() : type.getMaxStackSize(); }

    /**
     * The same material and meta, whatever the amounts.
     */
    public boolean isSimilar(ItemStack other) { return other != null && type == other.type && metaMap().equals(other.metaMap()); }

    private Map<String, Object> metaMap() { return meta == null ? Map.of() : meta.serialize(); }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        return copy;
    }

    @Override public boolean equals(Object other) { return other instanceof ItemStack stack && isSimilar(stack) && amount == stack.amount; }
    /**
     * The hash leaves out the meta, which Bukkit's includes.
     */
    @Override public int hashCode() { return type.hashCode() * 31 + amount; }

    /**
     * The form YamlConfiguration saves, so an item survives a restart.
     */
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type.name());
        // Amount is always written and meta is saved as a plain map, unlike Bukkit, which omits an
        // amount of 1 and saves meta as its own serialized object.
        map.put("amount", amount);
        Map<String, Object> saved = metaMap();
        if (!saved.isEmpty()) map.put("meta", saved);
        return map;
    }

    public static ItemStack deserialize(Map<String, Object> map) {
        ItemStack item = new ItemStack(Material.valueOf(String.valueOf(map.get("type"))), ((Number) map.getOrDefault("amount", 1)).intValue());
        if (map.get("meta") instanceof Map<?, ?> meta) item.setItemMeta(StandInItemMeta.create(item.type, meta));
        return item;
    }

    @Override public String toString() { return type + " x" + amount + (metaMap().isEmpty() ? "" : " " + metaMap()); }
}

/* Stand-in for the server's item meta: every property is kept in its saved form, so copies, comparisons and saving are map operations. */
package standin;

import com.destroystokyo.paper.profile.PlayerProfile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemRarity;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class StandInItemMeta implements ItemMeta {
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();

    protected final Map<String, Object> values = new LinkedHashMap<>();

    /**
     * A player head gets a SkullMeta, as on a real server.
     */
    public static ItemMeta create(Material type, Map<?, ?> saved) {
        StandInItemMeta meta = type == Material.PLAYER_HEAD ? new Skull() : new StandInItemMeta();
        saved.forEach((key, value) -> meta.values.put(String.valueOf(key), value instanceof Map<?, ?> map ? new LinkedHashMap<>(map) : value));
        return meta;
    }

    private void put(String key, Object value) {
        if (value == null) values.remove(key);
        else values.put(key, value);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> map(String key) { return (Map<String, Object>) values.computeIfAbsent(key, ignored -> new LinkedHashMap<>()); }

    /**
     * The name is kept as a legacy section-coded string, so click and hover events are lost,
     * unlike Paper, which keeps the component.
     */
    @Override public Component displayName() { return values.get("display-name") instanceof String name ? LEGACY.deserialize(name) : null; }
    @Override public void displayName(Component name) { put("display-name", name == null ? null : LEGACY.serialize(name)); }

    @Override public void lore(List<? extends Component> lore) { put("lore", lore == null ? null : lore.stream().map(LEGACY::serialize).toList()); }

    @Override
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // The level is stored whatever its range and the flag is ignored; Bukkit returns false for
        // an out-of-range level unless restrictions are ignored.
        return !Integer.valueOf(level).equals(map("enchants").put(enchantment.getKey().toString(), level));
    }

    @Override
    public void addItemFlags(ItemFlag... flags) {
        Set<String> names = new LinkedHashSet<>();
        if (values.get("flags") instanceof List<?> list) list.forEach(name -> names.add(String.valueOf(name)));
        for (ItemFlag flag : flags) names.add(flag.name());
        values.put("flags", new ArrayList<>(names));
    }

    @Override public void setCustomModelData(Integer data) { put("custom-model-data", data); }
    @Override public void setItemModel(NamespacedKey itemModel) { put("item-model", itemModel == null ? null : itemModel.toString()); }
    @Override public void setRarity(ItemRarity rarity) { put("rarity", rarity == null ? null : rarity.name()); }
    @Override public boolean hasMaxStackSize() { return values.get("max-stack-size") instanceof Number; }
    /**
     * Unset gives 64 here; Bukkit throws IllegalStateException, so callers must check
     * hasMaxStackSize first.
     */
    @Override public int getMaxStackSize() { return values.get("max-stack-size") instanceof Number size ? size.intValue() : 64; }
    @Override public void setMaxStackSize(Integer maxStackSize) { put("max-stack-size", maxStackSize); }
    @Override public void setUnbreakable(boolean unbreakable) { put("unbreakable", unbreakable ? Boolean.TRUE : null); }
    @Override public PersistentDataContainer getPersistentDataContainer() { return new Data(map("persistent-data")); }

    @Override
    public ItemMeta clone() { return create(this instanceof SkullMeta ? Material.PLAYER_HEAD : Material.PAPER, values); }

    /**
     * The saved form, without empty sections.
     */
    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> saved = new LinkedHashMap<>(values);
        saved.values().removeIf(value -> value instanceof Map<?, ?> map && map.isEmpty());
        return saved;
    }

    @Override public boolean equals(Object other) { return other instanceof StandInItemMeta meta && serialize().equals(meta.serialize()); }
    @Override public int hashCode() { return serialize().hashCode(); }

    private record Data(Map<String, Object> values) implements PersistentDataContainer {
        @Override
        public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) { values.put(key.toString(), value); }

        /**
         * A whole number read back from YAML may be an Integer; LONG widens it.
         */
        @Override
        public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
            Object value = values.get(key.toString());
            if (value instanceof Number number && type.getComplexType() == Long.class) value = number.longValue();
            // A value of another type gives null; Bukkit throws IllegalArgumentException.
            return type.getComplexType().isInstance(value) ? type.getComplexType().cast(value) : null;
        }
    }

    private static final class Skull extends StandInItemMeta implements SkullMeta {
        @Override
        public void setPlayerProfile(PlayerProfile profile) {
            values.put("skull-texture", String.valueOf(profile.getTextures().getSkin()));
        }

        @Override
        public boolean setOwningPlayer(OfflinePlayer owner) {
            // Only the name is kept, unlike Bukkit, which records the player's profile with its
            // UUID.
            values.put("skull-owner", owner.getName());
            return true;
        }
    }
}

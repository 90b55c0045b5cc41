/*
 * Builds voucher item stacks and reads back the data stamped on them. create starts from a custom
 * item when the integration supplies one, else from the configured material. It then applies the
 * name, lore, visual settings and head texture, and stores the voucher id, an optional owner and
 * an optional expiry in the item's persistent data under three plugin keys. voucherId, owner and
 * expiresAt read those same keys, which is how redemption recognises and validates a held voucher.
 * placeholders supplies the player and location values used in item text.
 */
package me.zensator.felvouchers.voucher;

import com.destroystokyo.paper.profile.PlayerProfile;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.zensator.felvouchers.FelVouchersPlugin;
import me.zensator.felvouchers.model.ItemSettings;
import me.zensator.felvouchers.model.VoucherDefinition;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemRarity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public final class VoucherItemFactory {
    /**
     * Captures the value of the "url" field in a texture JSON string.
     */
    private static final Pattern TEXTURE_URL = Pattern.compile(
            "\\\"url\\\"\\s*:\\s*\\\"([^\\\"]+)\\\""
    );

    private final FelVouchersPlugin plugin;
    private final NamespacedKey voucherIdKey;
    private final NamespacedKey ownerKey;
    private final NamespacedKey expiresAtKey;

    /**
     * The three keys are namespaced to the plugin and are read back by the getters below. Items
     * stamped under different key names would not be recognised as vouchers.
     */
    public VoucherItemFactory(FelVouchersPlugin plugin) {
        this.plugin = plugin;
        this.voucherIdKey = new NamespacedKey(plugin, "voucher_id");
        this.ownerKey = new NamespacedKey(plugin, "owner_uuid");
        this.expiresAtKey = new NamespacedKey(plugin, "expires_at");
    }

    public ItemStack create(VoucherDefinition voucher, Player owner, int amount) {
        ItemSettings settings = voucher.item();
        ItemStack item = plugin.integrations().customItem(
                settings.customItemProvider(),
                settings.customItemId()
        );
        // With no custom item, the configured material is used, falling back to paper when the
        // name is unknown or an air type.
        if (item == null) {
            Material material = Material.matchMaterial(settings.material());
            if (material == null || material.isAir()) {
                material = Material.PAPER;
            }
            item = new ItemStack(material);
        }

        ItemMeta meta = item.getItemMeta();
        Map<String, String> placeholders = placeholders(voucher, owner);
        // owner may be null, in which case the player and location placeholders are empty strings.
        meta.displayName(plugin.text().component(owner, settings.name(), placeholders));

        List<Component> lore = new ArrayList<>();
        settings.lore().forEach(line -> lore.add(
                plugin.text().component(owner, line, placeholders)
        ));
        meta.lore(lore);
        applyVisualSettings(meta, settings);

        if (meta instanceof SkullMeta skullMeta) {
            applyHead(skullMeta, settings);
        }

        PersistentDataContainer data = meta.getPersistentDataContainer();
        data.set(voucherIdKey, PersistentDataType.STRING, voucher.id());
        // The owner is stored only for owner-bound vouchers created with a known owner. An
        // owner-bound voucher created without one fails the owner check at redemption.
        if (voucher.requirements().ownerBound() && owner != null) {
            data.set(ownerKey, PersistentDataType.STRING, owner.getUniqueId().toString());
        }

        // Expiry is an absolute time fixed at creation: a lifetime of 3600 seconds stamps now plus
        // 3 600 000 ms.
        if (voucher.requirements().lifetimeSeconds() > 0L) {
            data.set(
                    expiresAtKey,
                    PersistentDataType.LONG,
                    System.currentTimeMillis() + voucher.requirements().lifetimeSeconds() * 1000L
            );
        }

        item.setItemMeta(meta);
        // The amount is clamped from 1 up to the item's maximum stack size, which the meta may
        // just have changed; createStacks handles larger counts.
        item.setAmount(Math.max(1, Math.min(amount, item.getMaxStackSize())));
        return item;
    }

    private void applyVisualSettings(ItemMeta meta, ItemSettings settings) {
        // Glow adds a hidden level-1 enchantment, so the item shimmers without showing an
        // enchantment line.
        if (settings.glow()) {
            meta.addEnchant(Enchantment.LUCK_OF_THE_SEA, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }

        // Enchantment ids are lower-cased and parsed as namespaced keys, with a bare name taking
        // the minecraft namespace. Unknown ids are skipped silently.
        settings.enchantments().forEach((enchantmentId, level) -> {
            NamespacedKey key = NamespacedKey.fromString(
                    enchantmentId.toLowerCase(Locale.ROOT)
            );
            Enchantment enchantment = key == null
                    ? null
                    : Registry.ENCHANTMENT.get(key);
            if (enchantment != null) {
                meta.addEnchant(enchantment, level, true);
            }
        });

        for (String flag : settings.itemFlags()) {
            try {
                meta.addItemFlags(ItemFlag.valueOf(flag.toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException ignored) {
                // Unknown flags are skipped.
            }
        }

        if (settings.customModelData() != null) {
            meta.setCustomModelData(settings.customModelData());
        }
        if (!settings.itemModel().isBlank()) {
            NamespacedKey itemModel = NamespacedKey.fromString(settings.itemModel());
            if (itemModel != null) {
                meta.setItemModel(itemModel);
            }
        }
        if (!settings.rarity().isBlank()) {
            try {
                meta.setRarity(ItemRarity.valueOf(
                        settings.rarity().toUpperCase(Locale.ROOT)
                ));
            } catch (IllegalArgumentException ignored) {
                // Unknown rarities are skipped.
            }
        }
        // The stack size is clamped to 1 through 99, so 128 becomes 99.
        if (settings.maximumStackSize() != null) {
            meta.setMaxStackSize(Math.max(1, Math.min(
                    99,
                    settings.maximumStackSize()
            )));
        }
        meta.setUnbreakable(settings.unbreakable());
    }

    /**
     * A base64 texture takes precedence over an owner name. The url in the decoded JSON becomes
     * the skin of a new profile with a random id; if no url is found, the head is left unchanged.
     * Any failure is logged as a warning and the item is still built.
     */
    private void applyHead(SkullMeta meta, ItemSettings settings) {
        try {
            if (!settings.headTextureBase64().isBlank()) {
                String json = new String(
                        Base64.getDecoder().decode(settings.headTextureBase64()),
                        StandardCharsets.UTF_8
                );
                Matcher matcher = TEXTURE_URL.matcher(json);
                if (matcher.find()) {
                    PlayerProfile profile = Bukkit.createProfile(UUID.randomUUID());
                    profile.getTextures().setSkin(URI.create(matcher.group(1)).toURL());
                    meta.setPlayerProfile(profile);
                }
            } else if (!settings.headOwner().isBlank()) {
                meta.setOwningPlayer(Bukkit.getOfflinePlayer(settings.headOwner()));
            }
        } catch (Exception exception) {
            plugin.getLogger().warning(
                    "Could not apply the configured player-head texture: "
                            + exception.getMessage()
            );
        }
    }

    /**
     * Returns null for null, air or meta-less items and for items without the id key; this is how
     * callers tell ordinary items apart.
     */
    public String voucherId(ItemStack item) {
        if (item == null || item.getType().isAir() || !item.hasItemMeta()) {
            return null;
        }
        return item.getItemMeta().getPersistentDataContainer().get(
                voucherIdKey,
                PersistentDataType.STRING
        );
    }

    /**
     * Returns null when the value is absent or is not a valid UUID string.
     */
    public UUID owner(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return null;
        }
        String value = item.getItemMeta().getPersistentDataContainer().get(
                ownerKey,
                PersistentDataType.STRING
        );
        if (value == null) {
            return null;
        }
        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Zero means no expiry is stamped, which check also treats as no expiry.
     */
    public long expiresAt(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return 0L;
        }
        Long value = item.getItemMeta().getPersistentDataContainer().get(
                expiresAtKey,
                PersistentDataType.LONG
        );
        return value == null ? 0L : value;
    }

    /**
     * Splits amount into full stacks plus a remainder, using a probe item because the meta can
     * change the maximum stack size. For example, 150 with stacks of 64 gives 64, 64 and 22. A
     * zero or negative amount gives an empty list.
     */
    public List<ItemStack> createStacks(VoucherDefinition voucher, Player owner, int amount) {
        List<ItemStack> stacks = new ArrayList<>();
        int remaining = Math.max(0, amount);
        ItemStack probe = create(voucher, owner, 1);
        int stackSize = probe.getMaxStackSize();

        while (remaining > 0) {
            int stackAmount = Math.min(stackSize, remaining);
            stacks.add(create(voucher, owner, stackAmount));
            remaining -= stackAmount;
        }
        return stacks;
    }

    /**
     * A null owner gives empty strings for every player and location value. The returned map is
     * immutable, so callers copy it before adding keys.
     */
    public Map<String, String> placeholders(VoucherDefinition voucher, Player owner) {
        String playerName = owner == null ? "" : owner.getName();
        String uuid = owner == null ? "" : owner.getUniqueId().toString();
        String world = owner == null ? "" : owner.getWorld().getName();
        String x = owner == null ? "" : String.valueOf(owner.getLocation().getBlockX());
        String y = owner == null ? "" : String.valueOf(owner.getLocation().getBlockY());
        String z = owner == null ? "" : String.valueOf(owner.getLocation().getBlockZ());

        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("player", playerName);
        placeholders.put("uuid", uuid);
        placeholders.put("voucher", voucher.id());
        placeholders.put("world", world);
        placeholders.put("x", x);
        placeholders.put("y", y);
        placeholders.put("z", z);
        placeholders.put(
                "prefix",
                plugin.configs().messages().getString("prefix", "")
        );
        return Map.copyOf(placeholders);
    }
}

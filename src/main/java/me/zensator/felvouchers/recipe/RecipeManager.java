/*
 * Registers crafting recipes for enabled vouchers and tracks their keys so a reload can remove
 * exactly what it added. reload() unregisters every tracked key, clears the list, then walks all
 * configured vouchers. For each one, register() builds a shapeless or shaped recipe whose
 * ingredients come from choice(), which prefers an integration item over a vanilla material. A
 * failure while building one voucher's recipe is logged and skips only that voucher. discover()
 * rebuilds the same key format to unlock recipes for a player, so the two key expressions must
 * stay identical.
 */
package me.zensator.felvouchers.recipe;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.zensator.felvouchers.FelVouchersPlugin;
import me.zensator.felvouchers.model.RecipeIngredient;
import me.zensator.felvouchers.model.RecipeSettings;
import me.zensator.felvouchers.model.VoucherDefinition;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;

public final class RecipeManager {
    private final FelVouchersPlugin plugin;
    /**
     * Keys this manager has added to the server. A key is recorded only after its addRecipe call
     * returned without throwing, so reload never removes recipes this manager did not add.
     */
    private final List<NamespacedKey> registered = new ArrayList<>();

    public RecipeManager(FelVouchersPlugin plugin) { this.plugin = plugin; }

    public void reload() {
        // The rebuilt recipes reuse the same keys as the old ones, so the old recipes are removed
        // first.
        registered.forEach(Bukkit::removeRecipe);
        registered.clear();
        for (VoucherDefinition voucher : plugin.configs().vouchers().values()) register(voucher);
    }

    private void register(VoucherDefinition voucher) {
        RecipeSettings settings = voucher.recipe();
        if (!voucher.enabled() || !settings.enabled()) return;
        try {
            // The key path is "voucher_" plus the lowercased id, with every character outside a-z,
            // 0-9, slash, dot, underscore and hyphen turned into an underscore. For example, the
            // id "Gold Voucher!" becomes voucher_gold_voucher_.
            NamespacedKey key = new NamespacedKey(plugin, "voucher_" + voucher.id()
                    .toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9/._-]", "_"));
            ItemStack result = plugin.items().create(voucher, null, settings.resultAmount());
            // Any type other than exactly "SHAPELESS" is built as a shaped recipe.
            if (settings.type().equals("SHAPELESS")) {
                ShapelessRecipe recipe = new ShapelessRecipe(key, result);
                for (RecipeIngredient ingredient : settings.shapelessIngredients()) {
                    RecipeChoice choice = choice(ingredient);
                    if (choice == null) throw new IllegalArgumentException("invalid shapeless ingredient");
                    // The ingredient is added once per unit of amount, with at least one slot.
                    // Amount 3 fills three slots, and amount 0 or a negative amount still fills
                    // one.
                    for (int slot = 0; slot < Math.max(1, ingredient.amount()); slot++) recipe.addIngredient(choice);
                }
                Bukkit.addRecipe(recipe);
            } else {
                // A crafting grid holds at most three rows, and an empty shape leaves nothing to
                // map ingredients onto.
                if (settings.shape().isEmpty() || settings.shape().size() > 3) throw new IllegalArgumentException("a shaped recipe needs 1-3 shape rows");
                ShapedRecipe recipe = new ShapedRecipe(key, result);
                recipe.shape(settings.shape().toArray(String[]::new));
                for (Map.Entry<Character, RecipeIngredient> entry : settings.shapedIngredients().entrySet()) {
                    RecipeChoice choice = choice(entry.getValue());
                    // A null choice aborts the whole recipe through the catch below rather than
                    // leaving a shape character unmapped.
                    if (choice == null) throw new IllegalArgumentException("invalid ingredient '" + entry.getKey() + "'");
                    recipe.setIngredient(entry.getKey(), choice);
                }
                Bukkit.addRecipe(recipe);
            }
            // Reached only after addRecipe, so a recipe that threw anywhere above is never
            // tracked.
            registered.add(key);
        } catch (RuntimeException exception) {
            plugin.getLogger().warning("Could not register recipe for voucher '" + voucher.id() + "': " + exception.getMessage());
        }
    }

    /**
     * Returns an exact-item choice when the integration layer resolves the provider and id to an
     * item, otherwise a material choice. Null means neither resolved to a usable non-air material,
     * and both callers treat that as an error.
     */
    private RecipeChoice choice(RecipeIngredient ingredient) {
        ItemStack custom = plugin.integrations().customItem(ingredient.provider(), ingredient.customItemId());
        if (custom != null) return new RecipeChoice.ExactChoice(custom);
        Material material = Material.matchMaterial(ingredient.material());
        return material == null || material.isAir() ? null : new RecipeChoice.MaterialChoice(material);
    }

    public void discover(Player player) {
        for (VoucherDefinition voucher : plugin.configs().vouchers().values()) {
            if (!voucher.recipe().enabled() || !voucher.recipe().discover()) continue;
            player.discoverRecipe(new NamespacedKey(plugin, "voucher_" + voucher.id()
                    .toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9/._-]", "_")));
        }
    }

    /**
     * Counts the keys registered since the last reload.
     */
    public int registeredCount() { return registered.size(); }
}

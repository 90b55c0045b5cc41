/*
 * Loads the plugin's three bundled YAML files and then every voucher file in the vouchers folder,
 * turning each file into an immutable VoucherDefinition keyed by its lower-cased id. Each voucher
 * file is validated first and then built, and any problem raises IllegalArgumentException with a
 * readable message. loadVouchers catches that exception, records it against the file name and
 * skips the file, so one bad file never stops the others from loading. load() must run before the
 * accessors are used, and it clears earlier state, so calling it again acts as a reload.
 */
package me.zensator.felvouchers.config;

import java.io.File;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import me.zensator.felvouchers.FelVouchersPlugin;
import me.zensator.felvouchers.model.EffectSettings;
import me.zensator.felvouchers.model.ItemSettings;
import me.zensator.felvouchers.model.RecipeIngredient;
import me.zensator.felvouchers.model.RecipeSettings;
import me.zensator.felvouchers.model.RequirementSettings;
import me.zensator.felvouchers.model.RewardEntry;
import me.zensator.felvouchers.model.RewardMode;
import me.zensator.felvouchers.model.VoucherDefinition;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemRarity;

public final class ConfigManager {

    private final FelVouchersPlugin plugin;
    /**
     * Keyed by lower-cased id so lookups ignore case; LinkedHashMap keeps the order the files were
     * read, which is sorted file-name order.
     */
    private final Map<String, VoucherDefinition> vouchers = new LinkedHashMap<>();
    /**
     * Each entry is prefixed with the file name, and the list is cleared at the start of every
     * voucher load.
     */
    private final List<String> validationErrors = new ArrayList<>();

    /**
     * These stay null until load() has run.
     */
    private YamlConfiguration main;
    private YamlConfiguration messages;
    private YamlConfiguration integrations;

    public ConfigManager(FelVouchersPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * The example voucher is written before the folder is scanned, so a first run always has
     * welcome.yml to read.
     */
    public void load() {
        main = loadBundled("config.yml");
        messages = loadBundled("messages.yml");
        integrations = loadBundled("integrations.yml");
        ensureExampleVoucher();
        loadVouchers();
    }

    private YamlConfiguration loadBundled(String name) {
        File file = new File(plugin.getDataFolder(), name);
        // Passing false means an existing copy is never overwritten, so server edits survive a
        // restart; the resource is copied only when the file is missing.
        if (!file.exists()) plugin.saveResource(name, false);
        return YamlConfiguration.loadConfiguration(file);
    }

    private void ensureExampleVoucher() {
        File directory = new File(plugin.getDataFolder(), "vouchers");
        // A failed mkdirs only logs a warning; listFiles then returns null and loadVouchers
        // returns early without its summary line.
        if (!directory.exists() && !directory.mkdirs())
            plugin.getLogger().warning("Could not create the vouchers directory.");
        File welcome = new File(directory, "welcome.yml");
        // Because this checks for the file on every load, a deleted welcome.yml is restored at the
        // next load.
        if (!welcome.exists()) plugin.saveResource("vouchers/welcome.yml", false);
    }

    private void loadVouchers() {
        // Clearing both collections first keeps a reload from mixing old and new definitions or
        // errors.
        vouchers.clear();
        validationErrors.clear();
        File directory = new File(plugin.getDataFolder(), "vouchers");
        // The extension test ignores case, so GIFT.YML is read as well as gift.yml.
        File[] files = directory.listFiles((dir, name) -> name.toLowerCase(Locale.ROOT).endsWith(".yml"));
        if (files == null) return;
        // Sorting by name makes the duplicate check deterministic: if a.yml and b.yml both declare
        // id "Gift", a.yml is kept and b.yml is reported.
        Arrays.sort(files, Comparator.comparing(File::getName));
        for (File file : files) {
            try {
                YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
                VoucherDefinition definition = parse(file, yaml);
                String key = definition.id().toLowerCase(Locale.ROOT);
                // The check uses the lower-cased key, so "Gift" and "gift" count as duplicates.
                if (vouchers.containsKey(key)) { error(file, "Duplicate voucher ID '" + definition.id() + "'. IDs must be unique."); continue; }
                vouchers.put(key, definition);
            } catch (IllegalArgumentException exception) {
                error(file, exception.getMessage());
            } catch (RuntimeException exception) {
                error(file, "Unexpected configuration error: " + exception.getMessage());
            }
        }
        validationErrors.forEach(message -> plugin.getLogger().warning(message));
        plugin.getLogger().info("Loaded " + vouchers.size() + " voucher definition(s) with " + validationErrors.size() + " validation error(s).");
    }

    /**
     * Validation runs before anything is built, so an invalid file throws before any settings
     * object exists.
     */
    private VoucherDefinition parse(File file, YamlConfiguration yaml) {
        String id = yaml.getString("id", "").trim();
        // The id is trimmed first, so " starter-kit " passes as "starter-kit"; an empty or
        // 65-character id fails.
        if (!id.matches("[a-zA-Z0-9._-]{1,64}")) throw new IllegalArgumentException("The id must contain 1-64 letters, numbers, dots, underscores, or hyphens.");
        String material = yaml.getString("item.material", "PAPER");
        String itemProvider = yaml.getString("item.custom-item.provider", "NONE");
        // The provider name is compared in upper case but kept in its original spelling in
        // ItemSettings.
        if (!Set.of("NONE", "ITEMSADDER", "ORAXEN", "NEXO").contains(itemProvider.toUpperCase(Locale.ROOT))) throw new IllegalArgumentException("item.custom-item.provider must be NONE, ITEMSADDER, ORAXEN, or NEXO.");
        if (!itemProvider.equalsIgnoreCase("NONE") && yaml.getString("item.custom-item.id", "").isBlank()) throw new IllegalArgumentException("item.custom-item.id is required when a custom-item provider is selected.");
        // Material is only checked for plain items; with a custom provider the material text is
        // stored without a check.
        if (itemProvider.equalsIgnoreCase("NONE")) {
            Material bukkitMaterial = Material.matchMaterial(material);
            if (bukkitMaterial == null || bukkitMaterial.isAir()) throw new IllegalArgumentException("item.material is not a valid non-air material: " + material);
        }
        String rawMode = yaml.getString("reward-selection.mode", "ALL").toUpperCase(Locale.ROOT);
        if (!Set.of("ALL", "INDEPENDENT_CHANCE", "WEIGHTED").contains(rawMode)) throw new IllegalArgumentException("reward-selection.mode must be ALL, INDEPENDENT_CHANCE, or WEIGHTED.");
        String recipeType = yaml.getString("recipe.type", "SHAPED").toUpperCase(Locale.ROOT);
        if (!Set.of("SHAPED", "SHAPELESS").contains(recipeType)) throw new IllegalArgumentException("recipe.type must be SHAPED or SHAPELESS.");
        int maximumStack = yaml.getInt("item.maximum-stack-size", 64);
        // The range is only checked when the key is present, so the default of 64 never triggers
        // the error, and optionalInteger later stores null for it.
        if (yaml.contains("item.maximum-stack-size") && (maximumStack < 1 || maximumStack > 99)) throw new IllegalArgumentException("item.maximum-stack-size must be between 1 and 99.");
        String rarity = yaml.getString("item.rarity", "");
        // A blank rarity means none is set; any other value must name an ItemRarity constant in
        // any letter case.
        if (!rarity.isBlank()) { try { ItemRarity.valueOf(rarity.toUpperCase(Locale.ROOT)); } catch (IllegalArgumentException exception) { throw new IllegalArgumentException("item.rarity must be COMMON, UNCOMMON, RARE, EPIC, or empty."); } }
        for (String flag : yaml.getStringList("item.item-flags")) {
            try { ItemFlag.valueOf(flag.toUpperCase(Locale.ROOT)); }
            catch (IllegalArgumentException exception) { throw new IllegalArgumentException("Unknown item.item-flags value: " + flag); }
        }
        // Recipe shape rules apply only to enabled recipes; a disabled recipe may hold any shape.
        if (yaml.getBoolean("recipe.enabled", false)) {
            if (recipeType.equals("SHAPED")) {
                List<String> shape = yaml.getStringList("recipe.shape");
                // Each row must have 1 to 3 characters, and there must be 1 to 3 rows. Rows must be
                // the same length, as a shaped recipe is rectangular.
                if (shape.isEmpty() || shape.size() > 3 || shape.stream().anyMatch(row -> row.isEmpty() || row.length() > 3 || row.length() != shape.getFirst().length())) throw new IllegalArgumentException("An enabled SHAPED recipe needs 1-3 rows of the same length containing 1-3 characters.");
            } else if (yaml.getMapList("recipe.shapeless-ingredients").isEmpty()) throw new IllegalArgumentException("An enabled SHAPELESS recipe needs at least one shapeless ingredient.");
        }

        ItemSettings item = new ItemSettings(
                material,
                itemProvider,
                yaml.getString("item.custom-item.id", ""),
                yaml.getString("item.name", "&6Voucher"),
                yaml.getStringList("item.lore"),
                yaml.getBoolean("item.glow", false),
                integerMap(yaml.getConfigurationSection("item.enchantments")),
                yaml.getStringList("item.item-flags"),
                optionalInteger(yaml, "item.custom-model-data"),
                yaml.getString("item.item-model", ""),
                rarity,
                optionalInteger(yaml, "item.maximum-stack-size"),
                yaml.getBoolean("item.unbreakable", false),
                yaml.getString("item.player-head.owner", ""),
                yaml.getString("item.player-head.texture-base64", ""));
        // String.valueOf accepts both a YAML number and text, so executions: 3 becomes "3" and
        // parses as 3.
        String executionsText = String.valueOf(yaml.get("reward-selection.executions", "ALL"));
        boolean all = executionsText.equalsIgnoreCase("ALL");
        int executions;
        // ALL maps to Integer.MAX_VALUE and negatives are raised to 0; a decimal such as 2.5 fails
        // parseInt and is reported.
        try { executions = all ? Integer.MAX_VALUE : Math.max(0, Integer.parseInt(executionsText)); }
        catch (NumberFormatException exception) { throw new IllegalArgumentException("reward-selection.executions must be ALL or a whole number."); }

        List<RewardEntry> rewards = new ArrayList<>();
        ConfigurationSection rewardSection = yaml.getConfigurationSection("rewards");
        if (rewardSection != null) {
            // The counter moves on for every reward, because the default argument is always
            // evaluated, so a reward without an order gets its position: the third reward gets 2.
            int autoOrder = 0;
            for (String rewardId : rewardSection.getKeys(false)) {
                String base = "rewards." + rewardId;
                List<String> commands = yaml.getStringList(base + ".commands");
                for (String command : commands) {
                    // Leading spaces and case are ignored, so "  [Console] say hi" passes the
                    // prefix check.
                    String normalised = command.stripLeading().toLowerCase(Locale.ROOT);
                    if (!normalised.startsWith("[console]") && !normalised.startsWith("[player]"))
                        throw new IllegalArgumentException(base + " contains a command without [console] or [player].");
                }
                rewards.add(new RewardEntry(
                        rewardId,
                        yaml.getBoolean(base + ".enabled", true),
                        yaml.getInt(base + ".order", autoOrder++),
                        percent(yaml.getDouble(base + ".chance", 100)),
                        Math.max(0, yaml.getDouble(base + ".weight", 1)),
                        List.copyOf(commands),
                        strings(yaml, base + ".messages", base + ".message"),
                        strings(yaml, base + ".announcements", base + ".announcement"),
                        effects(yaml, base + ".effects")));
            }
        }
        // Ties on order are broken by reward id, so two rewards with order 0 run in alphabetical
        // id order.
        rewards.sort(Comparator.comparingInt(RewardEntry::order).thenComparing(RewardEntry::id));

        // World names are stored in upper case and region names in lower case; negative money,
        // cooldown, use and lifetime values are raised to 0.
        RequirementSettings requirements = new RequirementSettings(
                yaml.getString("requirements.permission", "felvouchers.redeem"),
                upperSet(yaml.getStringList("requirements.allowed-worlds")),
                upperSet(yaml.getStringList("requirements.blocked-worlds")),
                lowerSet(yaml.getStringList("requirements.allowed-regions")),
                lowerSet(yaml.getStringList("requirements.blocked-regions")),
                Math.max(0, yaml.getDouble("requirements.vault.minimum-balance", 0)),
                Math.max(0, yaml.getDouble("requirements.vault.cost", 0)),
                Math.max(0, yaml.getLong("requirements.cooldown-seconds", 0)),
                Math.max(0, yaml.getInt("requirements.maximum-uses-per-player", 0)),
                yaml.getBoolean("requirements.owner-bound", false),
                Math.max(0, yaml.getLong("requirements.expiration.lifetime-seconds", 0)),
                // YAML reads an unquoted date as a Date, whose own text is not ISO-8601.
                parseInstant(yaml.get("requirements.expiration.expires-at") instanceof Date date ? date.toInstant().toString() : yaml.getString("requirements.expiration.expires-at", "")));

        return new VoucherDefinition(
                id,
                file,
                yaml.getBoolean("enabled", true),
                item,
                RewardMode.parse(rawMode),
                executions,
                all,
                yaml.getBoolean("reward-selection.allow-duplicates", false),
                List.copyOf(rewards),
                requirements,
                recipe(yaml),
                yaml.getBoolean("confirmation.enabled", true),
                effects(yaml, "redemption-effects"),
                strings(yaml, "redemption-messages", "redemption-message"),
                strings(yaml, "announcements", "announcement"));
    }

    /**
     * The recipe is built even when disabled, so its settings are always present on the
     * definition.
     */
    private RecipeSettings recipe(YamlConfiguration yaml) {
        Map<Character, RecipeIngredient> shaped = new LinkedHashMap<>();
        ConfigurationSection shapedSection = yaml.getConfigurationSection("recipe.shaped-ingredients");
        if (shapedSection != null) {
            for (String key : shapedSection.getKeys(false)) {
                // Shaped ingredient keys longer or shorter than one character are skipped without
                // an error.
                if (key.length() != 1) continue;
                // If the key's value is not a section, getConfigurationSection gives null and
                // ingredient() falls back to a single AIR.
                shaped.put(key.charAt(0), ingredient(shapedSection.getConfigurationSection(key)));
            }
        }
        List<RecipeIngredient> shapeless = new ArrayList<>();
        // Each list entry is read as a raw map, so missing keys fall back to AIR, NONE, an empty
        // id and an amount of 1.
        for (Map<?, ?> map : yaml.getMapList("recipe.shapeless-ingredients")) {
            shapeless.add(new RecipeIngredient(
                    stringValue(map, "material", "AIR"),
                    stringValue(map, "provider", "NONE"),
                    stringValue(map, "custom-item-id", ""),
                    integer(map.get("amount"), 1)));
        }
        return new RecipeSettings(
                yaml.getBoolean("recipe.enabled", false),
                yaml.getString("recipe.type", "SHAPED").toUpperCase(Locale.ROOT),
                yaml.getStringList("recipe.shape"),
                Map.copyOf(shaped),
                List.copyOf(shapeless),
                Math.max(1, yaml.getInt("recipe.result-amount", 1)),
                yaml.getBoolean("recipe.discover-on-join", true));
    }

    private RecipeIngredient ingredient(ConfigurationSection section) {
        if (section == null) return new RecipeIngredient("AIR", "NONE", "", 1);
        return new RecipeIngredient(
                section.getString("material", "AIR"),
                section.getString("provider", "NONE"),
                section.getString("custom-item-id", ""),
                Math.max(1, section.getInt("amount", 1)));
    }

    /**
     * A missing effects section yields the defaults: no sound or particle, empty texts and title
     * timings of 10, 40 and 10 ticks; volume and pitch are not clamped.
     */
    private EffectSettings effects(YamlConfiguration yaml, String base) {
        return new EffectSettings(
                yaml.getString(base + ".sound.id", "NONE"),
                (float) yaml.getDouble(base + ".sound.volume", 1),
                (float) yaml.getDouble(base + ".sound.pitch", 1),
                yaml.getString(base + ".particle.id", "NONE"),
                Math.max(0, yaml.getInt(base + ".particle.count", 0)),
                Math.max(0, yaml.getDouble(base + ".particle.offset", 0)),
                yaml.getString(base + ".title.text", ""),
                yaml.getString(base + ".title.subtitle", ""),
                Math.max(0, yaml.getInt(base + ".title.fade-in-ticks", 10)),
                Math.max(0, yaml.getInt(base + ".title.stay-ticks", 40)),
                Math.max(0, yaml.getInt(base + ".title.fade-out-ticks", 10)),
                yaml.getString(base + ".action-bar", ""));
    }

    /**
     * The list key wins when it holds a list; otherwise the singular key is read, so message: "Hi"
     * gives ["Hi"] and a blank value gives an empty list.
     */
    private static List<String> strings(YamlConfiguration yaml, String path, String legacyPath) {
        if (yaml.isList(path)) return List.copyOf(yaml.getStringList(path));
        String single = yaml.getString(legacyPath, "");
        return single.isBlank() ? List.of() : List.of(single);
    }

    private static Map<String, Integer> integerMap(ConfigurationSection section) {
        if (section == null) return Map.of();
        Map<String, Integer> result = new LinkedHashMap<>();
        // Levels below 1 are raised, so an enchantment set to 0 is applied at level 1.
        section.getKeys(false).forEach(key -> result.put(key, Math.max(1, section.getInt(key, 1))));
        return Map.copyOf(result);
    }

    private static Integer optionalInteger(YamlConfiguration yaml, String path) {
        // Returning null instead of 0 lets callers tell an absent key from a value that was set.
        return yaml.contains(path) ? yaml.getInt(path) : null;
    }

    private long parseInstant(String value) {
        // A blank value or NONE returns 0 instead of a timestamp.
        if (value == null || value.isBlank() || value.equalsIgnoreCase("NONE")) return 0L;
        // Instant.parse needs a full instant with a trailing offset, so a plain date without a
        // time zone is rejected and reported.
        try { return Instant.parse(value).toEpochMilli(); }
        catch (DateTimeParseException exception) {
            throw new IllegalArgumentException("Invalid ISO-8601 date in requirements.expiration.expires-at: " + value);
        }
    }

    private void error(File file, String message) {
        validationErrors.add(file.getName() + ": " + message);
    }

    private static int integer(Object value, int fallback) {
        // Numbers are truncated and raised to at least 1, so 2.9 gives 2 and 0 gives 1; text is
        // parsed the same way, while null or non-numeric text returns the fallback.
        if (value instanceof Number number) return Math.max(1, number.intValue());
        try { return Math.max(1, Integer.parseInt(String.valueOf(value))); }
        catch (NumberFormatException ignored) { return fallback; }
    }

    private static String stringValue(Map<?, ?> map, String key, String fallback) {
        Object value = map.get(key);
        // Any non-null value, a number included, is turned into its text form.
        return value == null ? fallback : String.valueOf(value);
    }

    private static double percent(double value) {
        return Math.max(0, Math.min(100, value));
    }

    private static Set<String> upperSet(List<String> values) {
        Set<String> result = new HashSet<>();
        values.forEach(value -> result.add(value.toUpperCase(Locale.ROOT)));
        // The result is an immutable copy, and duplicates that differ only in case collapse into
        // one entry.
        return Set.copyOf(result);
    }

    private static Set<String> lowerSet(List<String> values) {
        Set<String> result = new HashSet<>();
        values.forEach(value -> result.add(value.toLowerCase(Locale.ROOT)));
        return Set.copyOf(result);
    }

    public VoucherDefinition voucher(String id) {
        // A null id returns null; any other id is lower-cased so the lookup ignores case.
        return id == null ? null : vouchers.get(id.toLowerCase(Locale.ROOT));
    }

    /**
     * These return copies, so callers cannot change the loaded state.
     */
    public Map<String, VoucherDefinition> vouchers() { return Map.copyOf(vouchers); }
    public List<String> validationErrors() { return List.copyOf(validationErrors); }
    /**
     * These three return null if load() has not run yet.
     */
    public YamlConfiguration main() { return main; }
    public YamlConfiguration messages() { return messages; }
    public YamlConfiguration integrations() { return integrations; }
}

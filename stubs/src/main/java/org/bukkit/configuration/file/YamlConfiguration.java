/* Stand-in for the Paper API's org.bukkit.configuration.file.YamlConfiguration, reading and writing through SnakeYAML. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.MemorySection;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends MemorySection {
    /** Marks a serialized object, as in Bukkit. */
    private static final String TYPE_KEY = "==";

    /**
     * A missing file gives an empty configuration; an unreadable one is reported and also gives
     * an empty one.
     */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            // A non-map root leaves the configuration empty with no report, and comments are
            // dropped; Bukkit logs such a file as invalid and keeps comments by default.
            if (new Yaml().load(reader) instanceof Map<?, ?> values) values.forEach((key, value) -> config.set(String.valueOf(key), read(value)));
        } catch (NoSuchFileException ignored) {
            // As in Bukkit, a missing file is an empty configuration.
        } catch (IOException | RuntimeException exception) {
            System.err.println("Cannot load " + file + ": " + exception);
        }
        return config;
    }

    @SuppressWarnings("unchecked")
    private static Object read(Object value) {
        // Any map with this key becomes an ItemStack whatever class it names, unlike Bukkit, which
        // builds the class named there.
        if (value instanceof Map<?, ?> values && values.containsKey(TYPE_KEY)) return ItemStack.deserialize((Map<String, Object>) values);
        if (value instanceof Map<?, ?> values) {
            Map<Object, Object> result = new LinkedHashMap<>();
            values.forEach((key, entry) -> result.put(key, read(entry)));
            return result;
        }
        return value instanceof List<?> list ? list.stream().map(YamlConfiguration::read).toList() : value;
    }

    private static Object write(Object value) {
        if (value instanceof MemorySection section) {
            Map<String, Object> result = new LinkedHashMap<>();
            section.getKeys(false).forEach(key -> result.put(key, write(section.get(key))));
            return result;
        }
        if (value instanceof ItemStack item) {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put(TYPE_KEY, "org.bukkit.inventory.ItemStack");
            result.putAll(item.serialize());
            return result;
        }
        if (value instanceof Map<?, ?> values) return write(section(values));
        return value instanceof List<?> list ? list.stream().map(YamlConfiguration::write).toList() : value;
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        if (file.getParentFile() != null) Files.createDirectories(file.getParentFile().toPath());
        Files.writeString(file.toPath(), map.isEmpty() ? "" : new Yaml(options).dump(write(this)), StandardCharsets.UTF_8);
    }
}

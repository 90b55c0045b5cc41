/* Stand-in for the Paper API's org.bukkit.configuration.MemorySection: values by dotted path, keys in insertion order. */
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();

    public Object get(String path) { return get(path, null); }

    public Object get(String path, Object def) {
        int dot = path.indexOf('.');
        // An empty path looks up the key "" here, while Bukkit returns the section itself.
        if (dot < 0) return map.getOrDefault(path, def);
        return map.get(path.substring(0, dot)) instanceof MemorySection section ? section.get(path.substring(dot + 1), def) : def;
    }

    /**
     * A null value removes the path; a map becomes a section.
     */
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) map.remove(path);
            else map.put(path, value instanceof Map<?, ?> values ? section(values) : value);
            return;
        }
        String head = path.substring(0, dot);
        if (!(map.get(head) instanceof MemorySection)) {
            if (value == null) return;
            map.put(head, new MemorySection());
        }
        ((MemorySection) map.get(head)).set(path.substring(dot + 1), value);
    }

    protected static MemorySection section(Map<?, ?> values) {
        MemorySection section = new MemorySection();
        values.forEach((key, value) -> section.set(String.valueOf(key), value));
        return section;
    }

    public boolean contains(String path) { return get(path) != null; }
    public boolean isList(String path) { return get(path) instanceof List; }
    /**
     * Ignores deep and lists only the top-level keys, while Bukkit with deep set to true also
     * lists every nested path as a dotted key.
     */
    @Override public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(map.keySet()); }
    @Override public ConfigurationSection getConfigurationSection(String path) { return get(path) instanceof ConfigurationSection section ? section : null; }

    /**
     * Any value's text, as in Bukkit.
     */
    @Override public String getString(String path, String def) { Object value = get(path); return value == null ? def : value.toString(); }
    public int getInt(String path) { return getInt(path, 0); }
    @Override public int getInt(String path, int def) { return get(path) instanceof Number number ? number.intValue() : def; }
    public long getLong(String path, long def) { return get(path) instanceof Number number ? number.longValue() : def; }
    public double getDouble(String path, double def) { return get(path) instanceof Number number ? number.doubleValue() : def; }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean value ? value : def; }
    public List<?> getList(String path, List<?> def) { return get(path) instanceof List<?> list ? list : def; }

    /**
     * Strings, numbers, booleans and characters as text; other entries are skipped.
     */
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) for (Object value : list) {
            if (value instanceof String || value instanceof Number || value instanceof Boolean || value instanceof Character) result.add(String.valueOf(value));
        }
        return result;
    }

    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) for (Object value : list) if (value instanceof Map<?, ?> entry) result.add(entry);
        return result;
    }

    /**
     * Prints the entries of the map, while Bukkit prints the class name, the path and the root
     * instead.
     */
    @Override public String toString() { return map.toString(); }
}

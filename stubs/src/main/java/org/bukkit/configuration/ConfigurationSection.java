/* Stand-in for the Paper API's org.bukkit.configuration.ConfigurationSection: the members FelVouchers calls on a section. */
package org.bukkit.configuration;

import java.util.Set;

public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);
    ConfigurationSection getConfigurationSection(String path);
    String getString(String path, String def);
    int getInt(String path, int def);
}

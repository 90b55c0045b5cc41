/* Stand-in for the Paper API's org.bukkit.plugin.ServicesManager. */
package org.bukkit.plugin;

public interface ServicesManager {
    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}

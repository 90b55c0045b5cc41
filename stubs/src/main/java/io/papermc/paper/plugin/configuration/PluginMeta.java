/* Stand-in for Paper's io.papermc.paper.plugin.configuration.PluginMeta: plugin.yml's name and version. */
package io.papermc.paper.plugin.configuration;

public interface PluginMeta {
    String getName();
    String getVersion();
}

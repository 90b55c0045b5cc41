/* Stand-in for the Paper API's org.bukkit.plugin.java.JavaPlugin: the server hands in what Paper's loader would. */
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginMeta meta;
    private File dataFolder;
    private Logger logger;
    private Map<String, PluginCommand> commands;

    /**
     * Stand-in only: called by the stand-in server before onEnable.
     */
    public final void init(Server server, PluginMeta meta, File dataFolder, Logger logger, Map<String, PluginCommand> commands) {
        this.server = server;
        this.meta = meta;
        this.dataFolder = dataFolder;
        this.logger = logger;
        this.commands = commands;
    }

    public void onEnable() {}
    public void onDisable() {}

    public final Server getServer() { return server; }
    public final PluginMeta getPluginMeta() { return meta; }
    public final File getDataFolder() { return dataFolder; }
    public final Logger getLogger() { return logger; }
    @Override public final String getName() { return meta.getName(); }

    /**
     * Null when plugin.yml does not declare the command.
     */
    public PluginCommand getCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }

    /**
     * Copies a resource of the plug-in's jar into the data folder, as Bukkit does.
     */
    public void saveResource(String resourcePath, boolean replace) {
        // Unlike Bukkit, an empty path is not rejected first and backslashes in it are not turned
        // into slashes.
        File out = new File(dataFolder, resourcePath);
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(resourcePath)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
            if (out.exists() && !replace) {
                logger.warning("Could not save " + out.getName() + " to " + out + " because " + out.getName() + " already exists.");
                return;
            }
            Files.createDirectories(out.getParentFile().toPath());
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException exception) {
            logger.severe("Could not save " + out.getName() + " to " + out + ": " + exception);
        }
    }
}

/* Stand-in for the Paper API's org.bukkit.command.PluginCommand: a plugin.yml command and its handlers. */
package org.bukkit.command;

import java.util.List;

import net.kyori.adventure.text.Component;

public final class PluginCommand extends Command {
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String usage) { super(usage); }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    /**
     * As in Bukkit, a false result sends the usage from plugin.yml.
     */
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (executor == null) return false;
        if (!executor.onCommand(sender, this, label, args)) sender.sendMessage(Component.text(getUsage().replace("<command>", label)));
        return true;
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return completer == null ? List.of() : completer.onTabComplete(sender, this, alias, args);
    }
}

/* Stand-in for the Paper API's org.bukkit.command.Command. */
package org.bukkit.command;

public abstract class Command {
    private final String usage;

    protected Command(String usage) { this.usage = usage; }

    public String getUsage() { return usage; }
}

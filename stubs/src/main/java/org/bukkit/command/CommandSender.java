/* Stand-in for the Paper API's org.bukkit.command.CommandSender: an Adventure audience with permissions. */
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {
    String getName();
    boolean hasPermission(String name);
}

/* Stand-in for the Paper API's org.bukkit.scheduler.BukkitScheduler: tasks on the server's main thread. */
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    BukkitTask runTask(Plugin plugin, Runnable task);
    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);
}

/* Stand-in for the Paper API's org.bukkit.OfflinePlayer. */
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();
    String getName();
    boolean isOnline();
}

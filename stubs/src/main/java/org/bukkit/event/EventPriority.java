/* Stand-in for the Paper API's org.bukkit.event.EventPriority: handlers run from NORMAL to HIGHEST. */
package org.bukkit.event;

public enum EventPriority {
    NORMAL, HIGH, HIGHEST
}

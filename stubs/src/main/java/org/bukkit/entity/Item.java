/* Stand-in for the Paper API's org.bukkit.entity.Item: a dropped item entity. */
package org.bukkit.entity;

import java.util.UUID;

public interface Item {
    void setOwner(UUID owner);
}

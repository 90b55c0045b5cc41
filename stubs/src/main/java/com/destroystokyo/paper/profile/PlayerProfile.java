/* Stand-in for Paper's com.destroystokyo.paper.profile.PlayerProfile. */
package com.destroystokyo.paper.profile;

import java.util.UUID;

import org.bukkit.profile.PlayerTextures;

public interface PlayerProfile {
    UUID getId();
    PlayerTextures getTextures();
}

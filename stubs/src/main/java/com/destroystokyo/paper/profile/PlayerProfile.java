/* Stand-in for Paper's com.destroystokyo.paper.profile.PlayerProfile. */
package com.destroystokyo.paper.profile;

import org.bukkit.profile.PlayerTextures;

public interface PlayerProfile {
    PlayerTextures getTextures();
}

/* Stand-in for the Paper API's org.bukkit.inventory.meta.SkullMeta: a player head's owner or texture. */
package org.bukkit.inventory.meta;

import com.destroystokyo.paper.profile.PlayerProfile;

import org.bukkit.OfflinePlayer;

public interface SkullMeta extends ItemMeta {
    void setPlayerProfile(PlayerProfile profile);
    boolean setOwningPlayer(OfflinePlayer owner);
}

/* Stand-in for the server's players: what reaches them is printed, one line each, naming the player. */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public final class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    private final StandInInventory inventory = new StandInInventory(36, null, null);
    private final Set<NamespacedKey> discovered = new HashSet<>();
    final Set<String> permissions = new HashSet<>();
    boolean sneaking;
    Location location;
    private InventoryView view;

    /**
     * The UUID is the offline-mode one, derived from the name.
     */
    StandInPlayer(StandInServer server, String name) {
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = new Location(server.world("world"), 0.5, 64, 0.5);
    }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public PlayerInventory getInventory() { return inventory; }
    @Override public boolean isSneaking() { return sneaking; }
    @Override public boolean isOnline() { return server.getPlayerExact(name) == this; }
    @Override public World getWorld() { return location.getWorld(); }
    @Override public Location getLocation() { return location.clone(); }

    /**
     * Granted nodes, else plugin.yml's default; the player is not an operator.
     */
    @Override public boolean hasPermission(String node) { return permissions.contains(node) || "true".equals(server.permissionDefaults.get(node)); }

    @Override
    public boolean performCommand(String command) {
        server.print("[dispatch] " + name + ": " + command);
        return server.execute(this, command);
    }

    @Override public void sendMessage(Component message) { server.print("[" + name + "] " + StandInServer.plain(message)); }
    @Override public void sendActionBar(Component message) { server.print("[" + name + " action bar] " + StandInServer.plain(message)); }
    @Override public void showTitle(Title title) { server.print("[" + name + " title] " + StandInServer.plain(title.title()) + " / " + StandInServer.plain(title.subtitle())); }
    @Override public void playSound(Location at, String sound, float volume, float pitch) { server.print("[" + name + " sound] " + sound + " volume " + volume + " pitch " + pitch); }

    @Override
    public void spawnParticle(Particle particle, Location at, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        // Only the particle, count, location and offsetX are printed; offsetY, offsetZ and extra
        // are ignored, and no particle is spawned.
        server.print("[" + name + " particle] " + particle + " x" + count + " at " + at + " offset " + offsetX);
    }

    @Override
    public boolean discoverRecipe(NamespacedKey recipe) {
        if (!server.recipes.containsKey(recipe) || !discovered.add(recipe)) return false;
        server.print("[" + name + "] discovered the recipe " + recipe);
        return true;
    }

    @Override
    public InventoryView openInventory(Inventory menu) {
        StringBuilder line = new StringBuilder("[" + name + " menu] " + StandInServer.plain(((StandInInventory) menu).title) + ":");
        for (int slot = 0; slot < menu.getSize(); slot++) {
            ItemStack item = menu.getItem(slot);
            if (item != null) line.append(" ").append(slot).append("=").append(item.getType()).append(" \"").append(StandInServer.plain(item.getItemMeta().displayName())).append("\"");
        }
        server.print(line.toString());
        view = () -> menu;
        return view;
    }

    @Override public InventoryView getOpenInventory() { return view; }

    @Override
    public void closeInventory() {
        if (view == null) return;
        // No InventoryCloseEvent is called, unlike Bukkit, where closing a player's inventory
        // fires that event to listeners.
        view = null;
        server.print("[" + name + "] closed the menu");
    }
}

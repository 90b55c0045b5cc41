/*
 * Stand-in for the Paper server (not rebuilt): loads one plug-in jar, runs its scheduler at 20 ticks a
 * second, and reads console commands and the verbs that do the players' and the world's part from
 * standard input. Everything that reaches a player or the console is printed, one line each. It also
 * holds the state of the stand-ins for the hooked plug-ins: an economy, cuboid regions and custom items.
 */
package standin;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.Keyed;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.profile.PlayerTextures;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer implements Server, PluginManager, ServicesManager, BukkitScheduler {
    /** The plug-ins FelVouchers hooks; their stand-ins in stubs/ are always enabled. */
    private static final Set<String> HOOKED = Set.of("Vault", "PlaceholderAPI", "WorldGuard", "ItemsAdder", "Oraxen", "Nexo");

    private final Consumer<String> out;
    final Map<String, String> permissionDefaults = new HashMap<>();
    final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<String, World> worlds = new HashMap<>();
    private final List<Registration> listeners = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final Map<UUID, Double> balances = new HashMap<>();
    private final Map<String, ItemStack> customItems = new HashMap<>();
    private final List<ProtectedRegion> regions = new ArrayList<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        @Override public String getName() { return "CONSOLE"; }
        // Every node gives true here, while a real console sender is an operator and still gets
        // false for nodes whose default is false.
        @Override public boolean hasPermission(String name) { return true; }
        @Override public void sendMessage(Component message) { print("[console] " + plain(message)); }
    };
    private final Economy economy = new Economy() {
        @Override public double getBalance(OfflinePlayer player) { return balances.getOrDefault(player.getUniqueId(), 0.0); }

        @Override
        public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
            double balance = getBalance(player);
            if (amount < 0 || amount > balance) return new EconomyResponse(amount, balance, EconomyResponse.ResponseType.FAILURE, "Insufficient funds");
            balances.put(player.getUniqueId(), balance - amount);
            print("[economy] " + player.getName() + " paid " + amount + ", balance " + (balance - amount));
            return new EconomyResponse(amount, balance - amount, EconomyResponse.ResponseType.SUCCESS, null);
        }
    };
    private JavaPlugin plugin;
    private long currentTick;

    private StandInServer(Consumer<String> out) { this.out = out; }

    /**
     * Loads the plug-in whose plugin.yml the loader holds, with plugins/NAME under directory as its
     * data folder, and enables it.
     */
    public static StandInServer start(File directory, ClassLoader loader, Consumer<String> out) throws ReflectiveOperationException, IOException {
        StandInServer server = new StandInServer(out);
        Bukkit.setServer(server);
        Map<?, ?> description;
        try (InputStream in = Objects.requireNonNull(loader.getResourceAsStream("plugin.yml"), "plugin.yml")) { description = new Yaml().load(in); }
        String name = String.valueOf(description.get("name"));
        String version = String.valueOf(description.get("version"));
        JavaPlugin plugin = (JavaPlugin) Class.forName(String.valueOf(description.get("main")), true, loader).getDeclaredConstructor().newInstance();
        if (description.get("commands") instanceof Map<?, ?> declared) declared.forEach((command, settings) -> server.commands.put(
                String.valueOf(command).toLowerCase(Locale.ROOT), new PluginCommand(String.valueOf(((Map<?, ?>) settings).get("usage")))));
        if (description.get("permissions") instanceof Map<?, ?> declared) declared.forEach((node, settings) -> server.permissionDefaults.put(
                String.valueOf(node), settings instanceof Map<?, ?> values ? String.valueOf(values.get("default")) : "op"));
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord record) { out.accept("[" + record.getLevel() + "] [" + name + "] " + record.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        });
        plugin.init(server, new Meta(name, version), new File(directory, "plugins/" + name), logger, server.commands);
        server.plugin = plugin;
        server.print("[INFO] Enabling " + name + " v" + version);
        plugin.onEnable();
        return server;
    }

    public void stop() {
        print("[INFO] Disabling " + plugin.getName());
        plugin.onDisable();
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("Usage: java -jar felvouchers-stubs-1.0.0-server.jar <plug-in jar>");
            System.exit(2);
        }
        URLClassLoader loader = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, StandInServer.class.getClassLoader());
        StandInServer server = start(new File("."), loader, System.out::println);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) lines.add(line);
            } catch (IOException ignored) {
                // End of input stops the server, as "stop" does.
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        // Commands run between ticks on this one thread, as on a real server's main thread.
        long nextTick = System.nanoTime();
        while (true) {
            String line = lines.poll(Math.max(0, nextTick - System.nanoTime()), TimeUnit.NANOSECONDS);
            if (line != null && line.trim().equalsIgnoreCase("stop")) break;
            if (line != null) server.run(line);
            if (System.nanoTime() >= nextTick) {
                server.tick(1);
                nextTick += 50_000_000L;
            }
        }
        server.stop();
        System.exit(0);
    }

    /**
     * One line typed at the console: a verb, or else a console command.
     */
    public void run(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0].toLowerCase(Locale.ROOT)) {
                case "" -> { }
                case "join" -> join(words[1]);
                // The player is only dropped from the online map and a line printed; unlike a real
                // server, no PlayerQuitEvent is called, so quit listeners never run.
                case "quit" -> { players.remove(player(words[1]).getName().toLowerCase(Locale.ROOT)); print(words[1] + " left the game"); }
                case "perm" -> player(words[1]).permissions.add(words[2]);
                case "as" -> execute(player(words[1]), line.trim().split("\\s+", 3)[2]);
                case "sneak" -> print("[" + words[1] + "] sneaking: " + (player(words[1]).sneaking ^= true));
                case "click" -> { for (EquipmentSlot hand : EquipmentSlot.values()) callEvent(new PlayerInteractEvent(player(words[1]), Action.RIGHT_CLICK_AIR, hand)); }
                case "inv" -> inventory(player(words[1]));
                case "gui" -> menuClick(player(words[1]), Integer.parseInt(words[2]));
                case "close" -> player(words[1]).closeInventory();
                case "recipes" -> recipes.values().forEach(recipe -> print("[recipe] " + describe(recipe)));
                case "craft" -> craft(player(words[1]), Objects.requireNonNull(recipes.get(NamespacedKey.fromString(words[2])), "no such recipe"));
                case "tp" -> player(words[1]).location = new Location(world(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5]));
                case "wait" -> tick(Integer.parseInt(words[1]));
                case "money" -> balances.put(getOfflinePlayer(words[1]).getUniqueId(), Double.parseDouble(words[2]));
                case "region" -> regions.add(new ProtectedRegion(words[1], words[2], Arrays.stream(words, 3, 9).mapToDouble(Double::parseDouble).toArray()));
                case "item" -> customItems.put(words[1].toUpperCase(Locale.ROOT) + ":" + words[2], new ItemStack(Objects.requireNonNull(Material.matchMaterial(words[3]), "no such material")));
                case "tab" -> tab(line.stripLeading().substring(3).stripLeading());
                default -> execute(console, line.trim());
            }
        } catch (RuntimeException exception) {
            print("[error] " + exception);
        }
    }

    /**
     * A command as a sender types it: a plug-in command, the vanilla say, or unknown.
     */
    boolean execute(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command != null) return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        if (words[0].equalsIgnoreCase("say")) {
            Component message = Component.text("[" + (sender == console ? "Server" : sender.getName()) + "] " + String.join(" ", Arrays.copyOfRange(words, 1, words.length)));
            players.values().forEach(player -> player.sendMessage(message));
            console.sendMessage(message);
            return true;
        }
        sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
        return false;
    }

    private void tab(String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        print("[tab] " + (command == null ? List.of() : command.tabComplete(console, words[0], Arrays.copyOfRange(words, 1, words.length))));
    }

    private void join(String name) {
        StandInPlayer player = new StandInPlayer(this, name);
        players.put(name.toLowerCase(Locale.ROOT), player);
        print(name + " joined the game");
        callEvent(new PlayerJoinEvent(player));
    }

    private StandInPlayer player(String name) {
        return Objects.requireNonNull(players.get(name.toLowerCase(Locale.ROOT)), () -> name + " is not online");
    }

    private void inventory(StandInPlayer player) {
        ItemStack[] slots = player.getInventory().getStorageContents();
        for (int slot = 0; slot < slots.length; slot++) if (slots[slot] != null) print("[inv " + player.getName() + "] " + slot + ": " + slots[slot]);
    }

    /**
     * A click the plug-in does not cancel takes the item out of the menu.
     */
    private void menuClick(StandInPlayer player, int slot) {
        InventoryView view = Objects.requireNonNull(player.getOpenInventory(), () -> player.getName() + " has no menu open");
        Inventory menu = view.getTopInventory();
        InventoryClickEvent event = new InventoryClickEvent(player, menu, slot, menu.getItem(slot));
        callEvent(event);
        if (event.isCancelled() || menu.getItem(slot) == null) return;
        print("[" + player.getName() + "] took " + menu.getItem(slot) + " from the menu");
        player.getInventory().addItem(menu.getItem(slot));
        menu.setItem(slot, null);
    }

    private void craft(StandInPlayer player, Recipe recipe) {
        CraftItemEvent event = new CraftItemEvent(player, new StandInInventory(10, null, Component.text("Crafting")), recipe.getResult());
        callEvent(event);
        if (event.isCancelled() || event.getCurrentItem() == null) return;
        // No ingredients are checked or taken and no PrepareItemCraftEvent comes first: the
        // recipe's result is granted whenever the CraftItemEvent is left uncancelled and its
        // current item is not null.
        player.getInventory().addItem(event.getCurrentItem());
        print("[" + player.getName() + "] crafted " + event.getCurrentItem());
    }

    private static String describe(Recipe recipe) {
        String ingredients = recipe instanceof ShapedRecipe shaped ? "shaped " + Arrays.toString(shaped.getShape()) + " " + shaped.getChoiceMap()
                : "shapeless " + ((ShapelessRecipe) recipe).getChoiceList();
        return ((Keyed) recipe).getKey() + " " + ingredients + " -> " + recipe.getResult();
    }

    /**
     * Advances the scheduler, running each task that falls due.
     */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            List<Task> due;
            synchronized (this) {
                currentTick++;
                due = tasks.stream().filter(task -> task.due() <= currentTick).toList();
                tasks.removeAll(due);
            }
            due.forEach(task -> task.task().run());
        }
    }

    void print(String line) { out.accept(line); }

    static String plain(Component component) { return component == null ? "" : PlainTextComponentSerializer.plainText().serialize(component); }

    World world(String name) {
        return worlds.computeIfAbsent(name, ignored -> new World() {
            @Override public String getName() { return name; }

            @Override
            public Item dropItemNaturally(Location location, ItemStack item) {
                print("[drop] " + item + " at " + location);
                return owner -> print("[drop] owner " + owner);
            }
        });
    }

    /** Stand-in only: the custom items registered with the item verb, for the provider stand-ins. */
    public ItemStack customItem(String provider, String id) {
        ItemStack item = customItems.get(provider + ":" + id);
        return item == null ? null : item.clone();
    }

    /** Stand-in only: the regions defined with the region verb, for the WorldGuard stand-in. */
    public List<ProtectedRegion> regions() { return regions; }

    public JavaPlugin plugin() { return plugin; }

    @Override public BukkitScheduler getScheduler() { return this; }
    @Override public PluginManager getPluginManager() { return this; }
    @Override public ServicesManager getServicesManager() { return this; }
    @Override public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(players.values()); }
    @Override public Player getPlayerExact(String name) { return players.get(name.toLowerCase(Locale.ROOT)); }
    @Override public OfflinePlayer getOfflinePlayer(String name) { return players.containsKey(name.toLowerCase(Locale.ROOT)) ? player(name) : new StandInPlayer(this, name); }
    @Override public ConsoleCommandSender getConsoleSender() { return console; }
    /**
     * The uuid argument is ignored, so the profile carries only a skin; Paper's createProfile
     * keeps the given UUID as the profile's id.
     */
    @Override public PlayerProfile createProfile(UUID uuid) { return new Profile(); }
    @Override public Inventory createInventory(InventoryHolder owner, int size, Component title) { return new StandInInventory(size, owner, title); }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        print("[dispatch] " + sender.getName() + ": " + commandLine);
        return execute(sender, commandLine);
    }

    /**
     * As in Paper, a second recipe with the same key is refused.
     */
    @Override
    public boolean addRecipe(Recipe recipe) {
        NamespacedKey key = ((Keyed) recipe).getKey();
        if (recipes.containsKey(key)) throw new IllegalStateException("Duplicate recipe ignored with ID " + key);
        recipes.put(key, recipe);
        return true;
    }

    @Override public boolean removeRecipe(NamespacedKey key) { return recipes.remove(key) != null; }

    @Override public boolean isPluginEnabled(String name) { return HOOKED.contains(name) || plugin.getName().equals(name); }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        // Only methods declared on the listener's own class are scanned, so inherited handlers are
        // missed. The owner argument is not checked against the loaded plug-in.
        for (Method method : listener.getClass().getDeclaredMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.getParameterCount() != 1) continue;
            method.setAccessible(true);
            // EventHandler.ignoreCancelled is not kept, so callEvent still invokes such handlers
            // for cancelled events, which Bukkit would skip.
            listeners.add(new Registration(listener, method, handler.priority()));
        }
        listeners.sort(Comparator.comparing(Registration::priority));
    }

    /**
     * Handlers run by priority; one that throws is reported and the rest still run, as in Bukkit.
     */
    @Override
    public void callEvent(Event event) {
        for (Registration registration : List.copyOf(listeners)) {
            if (!registration.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                registration.method().invoke(registration.listener(), event);
            } catch (InvocationTargetException | IllegalAccessException exception) {
                Throwable cause = exception instanceof InvocationTargetException target ? target.getCause() : exception;
                print("[SEVERE] Could not pass " + event.getClass().getSimpleName() + " to " + plugin.getName() + ": " + cause);
                cause.printStackTrace();
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        // The built-in economy is answered for Economy even though no plug-in registered it. Every
        // other service gives null, registered or not, since registrations are never stored.
        return service == Economy.class ? new RegisteredServiceProvider<>((T) economy) : null;
    }

    @Override public BukkitTask runTask(Plugin owner, Runnable task) { return runTaskLater(owner, task, 1); }

    @Override
    public synchronized BukkitTask runTaskLater(Plugin owner, Runnable task, long delay) {
        Task scheduled = new Task(currentTick + Math.max(1, delay), task);
        tasks.add(scheduled);
        return scheduled;
    }

    private record Registration(Listener listener, Method method, EventPriority priority) {}

    private record Task(long due, Runnable task) implements BukkitTask {}

    private record Meta(String getName, String getVersion) implements PluginMeta {}

    private static final class Profile implements PlayerProfile, PlayerTextures {
        private URL skin;

        @Override public PlayerTextures getTextures() { return this; }
        @Override public URL getSkin() { return skin; }
        @Override public void setSkin(URL skinUrl) { this.skin = skinUrl; }
    }
}

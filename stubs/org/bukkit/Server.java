// Stand-in for the Paper server and its API, which no registry here serves: only what BriviTor calls.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.Yaml;

/**
 * The stand-in server: players, worlds, the tick loop, events, commands from plugin.yml and the
 * plug-in's life cycle. Its folder holds the worlds and plugins/NAME/config.yml.
 */
public class Server {
    private final File folder;
    private final PrintStream out;
    private final Logger logger;
    private final Map<UUID, Player> online = new LinkedHashMap<>();
    private final Map<UUID, Player> known = new HashMap<>();
    private final Set<UUID> ops = new HashSet<>();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final List<BossBar> bossBars = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Set<String> defaultPermissions = new HashSet<>();
    private final BukkitScheduler scheduler;
    private final PluginManager pluginManager;
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private JavaPlugin plugin;

    /** The console: it holds every permission. */
    public final CommandSender console = new CommandSender() {
        public void sendMessage(Component message) { print("[console] " + plain(message)); }
        public String getName() { return "CONSOLE"; }
        public boolean isOp() { return true; }
    };

    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        this.logger = createLogger("Server");
        this.scheduler = new BukkitScheduler(logger);
        this.pluginManager = new PluginManager(logger);
        Bukkit.setServer(this);
        createWorld(new WorldCreator("world"));
    }

    /** Plain text of a component, colour codes removed. */
    public static String plain(Component message) {
        return PlainTextComponentSerializer.plainText().serialize(message).replaceAll("§[0-9a-fk-orA-FK-OR]", "");
    }

    public void print(String line) {
        out.println(line);
    }

    public Logger createLogger(String name) {
        Logger log = Logger.getAnonymousLogger();
        log.setUseParentHandlers(false);
        log.addHandler(new Handler() {
            public void publish(LogRecord r) {
                StringWriter trace = new StringWriter();
                if (r.getThrown() != null) r.getThrown().printStackTrace(new PrintWriter(trace));
                String level = r.getLevel() == Level.INFO ? "" : r.getLevel() + ": ";
                print("[" + name + "] " + level + r.getMessage().replaceAll("§.", "") + (r.getThrown() == null ? "" : "\n" + trace));
            }
            public void flush() { }
            public void close() { }
        });
        return log;
    }

    /** Reads plugin.yml from the classpath, creates the main class and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin() throws ReflectiveOperationException, IOException {
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        Map<String, Map<String, Object>> cmds = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        cmds.forEach((label, c) -> commands.put(label, new PluginCommand(label, (String) c.get("usage"), (String) c.get("permission"))));
        Map<String, Map<String, Object>> perms = (Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of());
        perms.forEach((perm, p) -> {
            if (Boolean.TRUE.equals(p.get("default"))) defaultPermissions.add(perm);
        });

        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name));
        try {
            plugin.onEnable();
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Error occurred while enabling " + name, t);
        }
        return plugin;
    }

    public void shutdown() {
        if (plugin != null) plugin.onDisable();
        plugin = null;
    }

    public boolean isDefaultPermission(String permission) {
        return defaultPermissions.contains(permission);
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    public Player join(String name) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        if (online.containsKey(uuid)) return online.get(uuid);
        Player player = new Player(this, name, uuid, getWorlds().get(0).getSpawnLocation());
        player.setOp(ops.contains(uuid));
        online.put(uuid, player);
        known.put(uuid, player);
        PlayerJoinEvent event = pluginManager.callEvent(new PlayerJoinEvent(player, Component.text(name + " joined the game")));
        if (event.joinMessage() != null) broadcast(event.joinMessage());
        return player;
    }

    /** As on Paper, the player is still online and listed while PlayerQuitEvent runs, and leaves the list after it. */
    public void quit(Player player) {
        player.closeInventory();
        PlayerQuitEvent event = pluginManager.callEvent(new PlayerQuitEvent(player, Component.text(player.getName() + " left the game")));
        online.remove(player.getUniqueId());
        player.setOnline(false);
        if (event.quitMessage() != null) broadcast(event.quitMessage());
    }

    public void op(Player player) {
        ops.add(player.getUniqueId());
        player.setOp(true);
    }

    /** One tick: scheduled tasks, potion effects, world borders. */
    public void tick() {
        scheduler.tick();
        for (Player p : getOnlinePlayers()) p.tick();
        for (World w : getWorlds()) w.tick();
    }

    private PluginCommand command(CommandSender sender, String label) {
        PluginCommand cmd = commands.get(label.toLowerCase());
        if (cmd == null || cmd.getPermission() == null || sender.hasPermission(cmd.getPermission())) return cmd;
        return null;
    }

    /** Runs a typed command line such as "/vote duos"; the permission from plugin.yml is checked first. */
    public void dispatch(CommandSender sender, String line) {
        String[] parts = line.trim().replaceFirst("^/", "").split("\\s+");
        PluginCommand cmd = command(sender, parts[0]);
        if (cmd == null) {
            sender.sendMessage(Component.text(commands.containsKey(parts[0].toLowerCase())
                    ? "§cYou do not have permission to use this command." : "Unknown command."));
            return;
        }
        try {
            if (!cmd.getExecutor().onCommand(sender, cmd, parts[0], Arrays.copyOfRange(parts, 1, parts.length))) {
                sender.sendMessage(Component.text(cmd.getUsage()));
            }
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + line + "'", t);
        }
    }

    public List<String> tabComplete(CommandSender sender, String line) {
        // A trailing space leaves an empty last word: completions for the next argument.
        String[] parts = line.stripLeading().replaceFirst("^/", "").split("\\s+", -1);
        PluginCommand cmd = command(sender, parts[0]);
        if (cmd == null || cmd.getTabCompleter() == null) return List.of();
        return cmd.getTabCompleter().onTabComplete(sender, cmd, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    public void broadcast(Component message) {
        // Only online players get the message here; Paper's broadcast also sends it to the
        // console.
        for (Player p : getOnlinePlayers()) p.sendMessage(message);
    }

    public Collection<Player> getOnlinePlayers() {
        // A fresh snapshot list on each call, so callers may change the online set while looping;
        // the server instead returns an unmodifiable live view.
        return new ArrayList<>(online.values());
    }

    public Player getPlayer(UUID uuid) {
        return online.get(uuid);
    }

    /** Exact name first, else the online player whose name starts with it. */
    public Player getPlayer(String name) {
        // When several names share the prefix, this keeps the last one in join order, while
        // Bukkit's server picks the name closest in length to the one given.
        Player prefix = null;
        for (Player p : online.values()) {
            if (p.getName().equalsIgnoreCase(name)) return p;
            if (p.getName().toLowerCase().startsWith(name.toLowerCase())) prefix = p;
        }
        return prefix;
    }

    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        // Gives null for a UUID that never joined; Bukkit's getOfflinePlayer(UUID) always returns
        // a player object, even for unknown IDs.
        return known.get(uuid);
    }

    public BossBar createBossBar(String title, BarColor color, BarStyle style) {
        BossBar bar = new BossBar(title, color, style);
        bossBars.add(bar);
        return bar;
    }

    /** The boss bars a player sees. */
    public List<BossBar> getBossBars(Player player) {
        List<BossBar> seen = new ArrayList<>();
        for (BossBar bar : bossBars) {
            if (bar.isVisible() && bar.getPlayers().contains(player)) seen.add(bar);
        }
        return seen;
    }

    public Inventory createInventory(Player owner, int size, Component title) {
        // The owner argument is ignored, so the inventory has no holder; on the server the owner
        // becomes its holder.
        return new Inventory(size, title);
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    /** Makes a flat world with a folder under the server folder, or returns the loaded one. */
    public World createWorld(WorldCreator creator) {
        World world = worlds.get(creator.name());
        if (world != null) return world;
        File dir = new File(folder, creator.name());
        try {
            Files.createDirectories(dir.toPath());
            Files.writeString(dir.toPath().resolve("level.txt"), "seed: " + creator.seed() + "\n");
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not create world folder " + dir, e);
            return null;
        }
        world = new World(this, creator.name(), dir);
        worlds.put(creator.name(), world);
        return world;
    }

    /** Refuses while players are in the world, as the server does. */
    public boolean unloadWorld(World world, boolean save) {
        // Unlike the server, this lets the main world unload and fires no WorldUnloadEvent.
        if (!world.getPlayers().isEmpty()) return false;
        return worlds.remove(world.getName()) != null;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }
}

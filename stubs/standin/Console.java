// Stand-in for the Paper server's console, which no registry here serves: it loads the plug-in as
// the server does and turns typed lines into what players do.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;

/**
 * Unlike the Paper console, which only runs server commands, this one also has players join, quit,
 * move, fight, click and trigger events from typed lines, and ticks pass when the tick verb is
 * typed rather than twenty times a second on their own.
 */
public class Console {
    private static final String HELP = "verbs: join NAME | quit NAME | op NAME | NAME /COMMAND ARGS | console /COMMAND ARGS"
            + " | tab NAME /COMMAND ARGS | tick [N] | tp NAME X Y Z [YAW PITCH] | block X Y Z MATERIAL | use NAME [SLOT]"
            + " | click NAME SLOT | interact NAME | hit A B [DAMAGE] [crit] | shoot A B [DAMAGE] | damage NAME CAUSE [AMOUNT]"
            + " | break|place|drop|bed|portal|hunger NAME | show NAME | stop";

    private final Server server;

    public Console(Server server) {
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("server"), System.out);
        server.loadPlugin();
        Console console = new Console(server);
        server.print("* " + HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && console.execute(line)) {
            // Each line runs in turn.
        }
        server.shutdown();
    }

    /** Runs one line; false once it was "stop". */
    public boolean execute(String line) {
        String[] w = line.trim().split("\\s+");
        if (w[0].isEmpty() || w[0].startsWith("#")) return true;
        try {
            switch (w[0]) {
                case "stop" -> {
                    return false;
                }
                case "join" -> server.join(w[1]);
                case "quit" -> server.quit(player(w[1]));
                case "op" -> server.op(player(w[1]));
                case "console" -> server.dispatch(server.console, rest(line, 1));
                case "tab" -> server.print("* tab: " + String.join(", ", server.tabComplete(player(w[1]), rest(line, 2))));
                case "tick" -> {
                    int n = w.length > 1 ? Integer.parseInt(w[1]) : 1;
                    for (int i = 0; i < n; i++) server.tick();
                }
                case "tp" -> {
                    Player p = player(w[1]);
                    p.teleport(new Location(p.getWorld(), num(w[2]), num(w[3]), num(w[4]),
                            w.length > 6 ? (float) num(w[5]) : 0, w.length > 6 ? (float) num(w[6]) : 0));
                }
                case "block" -> arena().getBlockAt((int) num(w[1]), (int) num(w[2]), (int) num(w[3]))
                        .setType(Material.valueOf(w[4].toUpperCase()));
                case "use" -> {
                    Player p = player(w[1]);
                    if (w.length > 2) p.getInventory().setHeldItemSlot(Integer.parseInt(w[2]));
                    ItemStack held = p.getInventory().getItem(p.getInventory().getHeldItemSlot());
                    report("use by " + p.getName(), new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, held));
                }
                case "click" -> click(player(w[1]), Integer.parseInt(w[2]));
                case "interact" -> interact(player(w[1]));
                case "hit" -> hit(player(w[1]), player(w[2]), w.length > 3 ? num(w[3]) : 1, line.endsWith(" crit"));
                case "shoot" -> {
                    Player a = player(w[1]), b = player(w[2]);
                    Arrow arrow = new Arrow(a.getEyeLocation(), a);
                    damaged(b, b.hurt(new EntityDamageByEntityEvent(arrow, b, EntityDamageEvent.DamageCause.PROJECTILE,
                            w.length > 3 ? num(w[3]) : 1)));
                }
                case "damage" -> {
                    Player p = player(w[1]);
                    EntityDamageEvent.DamageCause cause = EntityDamageEvent.DamageCause.valueOf(w[2].toUpperCase());
                    damaged(p, p.hurt(new EntityDamageEvent(p, cause, w.length > 3 ? num(w[3]) : 1)));
                }
                case "break" -> report("break by " + w[1], new BlockBreakEvent(player(w[1])));
                case "place" -> report("place by " + w[1], new BlockPlaceEvent(player(w[1])));
                case "drop" -> report("drop by " + w[1], new PlayerDropItemEvent(player(w[1])));
                case "bed" -> report("bed by " + w[1], new PlayerBedEnterEvent(player(w[1])));
                case "portal" -> report("portal by " + w[1], new PlayerPortalEvent(player(w[1])));
                case "hunger" -> {
                    Player p = player(w[1]);
                    if (report("hunger of " + p.getName(), new FoodLevelChangeEvent(p, p.getFoodLevel() - 1))) {
                        p.setFoodLevel(p.getFoodLevel() - 1);
                    }
                }
                case "show" -> show(player(w[1]));
                default -> {
                    if (w.length > 1 && w[1].startsWith("/")) server.dispatch(player(w[0]), rest(line, 1));
                    else server.print("* " + HELP);
                }
            }
        } catch (RuntimeException e) {
            server.print("* cannot do that: " + e.getMessage());
        }
        return true;
    }

    private static String rest(String line, int words) {
        return line.stripLeading().split("\\s+", words + 1)[words];
    }

    private static double num(String s) {
        return Double.parseDouble(s);
    }

    private Player player(String name) {
        Player p = server.getPlayer(name);
        if (p == null || !p.getName().equalsIgnoreCase(name)) throw new IllegalArgumentException("no player online named " + name);
        return p;
    }

    private World arena() {
        List<World> worlds = server.getWorlds();
        return worlds.get(worlds.size() - 1);
    }

    /** Fires the event and says whether the server let it happen. */
    private boolean report(String what, Event event) {
        server.getPluginManager().callEvent(event);
        server.print("* " + what + ": " + (event.isCancelled() ? "cancelled" : "allowed"));
        return !event.isCancelled();
    }

    private void damaged(Player victim, boolean applied) {
        server.print("* damage to " + victim.getName() + ": " + (applied ? "health " + victim.getHealth() : "cancelled"));
    }

    private void hit(Player a, Player b, double damage, boolean crit) {
        if (crit) {
            a.setFallDistance(1);
            a.setOnGround(false);
        }
        damaged(b, b.hurt(new EntityDamageByEntityEvent(a, b, EntityDamageEvent.DamageCause.ENTITY_ATTACK, damage)));
        a.setFallDistance(0);
        a.setOnGround(true);
    }

    private void click(Player p, int slot) {
        if (p.getOpenInventory() == null) {
            server.print("* " + p.getName() + " has no window open");
            return;
        }
        InventoryClickEvent event = new InventoryClickEvent(p, p.getOpenInventory(), slot);
        if (report("click by " + p.getName(), event)) p.getOpenInventory().getTopInventory().setItem(slot, null);
    }

    private void interact(Player p) {
        ArmorStand nearest = null;
        for (Entity e : p.getWorld().getEntities()) {
            if (e instanceof ArmorStand s && (nearest == null
                    || s.getLocation().distance(p.getLocation()) < nearest.getLocation().distance(p.getLocation()))) {
                nearest = s;
            }
        }
        if (nearest == null) server.print("* no armour stand near " + p.getName());
        else report("interact by " + p.getName(), new PlayerInteractAtEntityEvent(p, nearest));
    }

    private void show(Player p) {
        Location l = p.getLocation();
        server.print(String.format(Locale.US, "* %s: %s (%.1f, %.1f, %.1f) %s health %.1f food %d velocity %s%s",
                p.getName(), l.getWorld().getName(), l.getX(), l.getY(), l.getZ(), p.getGameMode(), p.getHealth(),
                p.getFoodLevel(), p.getVelocity(), p.getCompassTarget() == null ? "" : " compass " + p.getCompassTarget()));
        PlayerInventory inv = p.getInventory();
        List<String> items = slots(inv);
        for (ItemStack armor : inv.getArmorContents()) {
            if (armor != null) items.add("worn: " + armor);
        }
        server.print("*   inventory: " + (items.isEmpty() ? "empty" : String.join("; ", items)));
        List<String> effects = new ArrayList<>();
        for (PotionEffect e : p.getActivePotionEffects()) effects.add(e.toString());
        server.print("*   effects: " + (effects.isEmpty() ? "none" : String.join(", ", effects)));
        Objective sidebar = p.getScoreboard().getObjective(DisplaySlot.SIDEBAR);
        if (sidebar != null) {
            server.print("*   sidebar: " + Server.plain(sidebar.displayName()) + " | "
                    + String.join(" | ", sidebar.getLines()).replaceAll("§.", ""));
        }
        for (BossBar bar : server.getBossBars(p)) {
            server.print(String.format(Locale.US, "*   boss bar: %s [%s %.0f%%]", bar.getTitle().replaceAll("§.", ""),
                    bar.getColor(), bar.getProgress() * 100));
        }
        if (p.getOpenInventory() != null) {
            server.print("*   window " + Server.plain(p.getOpenInventory().title()) + ": "
                    + String.join("; ", slots(p.getOpenInventory().getTopInventory())));
        }
    }

    /** "slot: item" for each filled slot. */
    private static List<String> slots(Inventory inventory) {
        List<String> filled = new ArrayList<>();
        for (int i = 0; i < inventory.getSize(); i++) {
            if (inventory.getItem(i) != null) filled.add(i + ": " + inventory.getItem(i));
        }
        return filled;
    }
}

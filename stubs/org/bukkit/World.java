// Stand-in for the Paper server and its API, which no registry here serves: only what BriviTor calls.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.util.Vector;

/**
 * Plain flat terrain (bedrock at -64, dirt, grass at -61) under the blocks that were set, which
 * are stored.
 */
public class World {
    public enum Environment { NORMAL }

    public static final int MIN_Y = -64, MAX_Y = 319;

    private final Server server;
    private final String name;
    private final File folder;
    private final Map<Long, Material> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<String, Object> gameRules = new HashMap<>();
    private final WorldBorder border = new WorldBorder(this);
    private boolean pvp = true;
    private Difficulty difficulty = Difficulty.NORMAL;

    public World(Server server, String name, File folder) {
        this.server = server;
        this.name = name;
        this.folder = folder;
    }

    public String getName() { return name; }
    public File getWorldFolder() { return folder; }
    public WorldBorder getWorldBorder() { return border; }
    public boolean getPVP() { return pvp; }
    public void setPVP(boolean pvp) { this.pvp = pvp; }
    public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }
    /**
     * Time is ignored here, as are storm and thunder below, whereas the server changes them.
     */
    public void setTime(long time) { }
    public void setStorm(boolean storm) { }
    public void setThundering(boolean thundering) { }

    public <T> boolean setGameRule(GameRule<T> rule, T value) {
        gameRules.put(rule.getName(), value);
        return true;
    }

    public Object getGameRuleValue(GameRule<?> rule) {
        return gameRules.get(rule.getName());
    }

    private static long key(int x, int y, int z) {
        return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
    }

    public Material getTypeAt(int x, int y, int z) {
        Material set = blocks.get(key(x, y, z));
        if (set != null) return set;
        if (y == MIN_Y) return Material.BEDROCK;
        if (y == MIN_Y + 1 || y == MIN_Y + 2) return Material.DIRT;
        return y == MIN_Y + 3 ? Material.GRASS_BLOCK : Material.AIR;
    }

    public void setTypeAt(int x, int y, int z, Material type) {
        blocks.put(key(x, y, z), type);
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public int getHighestBlockYAt(int x, int z) {
        for (int y = MAX_Y; y > MIN_Y; y--) {
            if (getTypeAt(x, y, z) != Material.AIR) return y;
        }
        return MIN_Y;
    }

    public Location getSpawnLocation() {
        return new Location(this, 0, getHighestBlockYAt(0, 0) + 1, 0);
    }

    public List<Player> getPlayers() {
        List<Player> result = new ArrayList<>();
        for (Player p : server.getOnlinePlayers()) {
            if (p.getWorld() == this) result.add(p);
        }
        return result;
    }

    /** Spawned entities and the players in this world. */
    public List<Entity> getEntities() {
        List<Entity> result = new ArrayList<>(entities);
        result.addAll(getPlayers());
        return result;
    }

    public void despawn(Entity entity) {
        entities.remove(entity);
    }

    /**
     * Always builds an ArmorStand whatever class is asked for, so a type that ArmorStand cannot be
     * cast to throws ClassCastException, where the server spawns the requested kind.
     */
    public <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> function) {
        T entity = type.cast(new ArmorStand(location));
        function.accept(entity);
        entities.add(entity);
        return entity;
    }

    /** The projectile lands on the next tick where the ray meets ground, then fires ProjectileHitEvent. */
    public void launch(Projectile projectile, Vector direction) {
        entities.add(projectile);
        server.getScheduler().runTaskLater(null, () -> {
            Location at = projectile.getLocation();
            Vector step = direction.normalize().multiply(0.25);
            for (int i = 0; i < 400; i++) {
                at.add(step.getX(), step.getY(), step.getZ());
                if (at.getBlockY() <= MIN_Y || (at.getBlock().getType() != Material.AIR && !at.getBlock().isLiquid())) {
                    projectile.teleport(at);
                    server.getPluginManager().callEvent(new ProjectileHitEvent(projectile));
                    break;
                }
            }
            projectile.remove();
        }, 1);
    }

    /** Hurts players within twice the power, less with distance; blocks are left as they are. */
    public boolean createExplosion(Location location, float power, boolean setFire, boolean breakBlocks) {
        // setFire is ignored and only players are hurt, each at full exposure with no shielding by
        // blocks or armour; power 4 at distance 4 gives impact 0.5 and 0.375 × 7 × 8 + 1 = 22.
        for (Player p : getPlayers()) {
            double distance = p.getLocation().distance(location);
            if (distance > 2 * power) continue;
            double impact = 1 - distance / (2 * power);
            double damage = (impact * impact + impact) / 2 * 7 * (2 * power) + 1;
            p.hurt(new EntityDamageEvent(p, EntityDamageEvent.DamageCause.BLOCK_EXPLOSION, damage));
        }
        return true;
    }

    /**
     * Lightning, particles and sounds do nothing here; the server shows or plays them.
     */
    public void strikeLightningEffect(Location location) {
    }

    public void spawnParticle(Particle particle, Location location, int count) {
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    public void tick() {
        border.tick();
    }
}

// Stand-in for the Paper server and its API, which no registry here serves: only what BriviTor calls.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.util.Vector;

public class Player extends LivingEntity implements CommandSender, OfflinePlayer {
    private final Server server;
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    /** Chat and titles this player was sent, colour codes removed. */
    private final List<String> received = new ArrayList<>();
    private GameMode gameMode = GameMode.SURVIVAL;
    private int foodLevel = 20;
    private int fireTicks;
    private boolean op, online = true, dead, onGround = true;
    private float fallDistance;
    private Vector velocity = new Vector(0, 0, 0);
    private Location compassTarget;
    private Scoreboard scoreboard;
    private InventoryView openView;
    private Player killer;

    public Player(Server server, String name, UUID uuid, Location location) {
        super(uuid, location);
        this.server = server;
        this.name = name;
        this.scoreboard = server.getScoreboardManager().getMainScoreboard();
    }

    @Override
    public String getName() { return name; }
    @Override
    public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    public boolean isDead() { return dead; }
    public List<String> getReceived() { return received; }

    @Override
    public void sendMessage(Component message) {
        for (String line : Server.plain(message).split("\n", -1)) receive(line);
    }

    public void showTitle(Title title) {
        receive("title: " + Server.plain(title.title()) + " | " + Server.plain(title.subtitle()));
    }

    private void receive(String line) {
        received.add(line);
        server.print("[" + name + "] " + line);
    }

    /**
     * Plays nothing and records nothing here.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode mode) { gameMode = mode; }
    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int level) { foodLevel = level; }
    public void setFireTicks(int ticks) { fireTicks = ticks; }
    public PlayerInventory getInventory() { return inventory; }
    public Player getKiller() { return killer; }
    public Vector getVelocity() { return velocity; }
    public void setVelocity(Vector velocity) { this.velocity = velocity; }
    public Location getCompassTarget() { return compassTarget; }
    public void setCompassTarget(Location target) { compassTarget = target.clone(); }
    public Scoreboard getScoreboard() { return scoreboard; }
    public void setScoreboard(Scoreboard scoreboard) { this.scoreboard = scoreboard; }
    public float getFallDistance() { return fallDistance; }
    public void setFallDistance(float distance) { fallDistance = distance; }
    public boolean isOnGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    /**
     * Climbing and riding are always false here, whatever the player's position.
     */
    public boolean isClimbing() { return false; }
    public boolean isInsideVehicle() { return false; }

    public boolean isInWater() {
        return location.getBlock().getType() == Material.WATER;
    }

    public Location getEyeLocation() {
        return getLocation().add(0, 1.62, 0);
    }

    /**
     * Any attribute gives a fresh instance worth 20 here, not the player's current value.
     */
    public AttributeInstance getAttribute(Attribute attribute) {
        return new AttributeInstance(20);
    }

    public InventoryView openInventory(Inventory inventory) {
        openView = new InventoryView(inventory);
        return openView;
    }

    public InventoryView getOpenInventory() {
        return openView;
    }

    public void closeInventory() {
        openView = null;
    }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    public boolean hasPotionEffect(PotionEffectType type) {
        return effects.containsKey(type);
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        return new ArrayList<>(effects.values());
    }

    /** One server tick: effects run down and expire. */
    public void tick() {
        effects.replaceAll((type, e) -> new PotionEffect(type, e.getDuration() - 1, e.getAmplifier()));
        effects.values().removeIf(e -> e.getDuration() <= 0);
    }

    /**
     * Always launches a Snowball from the eyes whatever class is asked for, so a type that
     * Snowball cannot be cast to throws ClassCastException after the flight is already scheduled,
     * where the server launches the requested kind.
     */
    public <T extends Projectile> T launchProjectile(Class<? extends T> type) {
        Snowball snowball = new Snowball(getEyeLocation(), this);
        getWorld().launch(snowball, location.getDirection());
        return type.cast(snowball);
    }

    public void damage(double amount, Entity source) {
        hurt(new EntityDamageByEntityEvent(source, this, EntityDamageEvent.DamageCause.ENTITY_ATTACK, amount));
    }

    /**
     * Fires the damage event and applies it unless a handler cancelled it. The player who dealt it,
     * directly or by a projectile, becomes the killer should the player die.
     */
    public boolean hurt(EntityDamageEvent event) {
        if (dead || gameMode == GameMode.SPECTATOR || gameMode == GameMode.CREATIVE) return false;
        Player previousKiller = killer;
        if (event instanceof EntityDamageByEntityEvent byEntity) {
            Entity damager = byEntity.getDamager();
            if (damager instanceof Projectile p) damager = p.getShooter();
            if (damager instanceof Player p && !p.equals(this)) {
                if (!getWorld().getPVP()) return false; // the world's PvP setting blocks it before any event
                killer = p;
            }
        }
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            killer = previousKiller;
            return false;
        }
        // Damage comes off health in full here; armour, resistance and absorption, which the
        // server counts, are not applied.
        if (!dead) setHealth(Math.max(0, health - event.getDamage()));
        return true;
    }

    /**
     * Health 0 kills at once: the death event (drops are the inventory), the inventory and effects
     * cleared, and a respawn on the next tick.
     */
    @Override
    public void setHealth(double health) {
        super.setHealth(health);
        if (health > 0 || dead) return;
        dead = true;
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack item : inventory.getContents()) if (item != null) drops.add(item);
        for (ItemStack item : inventory.getArmorContents()) if (item != null) drops.add(item);
        PlayerDeathEvent death = server.getPluginManager().callEvent(
                new PlayerDeathEvent(this, drops, Component.text(name + " died")));
        if (death.deathMessage() != null) server.broadcast(death.deathMessage());
        if (!drops.isEmpty()) server.print("* " + name + " dropped " + drops);
        inventory.clear();
        effects.clear();
        fireTicks = 0;
        // Respawn happens by itself one tick later here, whereas on the server a dead player
        // normally stays dead until the client asks to respawn.
        server.getScheduler().runTaskLater(null, this::respawn, 1);
    }

    private void respawn() {
        if (!online) return;
        PlayerRespawnEvent event = server.getPluginManager().callEvent(
                new PlayerRespawnEvent(this, server.getWorlds().get(0).getSpawnLocation()));
        teleport(event.getRespawnLocation());
        dead = false;
        health = 20;
        foodLevel = 20;
        killer = null;
        fallDistance = 0;
    }
}

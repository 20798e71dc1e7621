package com.brivitor;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.Difficulty;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.WorldCreator;
import org.bukkit.WorldType;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Manages the arena world - creation, deletion, and spawn management.
 */
public class WorldManager {

    private final BriviTorPlugin plugin;
    /**
     * Null until the arena is created and again after it is deleted. The spawn getters then fall
     * back to the lobby spawn.
     */
    private World arenaWorld;
    private Location lobbySpawn;
    /**
     * Keeps the shrink from starting twice in one game. Reset by startBorderShrink.
     */
    private boolean borderShrinkStarted = false;
    /**
     * The NAKED shrink scheduled for the current arena. Cancelled when that arena is deleted.
     */
    private BukkitTask borderShrinkTask;

    public WorldManager(BriviTorPlugin plugin) {
        this.plugin = plugin;
        loadLobbySpawn();
    }

    /**
     * Loads the lobby spawn location from config
     */
    private void loadLobbySpawn() {
        String worldName = plugin.getConfig().getString("lobby.world", "world");
        double x = plugin.getConfig().getDouble("lobby.x", 0.5);
        double y = plugin.getConfig().getDouble("lobby.y", 100);
        double z = plugin.getConfig().getDouble("lobby.z", 0.5);
        
        World world = Bukkit.getWorld(worldName);
        if (world == null) {
            // Falls back to the first loaded world when the configured world is not loaded.
            world = Bukkit.getWorlds().get(0);
        }
        
        lobbySpawn = new Location(world, x, y, z);
        
        // Ensure lobby world uses daytime setting
        lockWorldToDaytime(world);
    }

    /**
     * Creates the arena world as a normal overworld, or reuses it if already loaded.
     */
    public World createArenaWorld() {
        String worldName = plugin.getConfig().getString("arena.world-name", "brivitor_arena");
        
        // Return existing world if it exists (hot reload protection)
        arenaWorld = Bukkit.getWorld(worldName);
        // A world that is already loaded keeps its terrain, but the rules and border are still
        // applied again from the current config.
        if (arenaWorld != null) {
            configureArenaWorld(arenaWorld);
            return arenaWorld;
        }
        
        // Create a new world
        WorldCreator creator = new WorldCreator(worldName);
        creator.environment(World.Environment.NORMAL);
        creator.type(WorldType.NORMAL);
        // Only newly created worlds get a time-based seed; a reused world keeps its own seed.
        creator.seed(System.currentTimeMillis()); // Unique seed each game
        
        arenaWorld = Bukkit.createWorld(creator);
        
        // createWorld may return null, and callers must handle that.
        if (arenaWorld != null) {
            configureArenaWorld(arenaWorld);
        }
        
        return arenaWorld;
    }

    /**
     * Applies difficulty, game rules and the world border to the arena world.
     */
    private void configureArenaWorld(World world) {
        // Set difficulty and game rules
        world.setDifficulty(Difficulty.NORMAL); // Mobs can deal damage!
        world.setPVP(true);
        lockWorldToDaytime(world);
        world.setGameRule(GameRule.DO_WEATHER_CYCLE, false);
        world.setGameRule(GameRule.DO_MOB_SPAWNING, false); // No random mob spawning
        world.setGameRule(GameRule.DO_FIRE_TICK, false); // No fire spread
        world.setGameRule(GameRule.MOB_GRIEFING, false);
        world.setGameRule(GameRule.KEEP_INVENTORY, false); // Players drop items on death
        world.setGameRule(GameRule.ANNOUNCE_ADVANCEMENTS, false);
        
        // Enable auto-respawn
        world.setGameRule(GameRule.DO_IMMEDIATE_RESPAWN, true);
        world.setGameRule(GameRule.SHOW_DEATH_MESSAGES, false);
        world.setGameRule(GameRule.SPECTATORS_GENERATE_CHUNKS, false);
        world.setStorm(false);
        world.setThundering(false);
        
        // Set up the world border
        int borderSize = plugin.getConfig().getInt("arena.border-size", 100);
        WorldBorder border = world.getWorldBorder();
        
        // Get the actual spawn location for border centering
        Location spawnLoc = world.getSpawnLocation();
        // The border is centred on spawn, the same centre that scattered spawns circle around.
        border.setCenter(spawnLoc);
        border.setSize(borderSize);
        
        // Set border damage (only outside the border)
        border.setDamageAmount(2.0);
        // Damage applies only once a player is more than 3 blocks past the edge.
        border.setDamageBuffer(3.0); // 3 blocks grace before damage
        
        // Add warning near border
        border.setWarningDistance(10);
        border.setWarningTime(5);
    }

    /**
     * Resets the shrink state and schedules the border shrink for the current game.
     */
    public void startBorderShrink() {
        // Reset before the early returns, so a new game can shrink again even when this game does
        // not schedule a shrink.
        borderShrinkStarted = false;
        if (arenaWorld == null) return;
        
        boolean enabled = plugin.getConfig().getBoolean("arena.border-shrink-enabled", true);
        if (!enabled) return;
        
        GameMode mode = plugin.getGameManager().getCurrentMode();
        
        // Only schedule the shrink for NAKED mode.
        if (mode == GameMode.NAKED) {
            int target = plugin.getConfig().getInt("arena.border-shrink-target", 20);
            // With a 720 s delay the task runs 14400 ticks (12 minutes) in, then shrinks over 300
            // s.
            int time = 300;
            
            // Start shrinking after 12 minutes
            int delay = 720;
            
            // If a manual trigger has already started the shrink, the flag turns this task into a
            // no-op.
            borderShrinkTask = Bukkit.getScheduler().runTaskLater(plugin, () -> {
                triggerBorderShrinkDirect(target, time);
            }, delay * 20L);
        }
    }

    /**
     * Starts the border shrink right away, if it hasn't started yet.
     */
    public void triggerBorderShrink() {
        if (borderShrinkStarted || arenaWorld == null) return;
        
        boolean enabled = plugin.getConfig().getBoolean("arena.border-shrink-enabled", true);
        if (!enabled) return;
        
        int target = plugin.getConfig().getInt("arena.border-shrink-target", 20);
        // A manual trigger shrinks faster than the scheduled one: 120 s instead of 300 s.
        int time = 120; // 2 minutes
        
        triggerBorderShrinkDirect(target, time);
    }

    private void triggerBorderShrinkDirect(int target, int time) {
        if (borderShrinkStarted || arenaWorld == null) return;
        // Set before shrinking so that repeat triggers are ignored until the next game.
        borderShrinkStarted = true;

        WorldBorder border = arenaWorld.getWorldBorder();
        // The border shrinks gradually, for example from 100 to 20 over 120 s, about 0.67 blocks
        // per second.
        border.setSize(target, time);
        
        // Broadcast to all players in the arena
        for (Player p : arenaWorld.getPlayers()) {
            p.sendMessage("§c§l⚠ §eThe world border is now shrinking!");
        }
    }

    /**
     * Regenerates the arena world
     */
    public World regenerateArena() {
        // Delete existing world
        deleteArenaWorld();
        
        // Create fresh world
        return createArenaWorld();
    }

    /**
     * Deletes the arena world
     */
    public void deleteArenaWorld() {
        String worldName = plugin.getConfig().getString("arena.world-name", "brivitor_arena");
        // Looked up by name rather than through the field, so a loaded world left over from an
        // earlier run is removed too.
        World world = Bukkit.getWorld(worldName);
        
        if (world == null) return;
        if (borderShrinkTask != null) borderShrinkTask.cancel();
        
        // Kick all players out to lobby
        for (Player player : world.getPlayers()) {
            // Bukkit will not unload a world that still has players in it. Passing false discards
            // unsaved changes.
            player.teleport(lobbySpawn);
        }
        
        // Unload the world; a world the server keeps loaded keeps its folder and the field
        if (!Bukkit.unloadWorld(world, false)) return;
        
        // Delete world folder
        File worldFolder = world.getWorldFolder();
        // Delete failures are ignored, and the folder may be only partly removed.
        deleteDirectory(worldFolder);
        
        arenaWorld = null;
    }

    /**
     * Recursively deletes a directory
     */
    private void deleteDirectory(File dir) {
        if (dir == null || !dir.exists()) return;
        
        // listFiles returns null on an I/O error; the contents are then skipped.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    file.delete();
                }
            }
        }
        // Runs after the contents are gone, because File.delete fails on a non-empty directory.
        dir.delete();
    }

    /**
     * Gets the arena spawn location at world center, on the actual ground surface
     */
    public Location getArenaSpawnLocation() {
        if (arenaWorld == null) return lobbySpawn;
        
        // Get center of the world
        Location center = arenaWorld.getSpawnLocation();
        
        // Find highest block at center
        int highestY = arenaWorld.getHighestBlockYAt(center.getBlockX(), center.getBlockZ());
        
        // The +1 places the player on top of the highest block, and the 0.5 offsets centre them in
        // the block.
        return new Location(
            arenaWorld,
            center.getBlockX() + 0.5,
            highestY + 1,
            center.getBlockZ() + 0.5
        );
    }

    /**
     * Gets a scattered spawn location based on index, on the actual ground surface
     */
    public Location getScatteredSpawn(int index, int totalPlayers) {
        if (arenaWorld == null) return lobbySpawn;
        
        Location center = arenaWorld.getSpawnLocation();
        int borderSize = plugin.getConfig().getInt("arena.border-size", 100);
        // For example, a border size of 100 gives a radius of 25, well inside the border's
        // half-width of 50.
        int radius = borderSize / 4; // Spawn within 1/4 of the border
        
        // Calculate position on a circle
        double angle = (2 * Math.PI * index) / totalPlayers;
        int targetX = center.getBlockX() + (int) (radius * Math.cos(angle));
        int targetZ = center.getBlockZ() + (int) (radius * Math.sin(angle));
        
        // Safer spawning: spiral out to avoid water, kelp and seagrass
        Location safeLoc = findSafeSpawnNear(targetX, targetZ);
        // With no suitable spot nearby, the unchecked target column is used anyway.
        if (safeLoc != null) {
            return safeLoc;
        }
        
        // Fallback if no safe spot found nearby
        int y = arenaWorld.getHighestBlockYAt(targetX, targetZ);
        return new Location(arenaWorld, targetX + 0.5, y + 1, targetZ + 0.5);
    }
    
    /**
     * Spirals out to find a ground block that isn't liquid, kelp or seagrass.
     */
    private Location findSafeSpawnNear(int startX, int startZ) {
        // Checks square rings for r = 0 to 14, which is up to 29×29 = 841 columns.
        int maxRadius = 15;
        
        for (int r = 0; r < maxRadius; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Only evaluate the outer ring of the current radius
                    if (Math.abs(dx) != r && Math.abs(dz) != r) continue;
                    
                    int x = startX + dx;
                    int z = startZ + dz;
                    // Get highest block
                    int y = arenaWorld.getHighestBlockYAt(x, z);
                    // Only the topmost block is checked, so water at the surface counts as liquid.
                    Block ground = arenaWorld.getBlockAt(x, y, z);
                    
                    // Valid if ground is not liquid and not seagrass or kelp
                    if (!ground.isLiquid() && 
                        ground.getType() != Material.SEAGRASS && 
                        ground.getType() != Material.TALL_SEAGRASS &&
                        ground.getType() != Material.KELP && 
                        ground.getType() != Material.KELP_PLANT) {
                        return new Location(arenaWorld, x + 0.5, y + 1, z + 0.5);
                    }
                }
            }
        }
        return null; // Could not find safe spot nearby
    }

    /**
     * Gets the arena world
     */
    public World getArenaWorld() {
        return arenaWorld;
    }

    /**
     * Gets the lobby spawn location
     */
    public Location getLobbySpawnLocation() {
        return lobbySpawn;
    }

    /**
     * Sets the lobby spawn location
     */
    public void setLobbySpawn(Location location) {
        this.lobbySpawn = location;
        
        // Save to config
        plugin.getConfig().set("lobby.world", location.getWorld().getName());
        plugin.getConfig().set("lobby.x", location.getX());
        plugin.getConfig().set("lobby.y", location.getY());
        plugin.getConfig().set("lobby.z", location.getZ());
        plugin.saveConfig();
        
        // Apply daytime rules to the world containing the new lobby spawn
        lockWorldToDaytime(location.getWorld());
    }
    
    /**
     * Locks the time and disables day cycles for a given world.
     */
    public void lockWorldToDaytime(World world) {
        if (world == null) return;
        
        // Disable the day/night cycle entirely
        world.setGameRule(GameRule.DO_DAYLIGHT_CYCLE, false);
        
        // Force time to exactly midday (6000 ticks)
        world.setTime(6000);
    }
}

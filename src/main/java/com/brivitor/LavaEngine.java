package com.brivitor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.block.Block;
import org.bukkit.scheduler.BukkitTask;

/**
 * Raises the lava in the arena: a grace period without PvP, then one layer every rise interval
 * until the maximum height starts sudden death.
 */
public class LavaEngine {

    private final BriviTorPlugin plugin;
    private BukkitTask task;
    private World world;
    private int graceSecondsRemaining;
    private int riseInterval;
    private int secondsSinceRise;
    private int currentY;
    private int maxY;
    private boolean graceOver;

    public LavaEngine(BriviTorPlugin plugin) {
        this.plugin = plugin;
        this.currentY = plugin.getConfig().getInt("lava.start-y", -64);
    }

    /**
     * Starts the grace countdown for this world. Runs once a second.
     */
    public void start(World world) {
        if (world == null) return;
        stop();

        this.world = world;
        graceSecondsRemaining = plugin.getConfig().getInt("lava.grace-period", 120);
        riseInterval = plugin.getConfig().getInt("lava.rise-interval", 5);
        maxY = plugin.getConfig().getInt("lava.max-y", 128);
        secondsSinceRise = 0;
        graceOver = false;

        task = Bukkit.getScheduler().runTaskTimer(plugin, this::tick, 20L, 20L);
    }

    private void tick() {
        // The grace counts down to 0 before anything rises.
        if (graceSecondsRemaining > 0 && --graceSecondsRemaining > 0) return;

        if (!graceOver) {
            // The grace has just ended: PvP turns on and the lava appears at the start height.
            graceOver = true;
            plugin.getGameManager().enablePvP();
            fillLayer(currentY);
        } else {
            if (currentY >= maxY || ++secondsSinceRise < riseInterval) return;
            secondsSinceRise = 0;
            currentY++;
            fillLayer(currentY);
        }

        if (currentY >= maxY) {
            plugin.getGameManager().startSuddenDeath(world);
        }
    }

    /**
     * Turns every air or liquid block of the layer inside the current world border into lava,
     * without physics updates.
     */
    private void fillLayer(int y) {
        WorldBorder border = world.getWorldBorder();
        Location center = border.getCenter();
        double half = border.getSize() / 2;
        // A block is inside when its middle is.
        int minX = (int) Math.ceil(center.getX() - half - 0.5);
        int maxX = (int) Math.floor(center.getX() + half - 0.5);
        int minZ = (int) Math.ceil(center.getZ() - half - 0.5);
        int maxZ = (int) Math.floor(center.getZ() + half - 0.5);

        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                Block block = world.getBlockAt(x, y, z);
                if (block.getType() == Material.AIR || block.isLiquid()) {
                    block.setType(Material.LAVA, false);
                }
            }
        }
    }

    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        graceSecondsRemaining = 0;
        // Back at the start level, which the sidebar shows until the next round's lava starts.
        currentY = plugin.getConfig().getInt("lava.start-y", -64);
    }

    public int getGraceSecondsRemaining() {
        return graceSecondsRemaining;
    }

    public int getCurrentY() {
        return currentY;
    }
}

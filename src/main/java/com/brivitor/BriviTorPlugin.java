/*
 * Bootstraps the plugin. onEnable publishes a static instance, writes the default config, builds
 * the shared managers, prepares the arena world, and then wires up commands and listeners. The
 * getters let managers and commands reach one another through this object. onDisable stops the
 * lava, the scoreboards, the game and chaos before it deletes the arena world, and finally clears
 * the static instance.
 */
package com.brivitor;

import com.brivitor.chaos.ChaosManager;
import com.brivitor.commands.BriviTorCommand;
import com.brivitor.commands.TeamCommand;
import com.brivitor.commands.VoteCommand;
import com.brivitor.listeners.PlayerListener;
import com.brivitor.listeners.WorldProtectListener;

import org.bukkit.plugin.java.JavaPlugin;

public class BriviTorPlugin extends JavaPlugin {

    private static BriviTorPlugin instance;
    private WorldManager worldManager;
    private GameManager gameManager;
    private KitManager kitManager;
    private LavaEngine lavaEngine;
    private GameScoreboard gameScoreboard;
    private ChaosManager chaosManager;

    @Override
    public void onEnable() {
        // Set before anything else so getInstance already returns this plugin while the managers
        // below are built.
        instance = this;
        
        // Save default config
        saveDefaultConfig();
        
        // Initialize managers
        kitManager = new KitManager();
        // WorldManager's constructor reads the lobby keys from the config and locks that world to
        // daytime, so it comes after saveDefaultConfig.
        worldManager = new WorldManager(this);
        lavaEngine = new LavaEngine(this);
        gameScoreboard = new GameScoreboard(this);
        // GameScoreboard can be built before GameManager because it only stores the plugin and
        // looks up the game manager each time it is called.
        gameManager = new GameManager(this);
        chaosManager = new ChaosManager(this);
        
        // Create arena world BEFORE registering listeners
        worldManager.createArenaWorld();
        
        // Register commands
        getCommand("cinderscape").setExecutor(new BriviTorCommand(this));
        // Tab completion gets its own BriviTorCommand instance, separate from the executor; vote
        // below does the same.
        getCommand("cinderscape").setTabCompleter(new BriviTorCommand(this));
        
        getCommand("vote").setExecutor(new VoteCommand(this));
        getCommand("vote").setTabCompleter(new VoteCommand(this));
        
        // team registers only an executor, so it has no custom tab completion.
        getCommand("team").setExecutor(new TeamCommand(this));
        
        // Register listeners
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
        getServer().getPluginManager().registerEvents(new WorldProtectListener(this), this);
        // ChaosManager is itself a listener, so the instance built above is the one that receives
        // events.
        getServer().getPluginManager().registerEvents(chaosManager, this);
        
        getLogger().info("§6§l🔥 Cinderscape enabled! Waiting for players...");
    }

    @Override
    public void onDisable() {
        // Stop lava engine
        if (lavaEngine != null) {
            // The null checks cover a disable after onEnable failed partway and left later fields
            // unset.
            lavaEngine.stop();
        }
        
        // Cleanup scoreboards
        if (gameScoreboard != null) {
            gameScoreboard.cleanup();
        }
        
        // Cleanup game
        if (gameManager != null) {
            gameManager.cleanup();
        }
        
        // Cleanup chaos
        if (chaosManager != null) {
            chaosManager.stop();
        }
        
        // Delete arena world
        if (worldManager != null) {
            // Runs last: it sends players still in the arena to the lobby spawn, unloads the world
            // without saving and deletes its folder.
            worldManager.deleteArenaWorld();
        }
        
        getLogger().info("BriviTor disabled.");
        // From here getInstance returns null until the plugin is enabled again.
        instance = null;
    }

    public static BriviTorPlugin getInstance() {
        return instance;
    }

    public WorldManager getWorldManager() {
        return worldManager;
    }

    public GameManager getGameManager() {
        return gameManager;
    }

    public KitManager getKitManager() {
        return kitManager;
    }

    public LavaEngine getLavaEngine() {
        return lavaEngine;
    }

    public GameScoreboard getGameScoreboard() {
        return gameScoreboard;
    }

    public ChaosManager getChaosManager() {
        return chaosManager;
    }
}

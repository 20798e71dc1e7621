package com.brivitor.listeners;

import com.brivitor.GameState;
import com.brivitor.BriviTorPlugin;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerPortalEvent;

/**
 * Protects the lobby from block breaking/placing and portal usage, blocks
 * item drops before the game starts, and blocks beds and portals in the arena.
 */
public class WorldProtectListener implements Listener {

    private final BriviTorPlugin plugin;

    public WorldProtectListener(BriviTorPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        // Lobby edits are blocked in every game state, while arena blocks stay editable.
        if (isInLobby(event.getPlayer())) event.setCancelled(true);
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        if (isInLobby(event.getPlayer())) event.setCancelled(true);
    }

    @EventHandler
    public void onPlayerDropItem(PlayerDropItemEvent event) {
        // Prevent dropping items while in the lobby / during countdown
        GameState state = plugin.getGameManager().getState();
        // Keyed on game state, not on world, so drops are blocked everywhere before the game
        // starts.
        if (state == GameState.WAITING || state == GameState.COUNTDOWN) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onPlayerBedEnter(PlayerBedEnterEvent event) {
        if (isInArena(event.getPlayer())) {
            event.setCancelled(true);
            event.getPlayer().sendMessage("§cYou can't sleep during Lava Rising!");
        }
    }

    @EventHandler
    public void onPlayerPortal(PlayerPortalEvent event) {
        // Cancel portal use in both the arena and the lobby
        if (isInArena(event.getPlayer()) || isInLobby(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    private boolean isInLobby(Player player) {
        // Matched by exact world name from "lobby.world", defaulting to "world". Changing this
        // config value moves all lobby protection.
        String lobby = plugin.getConfig().getString("lobby.world", "world");
        return player.getWorld().getName().equals(lobby);
    }

    private boolean isInArena(Player player) {
        // With no arena world loaded, arena bed and portal rules do not apply.
        if (plugin.getWorldManager().getArenaWorld() == null) return false;
        return player.getWorld().equals(plugin.getWorldManager().getArenaWorld());
    }
}

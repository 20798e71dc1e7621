/*
 * Routes Bukkit player events into the plugin's game manager, with each rule gated on the current
 * GameState. Join and quit register and unregister players. When a playing player dies during
 * ACTIVE, drops and XP are cleared, a lightning effect plays and the manager eliminates them; the
 * respawn handler then sends the eliminated player to the arena spawn in spectator mode. Damage,
 * hunger and friendly-fire rules cancel events by state, and any damage during play is reported so
 * a running reboot channel can be cancelled. In the lobby a named book opens a selector inventory
 * whose title the click handler matches to send invites, and during play right-clicking a tagged
 * armor stand is validated before a reboot channel starts.
 */
package com.brivitor.listeners;

import com.brivitor.GameState;
import com.brivitor.BriviTorPlugin;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Handles all player lifecycle events: join, leave, death, respawn, and inventory
 * clicks. Also enforces in-lobby UI controls (teammate selection book).
 */
public class PlayerListener implements Listener {

    /**
     * Every handler reaches the game manager, world manager and scheduler through this reference
     * and reads state when the event fires; no state is cached here.
     */
    private final BriviTorPlugin plugin;

    public PlayerListener(BriviTorPlugin plugin) {
        this.plugin = plugin;
    }

    // -------------------------------------------------------------------------
    // Join / Quit
    // -------------------------------------------------------------------------

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Null removes the join broadcast entirely, and HIGH priority means this setting wins over
        // lower-priority listeners that set a message.
        event.joinMessage(null); // suppress default join message
        plugin.getGameManager().addPlayer(player);
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        event.quitMessage(null); // suppress default quit message
        // Removal runs on every quit, whatever the game state.
        plugin.getGameManager().removePlayer(player);
    }

    // -------------------------------------------------------------------------
    // Death / Respawn
    // -------------------------------------------------------------------------

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        GameState state = plugin.getGameManager().getState();

        // Deaths outside ACTIVE, or of players the manager does not count as playing, keep vanilla
        // behaviour, including drops and the death message.
        if (state != GameState.ACTIVE || !plugin.getGameManager().isPlaying(player)) return;

        // Suppress vanilla death output (no inventory drops, no death message, no XP)
        event.deathMessage(null);
        // With the drop list and XP cleared, nothing lands on the ground.
        event.getDrops().clear();
        event.setDroppedExp(0);

        // Visual effect on elimination
        player.getWorld().strikeLightningEffect(player.getLocation());

        // Let GameManager handle elimination
        plugin.getGameManager().eliminatePlayer(player);
    }

    @EventHandler
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();
        GameState state = plugin.getGameManager().getState();

        // For a player eliminated in onPlayerDeath, isPlaying is false here, because the death
        // event fires before the respawn event.
        if (state == GameState.ACTIVE && !plugin.getGameManager().isPlaying(player)) {
            // Eliminated player — respawn into spectator mode
            if (plugin.getWorldManager().getArenaWorld() != null) {
                // This runs only while an arena world exists; otherwise the vanilla respawn
                // location stands and no spectator switch happens. The game mode change is delayed
                // by one tick so it applies after the respawn completes.
                event.setRespawnLocation(plugin.getWorldManager().getArenaSpawnLocation());
                // Apply spectator shortly after respawn completes
                plugin.getServer().getScheduler().runTaskLater(plugin, () ->
                        player.setGameMode(GameMode.SPECTATOR), 1L);
            }
        } else if (state == GameState.WAITING || state == GameState.COUNTDOWN) {
            // Return to lobby
            event.setRespawnLocation(plugin.getWorldManager().getLobbySpawnLocation());
        }
    }

    // -------------------------------------------------------------------------
    // Hunger
    // -------------------------------------------------------------------------

    @EventHandler
    public void onFoodLevelChange(FoodLevelChangeEvent event) {
        // Hunger changes for non-player entities are ignored.
        if (!(event.getEntity() instanceof Player player)) return;
        GameState state = plugin.getGameManager().getState();
        if (state == GameState.WAITING || state == GameState.COUNTDOWN) {
            // Cancelling stops the loss, and setting 20 (a full bar) also refills players who
            // joined hungry.
            event.setCancelled(true);
            player.setFoodLevel(20);
        }
        // During ACTIVE/ENDED hunger is allowed
    }

    // -------------------------------------------------------------------------
    // Damage rules
    // -------------------------------------------------------------------------

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;

        // In WAITING, COUNTDOWN and ENDED, all damage to players is cancelled before the reboot
        // check, so channels can only be interrupted in other states.
        GameState state = plugin.getGameManager().getState();

        // Block all damage in lobby/countdown/ended
        if (state == GameState.WAITING || state == GameState.COUNTDOWN || state == GameState.ENDED) {
            event.setCancelled(true);
            return;
        }

        // Reboot channel: any damage immediately cancels revive
        plugin.getGameManager().checkAndCancelRebootChannel(player);

        // Cancel vanilla lava damage for players still in the game
        if (state == GameState.ACTIVE && plugin.getGameManager().isPlaying(player)
                && event.getCause() == EntityDamageEvent.DamageCause.LAVA) {
            // Only lava damage to players still counted as playing is cancelled. The reboot check
            // above has already run, so lava contact still interrupts a channel even though it
            // deals no damage.
            event.setCancelled(true);
        }
    }

    /**
     * This handler runs at NORMAL priority, and onPlayerDamage also receives this event subtype at
     * HIGH. A teammate hit cancelled here therefore still reaches the reboot-channel check there.
     */
    @EventHandler
    public void onTeammateDamage(EntityDamageByEntityEvent event) {
        // This covers direct hits where both attacker and victim are players; friendly fire is
        // blocked only while ACTIVE.
        if (event.getDamager() instanceof Player damager && event.getEntity() instanceof Player victim) {
            GameState state = plugin.getGameManager().getState();
            if (state == GameState.ACTIVE && plugin.getGameManager().isTeammate(damager, victim)) {
                event.setCancelled(true);
            }
        } else if (event.getDamager() instanceof org.bukkit.entity.Projectile proj && event.getEntity() instanceof Player victim) {
            // Arrows and other projectiles are traced back to their shooter. Projectiles from
            // non-player shooters fall through and deal damage normally.
            if (proj.getShooter() instanceof Player shooter) {
                GameState state = plugin.getGameManager().getState();
                if (state == GameState.ACTIVE && plugin.getGameManager().isTeammate(shooter, victim)) {
                    event.setCancelled(true);
                }
            }
        }
    }

    // -------------------------------------------------------------------------
    // Lobby UI: Teammate Selection Book
    // -------------------------------------------------------------------------

    /**
     * Right-clicking the "Teammate Selection" book opens the teammate selector GUI
     * so the user can send a teammate invite.
     */
    @EventHandler
    public void onLobbyInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        GameState state = plugin.getGameManager().getState();

        // The book acts only in the lobby states; once the game starts it does nothing special.
        if (state != GameState.WAITING && state != GameState.COUNTDOWN) return;
        if (event.getAction() != Action.RIGHT_CLICK_AIR
                && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;

        ItemStack item = event.getItem();
        // getItem is null when the hand is empty, so that check must come first.
        if (item == null || item.getType() != Material.BOOK || !item.hasItemMeta()) return;

        ItemMeta meta = item.getItemMeta();
        if (!meta.hasDisplayName()) return;

        // Flattening the display name to plain text means colours and formatting don't affect the
        // match. Using contains lets extra text surround the label.
        String plainName = PlainTextComponentSerializer.plainText().serialize(meta.displayName());
        if (plainName.contains("Teammate Selection")) {
            // Cancelling stops the default use of the book or clicked block.
            event.setCancelled(true);
            plugin.getGameManager().openTeammateSelector(player);
        }
    }

    /**
     * Handles inventory-click events in the Teammate Selector GUI.
     * Clicking a player head sends a team invite to that player.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;

        String rawTitle = PlainTextComponentSerializer.plainText()
                .serialize(event.getView().title());
        // The selector is recognised only by its exact plain-text title, so any view with this
        // title is treated as the selector.
        if (!rawTitle.equals("Select Teammate")) return;

        // Cancelling comes before the item checks, so clicks on empty slots or on the player's own
        // inventory in this view can't move items either.
        event.setCancelled(true);

        org.bukkit.inventory.ItemStack clicked = event.getCurrentItem();
        if (clicked == null || clicked.getType() != Material.PLAYER_HEAD) return;

        // PLAYER_HEAD items carry SkullMeta, so the cast relies on the type check above.
        org.bukkit.inventory.meta.SkullMeta skullMeta =
                (org.bukkit.inventory.meta.SkullMeta) clicked.getItemMeta();
        if (skullMeta == null || skullMeta.getOwningPlayer() == null) return;

        // The UUID lookup returns null for players who have left; the isOnline test also covers a
        // stale handle.
        Player target = org.bukkit.Bukkit.getPlayer(skullMeta.getOwningPlayer().getUniqueId());
        if (target == null || !target.isOnline()) {
            player.sendMessage(net.kyori.adventure.text.Component.text("§cThat player is no longer online."));
            player.closeInventory();
            return;
        }

        // The selector is closed before the invite is handled.
        player.closeInventory();
        plugin.getGameManager().handleTeammateInvite(player, target);
    }

    // -------------------------------------------------------------------------
    // Reboot Channel: Teammate interacts with armor stand to begin reboot
    // -------------------------------------------------------------------------

    /**
     * When a player right-clicks an armor stand flagged as a reboot target,
     * start a reboot channel for their eliminated teammate.
     */
    @EventHandler
    public void onPlayerInteractAtEntity(PlayerInteractAtEntityEvent event) {
        Player player = event.getPlayer();
        GameState state = plugin.getGameManager().getState();
        // Reboots can only start while the game is ACTIVE.
        if (state != GameState.ACTIVE) return;

        org.bukkit.entity.Entity clicked = event.getRightClicked();
        if (!(clicked instanceof org.bukkit.entity.ArmorStand stand)) return;

        // Only respond to reboot-stand-tagged entities
        if (!stand.getScoreboardTags().contains("cinderscape_reboot_stand")) return;
        // Cancelling comes after the tag check, so untagged armor stands still behave as usual.
        event.setCancelled(true);

        // Parse target UUID from the reboot_target_ scoreboard tag
        java.util.UUID targetUuid = null;
        // Only the first tag with the prefix is used. If the text after it is not a valid UUID,
        // targetUuid stays null and the loop still stops, so later tags are never tried.
        for (String tag : stand.getScoreboardTags()) {
            if (tag.startsWith("reboot_target_")) {
                try {
                    targetUuid = java.util.UUID.fromString(tag.substring("reboot_target_".length()));
                } catch (IllegalArgumentException ignored) {}
                break;
            }
        }
        // Stands with no usable target tag are ignored without a message.
        if (targetUuid == null) return;

        java.util.UUID myTeammate = plugin.getGameManager().getTeammate(player.getUniqueId());
        // The stand's target must be the clicker's own teammate; players with no teammate get the
        // same message.
        if (myTeammate == null || !myTeammate.equals(targetUuid)) {
            player.sendMessage(net.kyori.adventure.text.Component.text("§cYou can only reboot your own teammate!"));
            return;
        }
        Player target = org.bukkit.Bukkit.getPlayer(targetUuid);
        if (target == null || !target.isOnline()) {
            player.sendMessage(net.kyori.adventure.text.Component.text("§cYour teammate is offline."));
            return;
        }
        // A target the manager still counts as playing needs no reboot.
        if (plugin.getGameManager().isPlaying(target)) {
            player.sendMessage(net.kyori.adventure.text.Component.text("§cYour teammate is already alive."));
            return;
        }
        // The revive allowance is looked up by the clicking player's UUID.
        if (plugin.getGameManager().hasUsedRevive(player.getUniqueId())) {
            player.sendMessage(net.kyori.adventure.text.Component.text("§cYour team has already used its single allowed revive!"));
            return;
        }

        // The channel starts only after every check has passed. Damage to the clicker later
        // reaches checkAndCancelRebootChannel through onPlayerDamage.
        plugin.getGameManager().startRebootChannel(player, target, stand);
    }
}

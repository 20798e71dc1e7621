/*
 * Runs the life cycle of a lava survival round on a Bukkit/Paper server: a lobby where players
 * vote and send team invites, a timed lobby countdown, a round start that pairs duos and counts
 * down to GO, eliminations with an optional teammate reboot, and an end screen that sends everyone
 * back to the lobby. The state field gates each entry point: WAITING and COUNTDOWN accept votes,
 * ACTIVE drives eliminations and win checks, and ENDED blocks a second end call until
 * resetAndRestart or forceStop puts WAITING back. The countdowns, the delayed reset, the lava
 * check, sudden death and reboot channels are scheduler tasks kept in fields, so the end and stop
 * paths can cancel them before the state moves on. Player data lives in UUID-keyed sets and maps
 * (alive players, votes, duo pairs, lobby invites, used revives), and the reset paths clear them
 * for the next round.
 */
package com.brivitor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.scheduler.BukkitTask;

public class GameManager {

    /**
     * Gives access to the config and to the world, kit, lava, chaos and scoreboard managers that
     * this class calls at each phase.
     */
    private final BriviTorPlugin plugin;
    /**
     * Moves WAITING to COUNTDOWN in startLobbyCountdown, to ACTIVE in startRound, and to ENDED in
     * endRound or endRoundTeams. It goes back to WAITING through resetAndRestart, forceStart,
     * forceStop, or a quit that cancels the countdown.
     */
    private GameState state = GameState.WAITING;
    /**
     * Kit mode for the round; startRound replaces it with the vote result, and it is kept as it
     * stands when nobody voted.
     */
    private GameMode currentMode;
    /**
     * Players still in the current round. Elimination and disconnect remove them, completeReboot
     * adds them back, and every win check reads this set.
     */
    private final Set<UUID> alivePlayers = new HashSet<>();
    /**
     * Filled with every online player at round start and trimmed on disconnect.
     */
    private final Set<UUID> allPlayers = new HashSet<>(); // Track all joined players
    /**
     * One entry per player, so a changed vote overwrites the old one instead of counting twice.
     */
    private final Map<UUID, GameMode> votes = new HashMap<>();
    /**
     * Set while removePlayer runs: Paper still lists a player during PlayerQuitEvent, and
     * getOnlineCount leaves them out.
     */
    private UUID leavingPlayer;
    /**
     * Null whenever no lobby countdown runs; the task's own last tick and cancelCountdowns both
     * reset it, so the null check in cancelCountdowns stays accurate.
     */
    private BukkitTask lobbyCountdownTask;
    /**
     * The per-second start countdown (10, 9, ... GO) begun by startRound; it nulls itself once GO
     * fires.
     */
    private BukkitTask gameCountdownTask;
    /**
     * The delayed resetAndRestart that either end method schedules. cancelCountdowns cancels it so
     * a forced start or stop does not also teleport everyone later.
     */
    private BukkitTask resetTask;
    /**
     * Per-second scoreboard refresh. Only the next startRound cancels and replaces it, and between
     * rounds its body does nothing because the state is not ACTIVE.
     */
    private BukkitTask scoreboardTask;
    /**
     * Wall-clock milliseconds at GO. Zero means the clock has not started, and getElapsedSeconds
     * relies on that.
     */
    private long roundStartTime;
    /**
     * Number of online players when startRound ran; this field does not change while the round
     * goes on.
     */
    private int totalPlayersAtStart;
    /**
     * One shared lobby bar. Players are added on join and on reset, and removed when a round
     * starts or the player quits.
     */
    private final BossBar lobbyBar;
    /**
     * Cleared at each round start; enablePvP sets it once per round and completeReboot reads it to
     * decide on night vision.
     */
    private boolean pvpEnabled = false;

    // Lava warning system
    private BukkitTask lavaWarningTask;
    /**
     * Holds a lava warning bar for each alive player who was in lava on the previous check. Keys
     * are added and removed together with warningTimes, so the two maps always hold the same
     * players.
     */
    private final Map<UUID, BossBar> warningBars = new HashMap<>();
    /**
     * Seconds of lava grace left: 5.0 when the bar appears, less 0.25 at each 5-tick check after
     * that.
     */
    private final Map<UUID, Double> warningTimes = new HashMap<>();

    // Team / Duos fields
    private final Map<UUID, TeamMode> teamVotes = new HashMap<>();
    /**
     * SOLO until a team vote wins; checkWinCondition, the compass loop and the reboot-card logic
     * branch on it.
     */
    private TeamMode currentTeamMode = TeamMode.SOLO;
    /**
     * Each pair is stored in both directions (A to B and B to A), so either partner can look the
     * other up. A player left over from an odd count has no entry.
     */
    private final Map<UUID, UUID> teammates = new HashMap<>(); // Maps a player's UUID to their teammate's UUID

    // Chaos fields
    private final Map<UUID, Boolean> chaosVotes = new HashMap<>();
    /**
     * Fixed at round start from the chaos tally; setChaosEnabled changes only this flag and does
     * not start or stop the chaos manager.
     */
    private boolean chaosEnabled = false;

    // Pre-selected teammates & Invites
    private final Map<UUID, UUID> preSelectedTeams = new HashMap<>();
    /**
     * Maps an inviter to the one player they invited. A new invite from the same sender overwrites
     * the earlier one, and a mutual invite turns both into a preSelectedTeams pair.
     */
    private final Map<UUID, UUID> teamRequests = new HashMap<>();

    // Reboot channeling state
    public static class RebootChannel {
        /**
         * The once-per-second timer that drives this channel; cancelChannel or completeReboot
         * cancels it.
         */
        public final BukkitTask task;
        public final Player reviver;
        public final Player target;
        /**
         * Invisible armor stand that carries the dead player's card. Completion removes it, a
         * cancelled channel leaves it in place for another try, and an invalid stand cancels the
         * channel on its next tick.
         */
        public final ArmorStand stand;

        public RebootChannel(BukkitTask task, Player reviver, Player target, ArmorStand stand) {
            this.task = task;
            this.reviver = reviver;
            this.target = target;
            this.stand = stand;
        }
    }
    /**
     * Keyed by the reviver's UUID, so one reviver can run only one channel at a time.
     */
    private final Map<UUID, RebootChannel> activeRebootChannels = new HashMap<>();
    /**
     * Holds both the reviver and the target of each completed reboot. eliminatePlayer spawns no
     * card for a dying player in this set, so a rebooted player, or one who rebooted their
     * partner, cannot be brought back again. It is cleared only by resetAndRestart and forceStop.
     */
    private final Set<UUID> usedRevivePlayers = new HashSet<>();

    // Sudden death task
    private BukkitTask suddenDeathTask;

    /**
     * Reads the default kit mode from config and creates the lobby bar. Online players are added
     * to the bar at once, so they see it before any join event fires.
     */
    public GameManager(BriviTorPlugin plugin) {
        this.plugin = plugin;
        String defaultMode = plugin.getConfig().getString("game.default-mode", "DIAMOND");
        this.currentMode = GameMode.fromString(defaultMode);
        // A null from fromString, for a config value it does not accept, falls back to DIAMOND.
        if (this.currentMode == null) this.currentMode = GameMode.DIAMOND;

        // Initialize the built-in BossBar
        this.lobbyBar = Bukkit.createBossBar(
                "§6§lCinderscape §7| §eWaiting for players...",
                BarColor.YELLOW,
                BarStyle.SOLID
        );
        // The bar stays visible in WAITING and COUNTDOWN; updateLobbyBar hides it in the other
        // states.
        this.lobbyBar.setVisible(true);

        // Add any players currently online (e.g. after a /reload)
        for (Player p : Bukkit.getOnlinePlayers()) {
            lobbyBar.addPlayer(p);
        }
        // The state is still WAITING here, so the bar shows the waiting title with the current
        // online count against the minimum.
        updateLobbyBar();
    }

    /**
     * Player joins the lobby.
     */
    public void addPlayer(Player player) {
        // A player who joins while a round runs or while its end screen shows becomes an arena
        // spectator. They are not added to alivePlayers, so win checks ignore them, and they get
        // no lobby items. resetAndRestart later moves them to the lobby, because it loops over
        // every online player.
        if (state == GameState.ACTIVE || state == GameState.ENDED) {
            player.teleport(plugin.getWorldManager().getArenaSpawnLocation());
            player.setGameMode(org.bukkit.GameMode.SPECTATOR);
            player.sendMessage(Component.text("§eA round is in progress. You are spectating."));
            return;
        }

        // Teleport to lobby
        player.teleport(plugin.getWorldManager().getLobbySpawnLocation());
        // Adventure mode keeps lobby players from breaking or placing blocks.
        player.setGameMode(org.bukkit.GameMode.ADVENTURE);
        // The inventory is cleared before the book goes into slot 4; in the other order the clear
        // would remove the book.
        plugin.getKitManager().clearPlayer(player);

        // Give the teammate selector book to slot 4 (hotbar center)
        ItemStack selector = new ItemStack(Material.BOOK);
        ItemMeta selMeta = selector.getItemMeta();
        if (selMeta != null) {
            selMeta.displayName(Component.text("§a§lTeammate Selection §7(Right-Click)"));
            selMeta.lore(java.util.List.of(Component.text("§7Right-click in the lobby to select a teammate.")));
            selector.setItemMeta(selMeta);
        }
        // resetAndRestart and forceStop give the same book to the same slot.
        player.getInventory().setItem(4, selector);

        // Show lobby scoreboard
        plugin.getGameScoreboard().createLobbyBoard(player);

        // Welcome message
        player.sendMessage(Component.text(""));
        player.sendMessage(Component.text("  🔥 ", NamedTextColor.RED)
                .append(Component.text("CINDERSCAPE", NamedTextColor.GOLD, TextDecoration.BOLD)));
        player.sendMessage(Component.text("  §7Survive the cinderscape! Last player standing wins."));
        player.sendMessage(Component.text("  §7Use §e/vote <naked|diamond|fullkit> §7to vote!"));
        player.sendMessage(Component.text(""));

        // Add to boss bar
        lobbyBar.addPlayer(player);

        // The bar is updated before checkAutoStart. When this join starts the countdown, the bar
        // keeps the waiting title until the first countdown tick a second later rewrites it.
        updateLobbyBar();
        // May switch the state to COUNTDOWN when the online count reaches game.min-players.
        checkAutoStart();
        // Everyone's lobby sidebar counts the joiner, and shows a countdown the join started.
        plugin.getGameScoreboard().updateAll();
    }

    /**
     * Player leaves the server.
     */
    public void removePlayer(Player player) {
        // Every vote and bar entry of the leaver is dropped before the state-dependent part runs.
        UUID uuid = player.getUniqueId();
        // Set first so that getOnlineCount, used by the countdown check and updateLobbyBar below,
        // leaves out the player Paper still lists as online.
        leavingPlayer = uuid;
        // Without these removals the tally in startRound would count votes from players who have
        // gone.
        votes.remove(uuid);
        teamVotes.remove(uuid);
        chaosVotes.remove(uuid);

        // Remove from scoreboard and boss bars
        plugin.getGameScoreboard().removePlayer(player);
        lobbyBar.removePlayer(player);
        // Removes a lava warning bar the leaver may have, so it is not left behind.
        removeLavaWarning(uuid);

        // During a round only the exit of an alive player matters: the broadcast and the win check
        // run when the remove actually took someone out. A spectator who leaves changes nothing,
        // and the leaver's teammates entry stays.
        if (state == GameState.ACTIVE) {
            if (alivePlayers.remove(uuid)) {
                allPlayers.remove(uuid);
                broadcastArena(Component.text("§c☠ " + player.getName() + " §7disconnected! §e" +
                        alivePlayers.size() + " remaining."));
                // May end the round at once. In solo with two alive, one quitting leaves a single
                // player, and endRound names them the winner.
                checkWinCondition();
            }
        } else {
            // In WAITING, COUNTDOWN and ENDED the sets are trimmed without a broadcast or a win
            // check.
            alivePlayers.remove(uuid);
            allPlayers.remove(uuid);

            // Cancel countdown if not enough players
            if (state == GameState.COUNTDOWN) {
                int minPlayers = plugin.getConfig().getInt("game.min-players", 2);
                // With min-players 2 and two players online, one quitting leaves a count of 1 (the
                // leaver is excluded), so the countdown stops and the lobby waits again.
                if (getOnlineCount() < minPlayers) {
                    cancelCountdowns();
                    state = GameState.WAITING;
                    broadcastAll(Component.text("§c§lCountdown cancelled! §7Not enough players."));
                }
            }
            // Also redraws the bar after a cancelled countdown, so the waiting title and progress
            // come back at once.
            updateLobbyBar();
        }

        // Refreshes every sidebar so the leaver disappears from the counts.
        plugin.getGameScoreboard().updateAll();
        // Cleared so later getOnlineCount calls count every online player again.
        leavingPlayer = null;
    }

    /**
     * Eliminate a player from the current round.
     */
    public void eliminatePlayer(Player player) {
        UUID uuid = player.getUniqueId();
        // The remove also guards the method: a second call for the same player, or a call for a
        // spectator, returns before any reward, broadcast or win check.
        if (!alivePlayers.remove(uuid)) return; // Already eliminated

        // Set to spectator
        player.setGameMode(org.bukkit.GameMode.SPECTATOR);
        // Drops the lava warning bar, which the lava loop would otherwise keep on screen since it
        // skips non-survival players.
        removeLavaWarning(uuid);

        // Reward killer: +5 Hearts (10 Health)
        Player killer = player.getKiller();
        // The killer must still be alive in the round. The heal is capped at max health, so a
        // killer at 15 of 20 HP ends at 20, not 25.
        if (killer != null && killer.isOnline() && isPlaying(killer)) {
            double maxHealth = killer.getAttribute(org.bukkit.attribute.Attribute.GENERIC_MAX_HEALTH).getValue();
            double newHealth = Math.min(maxHealth, killer.getHealth() + 10.0); // 5 hearts = 10 HP
            killer.setHealth(newHealth);
            killer.sendMessage(Component.text("§a§l+5 Hearts! §7You were healed for eliminating §e" + player.getName() + "§7."));
            killer.playSound(killer.getLocation(), org.bukkit.Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1f);
            killer.getWorld().spawnParticle(Particle.HEART, killer.getLocation().add(0, 1.5, 0), 8, 0.3, 0.3, 0.3, 0);
        }

        // --- Duos Death Logic ---
        if (currentTeamMode == TeamMode.DUOS) {
            // A duos player with no pair (left over from an odd count) has no entry, so no card is
            // spawned for them.
            UUID tmUuid = teammates.get(uuid);
            if (tmUuid != null) {
                Player teammate = Bukkit.getPlayer(tmUuid);
                // The card appears only while the partner is online and still alive; when both
                // have fallen, no revive is possible.
                if (teammate != null && teammate.isOnline() && alivePlayers.contains(tmUuid)) {
                    // A player already in usedRevivePlayers, because they were rebooted or
                    // rebooted someone, gets no card.
                    if (!usedRevivePlayers.contains(uuid)) {
                        Location deathLoc = player.getLocation();
                        // Location.add changes deathLoc in place, so the stand spawns half a block
                        // above the death spot. The lambda configures the stand before Bukkit adds
                        // it to the world, so it never appears visible or with gravity.
                        ArmorStand stand = deathLoc.getWorld().spawn(deathLoc.add(0, 0.5, 0), ArmorStand.class, s -> {
                            s.setInvisible(true);
                            s.setGravity(false);
                            s.setInvulnerable(true);
                            s.setCustomNameVisible(true);
                            s.customName(Component.text("§b§l" + player.getName() + "'s Reboot Card §7[Right-Click]"));
                            // cleanupRebootStands finds stands by the first tag; the second tag
                            // puts the dead player's UUID into the stand's tags.
                            s.addScoreboardTag("cinderscape_reboot_stand");
                            s.addScoreboardTag("reboot_target_" + uuid);

                            ItemStack card = new ItemStack(Material.NETHER_STAR);
                            ItemMeta meta = card.getItemMeta();
                            if (meta != null) {
                                meta.displayName(Component.text("§b§l" + player.getName() + "'s Reboot Card"));
                                meta.setCustomModelData(1010);
                                card.setItemMeta(meta);
                            }
                            // Worn as a helmet, so the card floats at head height on the invisible
                            // stand.
                            s.getEquipment().setHelmet(card);
                        });

                        teammate.sendMessage(Component.text("§c§lYOUR TEAMMATE HAS DIED! §eGo to their death location and hold right-click on their floating Reboot Card to revive them!", NamedTextColor.RED));
                        teammate.playSound(teammate.getLocation(), org.bukkit.Sound.ENTITY_WITHER_SPAWN, 0.8f, 1.0f);
                        teammate.showTitle(Title.title(
                                Component.text("TEAMMATE DOWN!", NamedTextColor.RED, TextDecoration.BOLD),
                                Component.text("Right-click their floating Reboot Card to revive!", NamedTextColor.YELLOW),
                                Title.Times.times(Duration.ofMillis(200), Duration.ofSeconds(4), Duration.ofMillis(200))
                        ));
                    }
                }
            }
        }
        // -----------------------------

        String killerMsg = "";
        // The suffix is added whenever Bukkit reports a killer for this player.
        if (killer != null) {
            killerMsg = " §7(killed by §c" + killer.getName() + "§7) §a[+5 Hearts]";
        }

        // Sent after the remove above, so with four alive and one eliminated the message reads "3
        // remaining".
        broadcastArena(Component.text("§c☠ " + player.getName() + " §7was eliminated!" + killerMsg + " §e" + alivePlayers.size() + " remaining."));

        // Title to eliminated player
        player.showTitle(Title.title(
                Component.text("ELIMINATED", NamedTextColor.RED, TextDecoration.BOLD),
                Component.text("You are now spectating", NamedTextColor.GRAY),
                Title.Times.times(Duration.ofMillis(200), Duration.ofSeconds(3), Duration.ofMillis(500))
        ));

        player.playSound(player.getLocation(), org.bukkit.Sound.ENTITY_WITHER_DEATH, 0.8f, 1f);

        // Runs before the scoreboard refresh; when it ends the round, updateAll still runs
        // afterwards and shows the ended state.
        checkWinCondition();
        plugin.getGameScoreboard().updateAll();
    }

    /**
     * Cast a vote for a game mode. Allows changing votes during lobby/countdown.
     */
    public void castVote(Player player, GameMode mode) {
        // Votes are accepted only in WAITING and COUNTDOWN; startRound clears them once it has
        // tallied.
        if (state != GameState.WAITING && state != GameState.COUNTDOWN) {
            player.sendMessage(Component.text("§cYou can only vote during the lobby phase!"));
            return;
        }

        GameMode oldMode = votes.get(player.getUniqueId());
        // Repeating the same vote only sends a reminder; a different vote overwrites the stored
        // one and is announced as a change.
        if (oldMode == mode) {
            player.sendMessage(Component.text("§eYou have already voted for " + mode.getColoredName() + "§e!"));
            return;
        }

        // put replaces any earlier vote, so each player counts once in tallyVotes.
        votes.put(player.getUniqueId(), mode);
        if (oldMode != null) {
            broadcastAll(Component.text("§e" + player.getName() + " §7changed their vote to " + mode.getColoredName()));
        } else {
            broadcastAll(Component.text("§e" + player.getName() + " §7voted for " + mode.getColoredName()));
        }
        player.sendMessage(Component.text("§aYou voted for " + mode.getColoredName() + "§a!"));
        plugin.getGameScoreboard().updateAll();
    }

    /**
     * Cast a team mode vote. Allows changing votes during lobby/countdown.
     */
    public void castTeamVote(Player player, TeamMode mode) {
        // Same flow as castVote, for the solo or duos choice that tallyTeamVotes reads at round
        // start.
        if (state != GameState.WAITING && state != GameState.COUNTDOWN) {
            player.sendMessage(Component.text("§cYou can only vote during the lobby phase!"));
            return;
        }

        TeamMode oldMode = teamVotes.get(player.getUniqueId());
        // Repeating the same team vote only sends a reminder, with no broadcast.
        if (oldMode == mode) {
            player.sendMessage(Component.text("§eYou have already voted for " + mode.getColoredName() + "§e!"));
            return;
        }

        teamVotes.put(player.getUniqueId(), mode);
        if (oldMode != null) {
            broadcastAll(Component.text("§e" + player.getName() + " §7changed their vote to " + mode.getColoredName()));
        } else {
            broadcastAll(Component.text("§e" + player.getName() + " §7voted for " + mode.getColoredName()));
        }
        player.sendMessage(Component.text("§aYou voted for " + mode.getColoredName() + "§a!"));
        plugin.getGameScoreboard().updateAll();
    }

    /**
     * Cast a chaos mode vote. Allows changing votes during lobby/countdown.
     */
    public void castChaosVote(Player player, boolean enabled) {
        if (state != GameState.WAITING && state != GameState.COUNTDOWN) {
            player.sendMessage(Component.text("§cYou can only vote during the lobby phase!"));
            return;
        }

        Boolean oldVote = chaosVotes.get(player.getUniqueId());
        // oldVote is a Boolean and may be null for a first vote. It is null-checked before being
        // compared with the primitive.
        if (oldVote != null && oldVote == enabled) {
            player.sendMessage(Component.text("§eYou have already voted for " + (enabled ? "§dChaos" : "§7NoChaos") + "§e!"));
            return;
        }

        // Stores a primitive that autoboxes, so no stored value is null, and the comparison in
        // getChaosVoteCount unboxes without failing.
        chaosVotes.put(player.getUniqueId(), enabled);
        if (oldVote != null) {
            broadcastAll(Component.text("§e" + player.getName() + " §7changed their vote to " + (enabled ? "§dChaos" : "§7NoChaos")));
        } else {
            broadcastAll(Component.text("§e" + player.getName() + " §7voted for " + (enabled ? "§dChaos" : "§7NoChaos")));
        }
        player.sendMessage(Component.text("§aYou voted for " + (enabled ? "§dChaos" : "§7NoChaos") + "§a!"));
        plugin.getGameScoreboard().updateAll();
    }

    /**
     * Counts identical enum values among the current votes; the scoreboard can read live counts
     * through this.
     */
    public int getVoteCount(GameMode mode) {
        return (int) votes.values().stream().filter(v -> v == mode).count();
    }

    public int getTeamVoteCount(TeamMode mode) {
        return (int) teamVotes.values().stream().filter(v -> v == mode).count();
    }

    public int getChaosVoteCount(boolean enabled) {
        // Each stored Boolean is unboxed before comparing with the primitive, so this counts
        // values, not object identity.
        return (int) chaosVotes.values().stream().filter(v -> v == enabled).count();
    }

    /**
     * Determine the winning game mode from votes.
     */
    private GameMode tallyVotes() {
        // With no votes, the mode stays whatever it was: the previous round's result, the config
        // default, or a value set through setCurrentMode.
        if (votes.isEmpty()) return currentMode; // Keep current if no votes

        // Counts votes per mode; merge starts a mode at 1 and adds 1 for each further vote.
        Map<GameMode, Integer> counts = new EnumMap<>(GameMode.class);
        for (GameMode v : votes.values()) {
            counts.merge(v, 1, Integer::sum);
        }

        // counts is never empty here because of the early return, so orElse(0) is not reached.
        int maxVotes = counts.values().stream().mapToInt(Integer::intValue).max().orElse(0);
        List<GameMode> winners = new ArrayList<>();
        for (Map.Entry<GameMode, Integer> entry : counts.entrySet()) {
            // The Integer value unboxes for the comparison, so equal counts match. Votes DIAMOND,
            // DIAMOND, NAKED give the counts {DIAMOND=2, NAKED=1}, a maximum of 2 and the single
            // winner DIAMOND; a 1-to-1 tie leaves both in the list.
            if (entry.getValue() == maxVotes) winners.add(entry.getKey());
        }

        // With one winner this returns it; with a tie, each tied mode is equally likely to be
        // picked.
        return winners.get(new Random().nextInt(winners.size())); // Random tie-break
    }

    /**
     * Determine the winning team mode from votes.
     */
    private TeamMode tallyTeamVotes() {
        // With no team votes the previous team mode stays, which is SOLO before any round has
        // changed it.
        if (teamVotes.isEmpty()) return currentTeamMode;

        Map<TeamMode, Integer> counts = new EnumMap<>(TeamMode.class);
        for (TeamMode v : teamVotes.values()) {
            counts.merge(v, 1, Integer::sum);
        }

        int maxVotes = counts.values().stream().mapToInt(Integer::intValue).max().orElse(0);
        List<TeamMode> winners = new ArrayList<>();
        for (Map.Entry<TeamMode, Integer> entry : counts.entrySet()) {
            if (entry.getValue() == maxVotes) winners.add(entry.getKey());
        }

        // Ties between solo and duos are decided at random, as in tallyVotes.
        return winners.get(new Random().nextInt(winners.size()));
    }

    /**
     * Check minimum players and start countdown if threshold reached.
     */
    private void checkAutoStart() {
        // Only acts in WAITING, so a join during a running countdown or round starts nothing new.
        if (state != GameState.WAITING) return;

        int minPlayers = plugin.getConfig().getInt("game.min-players", 2);
        // With min-players 2, the second player to join starts the countdown.
        if (Bukkit.getOnlinePlayers().size() >= minPlayers) {
            startLobbyCountdown();
        }
    }

    /**
     * Start the lobby countdown before the game begins.
     */
    public void startLobbyCountdown() {
        // The guard means a second call during a countdown does nothing, so only one lobby timer
        // runs.
        if (state != GameState.WAITING) return;
        state = GameState.COUNTDOWN;

        // Falls back to 30 seconds when the config key is missing.
        int seconds = plugin.getConfig().getInt("game.lobby-countdown", 30);
        broadcastAll(Component.text("§a§lGame starting in " + seconds + " seconds!"));
        broadcastAll(Component.text("§7Use §e/vote <naked|diamond|fullkit> §7to vote for the game mode!"));

        // A one-element array, so the lambda can decrement a value captured from the method.
        final int[] countdown = {seconds};

        // Boss bar setup
        lobbyBar.setVisible(true);

        // First tick after 20 ticks (one second), then one per second. With 30 seconds the bar
        // shows 29 down to 0, and startRound runs on the tick that reaches 0, 30 seconds after the
        // start.
        lobbyCountdownTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            countdown[0]--;

            // Update boss bar
            lobbyBar.setTitle("§6§lCinderscape §7| §aStarting in " + countdown[0] + "s");
            lobbyBar.setColor(BarColor.GREEN);
            // For example 15 of 30 seconds left gives 0.5; Math.max keeps the value from going
            // below 0.
            double progress = Math.max(0.0, (double) countdown[0] / seconds);
            lobbyBar.setProgress(progress);

            // Chat countdown with rising pitch for the last 5 seconds
            if (countdown[0] <= 5 && countdown[0] > 0) {
                broadcastAll(Component.text("§e§lStarting in " + countdown[0] + "..."));
                for (Player p : Bukkit.getOnlinePlayers()) {
                    p.playSound(p.getLocation(), org.bukkit.Sound.BLOCK_NOTE_BLOCK_PLING, 1f, 1f + (0.2f * (5 - countdown[0])));
                }
            } else if (countdown[0] == 10) {
                broadcastAll(Component.text("§eStarting in 10 seconds..."));
            }

            if (countdown[0] <= 0) {
                // The timer is cancelled and cleared before startRound, so it cannot fire again
                // during the round.
                lobbyCountdownTask.cancel();
                lobbyCountdownTask = null;
                startRound();
            }

            // On the last tick this runs after startRound, so the sidebars already show the round.
            plugin.getGameScoreboard().updateAll();
        }, 20L, 20L);
    }

    /**
     * Start the actual game round.
     */
    public void startRound() {
        // Lock in votes
        currentMode = tallyVotes();
        // Cleared right after the tally, so the next lobby starts with no votes.
        votes.clear();

        // Lock in team mode vote
        currentTeamMode = tallyTeamVotes();
        teamVotes.clear();

        // Lock in chaos vote (a tie enables Chaos)
        int yesChaos = getChaosVoteCount(true);
        int noChaos = getChaosVoteCount(false);
        // Chaos is on unless "no" votes outnumber "yes" votes. Two yes against three no turns it
        // off; with no chaos votes at all, 0 <= 0 turns it on.
        chaosEnabled = noChaos <= yesChaos;
        chaosVotes.clear();

        if (chaosEnabled) {
            // The chaos manager starts before the arena regenerates and before the state becomes
            // ACTIVE; endRound, endRoundTeams and forceStop stop it.
            plugin.getChaosManager().start();
        }

        lobbyBar.setVisible(false);
        // Everyone leaves the lobby bar for the round; resetAndRestart adds them back.
        lobbyBar.removeAll();

        broadcastAll(Component.text("§a§lGenerating arena..."));
        // Regeneration runs before any player is teleported into the arena in the loop below.
        plugin.getWorldManager().regenerateArena();

        // ACTIVE starts before the start countdown, so eliminations, quits and win checks are live
        // during the countdown too.
        state = GameState.ACTIVE;
        alivePlayers.clear();
        allPlayers.clear();
        // Each round starts with PvP off in the flag and in the arena world; enablePvP turns both
        // on.
        pvpEnabled = false;
        // Zero keeps getElapsedSeconds at 0 until the start countdown reaches GO.
        roundStartTime = 0;

        if (plugin.getWorldManager().getArenaWorld() != null) {
            plugin.getWorldManager().getArenaWorld().setPVP(false);
        }

        // Add all online players
        List<Player> players = new ArrayList<>(Bukkit.getOnlinePlayers());
        // Every online player takes part, whether or not they voted.
        totalPlayersAtStart = players.size();
        
        // Match up teams in Duos mode
        teammates.clear();
        // Pairs are built only in duos; in solo the teammates map stays empty.
        if (currentTeamMode == TeamMode.DUOS) {
            List<UUID> playerList = new ArrayList<>();
            for (Player p : players) {
                playerList.add(p.getUniqueId());
            }
            // Shuffled so that random pairs differ from round to round.
            Collections.shuffle(playerList);

            // Pre-selected requests take ultimate priority!
            for (Map.Entry<UUID, UUID> entry : preSelectedTeams.entrySet()) {
                UUID p1 = entry.getKey();
                UUID p2 = entry.getValue();

                // A pre-selected pair applies only when both partners are online at round start.
                if (playerList.contains(p1) && playerList.contains(p2)) {
                    // preSelectedTeams holds each pair in both directions, so the mirrored entry
                    // of a pair already placed fails this check and is skipped.
                    if (!teammates.containsKey(p1) && !teammates.containsKey(p2)) {
                        teammates.put(p1, p2);
                        teammates.put(p2, p1);

                        Player pl1 = Bukkit.getPlayer(p1);
                        Player pl2 = Bukkit.getPlayer(p2);
                        if (pl1 != null && pl2 != null) {
                            pl1.sendMessage(Component.text("§aStarting round with pre-selected teammate §e" + pl2.getName()));
                            pl2.sendMessage(Component.text("§aStarting round with pre-selected teammate §e" + pl1.getName()));
                        }
                    }
                }
            }

            // Pair up remaining unassigned players
            playerList.removeAll(teammates.keySet());
            // Neighbours in the shuffled list are paired two at a time. With five players and one
            // pre-selected pair, three remain: indices 0 and 1 become a pair, and index 2 plays
            // without a teammate.
            for (int i = 0; i < playerList.size(); i += 2) {
                if (i + 1 < playerList.size()) {
                    UUID p1 = playerList.get(i);
                    UUID p2 = playerList.get(i + 1);
                    teammates.put(p1, p2);
                    teammates.put(p2, p1);

                    Player pl1 = Bukkit.getPlayer(p1);
                    Player pl2 = Bukkit.getPlayer(p2);
                    if (pl1 != null && pl2 != null) {
                        pl1.sendMessage(Component.text("§aYour teammate is §e" + pl2.getName()));
                        pl2.sendMessage(Component.text("§aYour teammate is §e" + pl1.getName()));
                    }
                } else {
                    // The odd player gets no teammates entry, so compass, reboot and duo win
                    // checks treat them as a team of one.
                    UUID p1 = playerList.get(i);
                    Player pl1 = Bukkit.getPlayer(p1);
                    if (pl1 != null) {
                        pl1.sendMessage(Component.text("§cYou do not have a teammate for this round!"));
                    }
                }
            }
        }

        // The index and the total let getScatteredSpawn pick a separate spawn for each player.
        for (int i = 0; i < players.size(); i++) {
            Player p = players.get(i);
            UUID uuid = p.getUniqueId();
            alivePlayers.add(uuid);
            allPlayers.add(uuid);

            p.setGameMode(org.bukkit.GameMode.SURVIVAL);
            p.teleport(plugin.getWorldManager().getScatteredSpawn(i, players.size()));

            // Each player gets the kit of the mode that won the vote.
            plugin.getKitManager().giveKit(p, currentMode);

            plugin.getGameScoreboard().createGameBoard(p);
            // Night vision for 200000 ticks, with no ambient effect or particles; enablePvP
            // removes it later.
            p.addPotionEffect(new org.bukkit.potion.PotionEffect(
                    org.bukkit.potion.PotionEffectType.NIGHT_VISION, 200000, 0, false, false));
        }

        // Start countdown
        int startCountdown = plugin.getConfig().getInt("game.start-countdown", 10);
        // A one-element array so the timer lambda can count down a captured value.
        final int[] count = {startCountdown};

        // Delay 0 shows the first number at once. With 10 the titles show 10 down to 1, and GO
        // comes on the 11th tick, 10 seconds after the round started.
        gameCountdownTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (count[0] > 0) {
                    // The last three numbers show in red.
                    NamedTextColor color = count[0] <= 3 ? NamedTextColor.RED : NamedTextColor.YELLOW;
                    p.showTitle(Title.title(
                            Component.text(String.valueOf(count[0]), color, TextDecoration.BOLD),
                            Component.text(currentMode.getColoredName()),
                            Title.Times.times(Duration.ofMillis(0), Duration.ofMillis(1100), Duration.ofMillis(0))
                    ));
                    p.playSound(p.getLocation(), org.bukkit.Sound.BLOCK_NOTE_BLOCK_PLING, 1f, 1f);
                } else {
                    p.showTitle(Title.title(
                            Component.text("GO!", NamedTextColor.GREEN, TextDecoration.BOLD),
                            Component.text("§cLava is rising!"),
                            Title.Times.times(Duration.ofMillis(0), Duration.ofSeconds(2), Duration.ofMillis(500))
                    ));
                    p.playSound(p.getLocation(), org.bukkit.Sound.ENTITY_ENDER_DRAGON_GROWL, 1f, 1f);
                }
            }

            if (count[0] <= 0) {
                // Cancelling here stops later runs; the decrement below still runs once on this
                // tick, which changes nothing.
                gameCountdownTask.cancel();
                gameCountdownTask = null;

                // Start the lava
                plugin.getLavaEngine().start(plugin.getWorldManager().getArenaWorld());

                // Start border shrink
                plugin.getWorldManager().startBorderShrink();

                // Track round time
                roundStartTime = System.currentTimeMillis();

                // Start lava warning loop
                startLavaWarningTask();
            }

            // Decremented after the titles, so the first tick shows the full count.
            count[0]--;
        }, 0L, 20L);

        // Start scoreboard update task, replacing the one an earlier round started
        if (scoreboardTask != null) scoreboardTask.cancel();
        // Ticks every second; outside ACTIVE it refreshes nothing.
        scoreboardTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (state == GameState.ACTIVE) {
                plugin.getGameScoreboard().updateAll();
            }
        }, 20L, 20L);
    }

    /**
     * Check if the round should end.
     */
    private void checkWinCondition() {
        // Win checks run only during ACTIVE, so eliminations after the end cannot end the round
        // twice.
        if (state != GameState.ACTIVE) return;

        if (currentTeamMode == TeamMode.SOLO) {
            // In solo, one alive player wins, and zero alive calls endRound with null for the
            // no-survivors screen.
            if (alivePlayers.size() <= 1) {
                Player winner = null;
                if (alivePlayers.size() == 1) {
                    UUID winnerUUID = alivePlayers.iterator().next();
                    // getPlayer returns null for a UUID that is not online, and endRound then
                    // shows the no-survivors screen.
                    winner = Bukkit.getPlayer(winnerUUID);
                }
                endRound(winner);
            }
        } else {
            // Duos win condition: are the remaining alive players all from the same team?
            if (!alivePlayers.isEmpty()) {
                // The alive players count as one team when each of them is either the first player
                // taken from the set or that player's teammate.
                boolean sameTeam = true;
                UUID firstPlayer = alivePlayers.iterator().next();
                UUID firstTeammate = teammates.get(firstPlayer);
                for (UUID uuid : alivePlayers) {
                    // Alive {A, B} with A and B paired stays one team; alive {A, C} does not. A
                    // player with no teammate only wins once they are the last one alive.
                    if (!uuid.equals(firstPlayer) && (firstTeammate == null || !uuid.equals(firstTeammate))) {
                        sameTeam = false;
                        break;
                    }
                }

                if (sameTeam) {
                    List<String> winnerNames = new ArrayList<>();
                    // An offline first player is left out of the name list.
                    Player p1 = Bukkit.getPlayer(firstPlayer);
                    if (p1 != null) winnerNames.add(p1.getName());
                    UUID tmUuid = teammates.get(firstPlayer);
                    if (tmUuid != null) {
                        // The teammate is named through OfflinePlayer, so a partner who was
                        // eliminated or is offline still shares the win. With A alive and B
                        // eliminated, and everyone else out, the result is "A & B".
                        OfflinePlayer p2 = Bukkit.getOfflinePlayer(tmUuid);
                        if (p2 != null && p2.getName() != null && !winnerNames.contains(p2.getName())) {
                            winnerNames.add(p2.getName());
                        }
                    }
                    // The list can be empty when neither name was found; endRoundTeams then falls
                    // back to endRound with no winner.
                    endRoundTeams(winnerNames);
                }
            } else {
                // In duos an empty alive set also ends the round with no winner.
                endRound(null); // cleared alive players to 0
            }
        }
    }

    /**
     * End the round and declare a winner.
     */
    public void endRound(Player winner) {
        // The ENDED guard makes a second call do nothing, for example when two eliminations on the
        // same tick both reach the win check.
        if (state == GameState.ENDED) return;
        state = GameState.ENDED;

        // All round tasks stop before the announcement, so lava and the warning loop cannot
        // eliminate anyone on the end screen.
        cancelCountdowns();
        plugin.getLavaEngine().stop();
        stopLavaWarningTask();
        plugin.getChaosManager().stop();
        
        // Clean up reboot channels
        for (UUID rUuid : new ArrayList<>(activeRebootChannels.keySet())) {
            // Loops over a copy because cancelChannel removes entries from activeRebootChannels.
            cancelChannel(rUuid, "§cGame ended.");
        }
        activeRebootChannels.clear();
        // Removes every reboot card left in the arena, including cards that were never used.
        cleanupRebootStands();
        stopSuddenDeath();

        // A null winner leads to the no-survivors messages in the else branch.
        if (winner != null) {
            broadcastAll(Component.text(""));
            broadcastAll(Component.text("  §6§l⭐ " + winner.getName() + " WINS! ⭐", NamedTextColor.GOLD, TextDecoration.BOLD));
            // Time uses getElapsedSeconds, so a round that ends before GO shows 0:00.
            broadcastAll(Component.text("  §7Mode: " + currentMode.getColoredName() + " §7| Time: §f" + formatTime(getElapsedSeconds())));
            broadcastAll(Component.text(""));

            // Winner title
            for (Player p : Bukkit.getOnlinePlayers()) {
                // Every online player sees the winner title, lobby and spectators included.
                p.showTitle(Title.title(
                        Component.text("⭐ " + winner.getName() + " WINS! ⭐", NamedTextColor.GOLD, TextDecoration.BOLD),
                        Component.text(currentMode.getDisplayName() + " | " + formatTime(getElapsedSeconds()), NamedTextColor.GRAY),
                        Title.Times.times(Duration.ofMillis(500), Duration.ofSeconds(5), Duration.ofSeconds(1))
                ));
                p.playSound(p.getLocation(), org.bukkit.Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1f);
            }
        } else {
            broadcastAll(Component.text("§c§lNo survivors! The lava consumed everyone!"));
            for (Player p : Bukkit.getOnlinePlayers()) {
                p.showTitle(Title.title(
                        Component.text("NO SURVIVORS", NamedTextColor.RED, TextDecoration.BOLD),
                        Component.text("The lava consumed everyone!", NamedTextColor.GRAY),
                        Title.Times.times(Duration.ofMillis(500), Duration.ofSeconds(5), Duration.ofSeconds(1))
                ));
            }
        }

        // Reset after delay
        int endDelay = plugin.getConfig().getInt("game.end-delay", 15);
        // The delay is in ticks: seconds times 20, so the default 15 gives 300 ticks.
        resetTask = Bukkit.getScheduler().runTaskLater(plugin, this::resetAndRestart, endDelay * 20L);
    }

    /**
     * Return all players to lobby for a new round.
     */
    public void resetAndRestart() {
        // Teleport everyone back to lobby
        lobbyBar.removeAll(); // Clear previous round players
        // Covers every online player, including spectators who joined mid-round, so everyone is
        // back in the lobby with a fresh inventory.
        for (Player p : Bukkit.getOnlinePlayers()) {
            p.teleport(plugin.getWorldManager().getLobbySpawnLocation());
            p.setGameMode(org.bukkit.GameMode.ADVENTURE);
            plugin.getKitManager().clearPlayer(p);
            // Full health and food, so a player does not carry damage into the next round.
            p.setHealth(20);
            p.setFoodLevel(20);
            
            // Re-give the Teammate Selection Book
            ItemStack selector = new ItemStack(Material.BOOK);
            ItemMeta selMeta = selector.getItemMeta();
            if (selMeta != null) {
                selMeta.displayName(Component.text("§a§lTeammate Selection §7(Right-Click)"));
                selMeta.lore(java.util.List.of(Component.text("§7Right-click in the lobby to select a teammate.")));
                selector.setItemMeta(selMeta);
            }
            // The book goes back into slot 4, where addPlayer also puts it.
            p.getInventory().setItem(4, selector);

            plugin.getGameScoreboard().createLobbyBoard(p);

            // The bar was emptied above, so each player is added exactly once.
            lobbyBar.addPlayer(p);
        }

        alivePlayers.clear();
        allPlayers.clear();
        votes.clear();
        teamVotes.clear();
        teammates.clear();
        chaosVotes.clear();
        // Lobby pairings last one round; players must invite each other again for the next.
        preSelectedTeams.clear();
        teamRequests.clear();

        // Clear reboot caches
        for (UUID rUuid : new ArrayList<>(activeRebootChannels.keySet())) {
            // Channels should already be gone after the end methods; this also covers a call to
            // resetAndRestart while a round is running.
            cancelChannel(rUuid, "§cGame reset.");
        }
        activeRebootChannels.clear();
        // Revives are limited per round, so the list starts empty for the next round.
        usedRevivePlayers.clear();
        cleanupRebootStands();
        stopSuddenDeath();

        // WAITING is set before updateLobbyBar and checkAutoStart, because both act only in that
        // state.
        state = GameState.WAITING;
        updateLobbyBar();

        broadcastAll(Component.text("§a§lNew round starting soon! §7Vote with /vote <mode>"));

        // Check if we can auto-start
        checkAutoStart();
    }

    /**
     * Force-start a round (admin command).
     */
    public void forceStart() {
        // Cancelling first stops a running lobby countdown from calling startRound a second time
        // on its final tick, and drops any pending reset.
        cancelCountdowns();
        state = GameState.WAITING; // Reset state so startRound works
        // startRound does the vote tally, pairing and teleports as in a normal start.
        startRound();
    }

    /**
     * Force-stop the current round (admin command).
     */
    public void forceStop() {
        // Runs the same stops as endRound, but goes straight to WAITING with no winner screen and
        // no delayed reset.
        cancelCountdowns();
        plugin.getLavaEngine().stop();
        stopLavaWarningTask();
        plugin.getChaosManager().stop();
        // WAITING is set before players are moved, so the lobby bar update below shows the waiting
        // title.
        state = GameState.WAITING;
        // Emptied first so the loop adds each player exactly once.
        lobbyBar.removeAll();

        // Return all players to lobby
        for (Player p : Bukkit.getOnlinePlayers()) {
            p.teleport(plugin.getWorldManager().getLobbySpawnLocation());
            p.setGameMode(org.bukkit.GameMode.ADVENTURE);
            plugin.getKitManager().clearPlayer(p);

            // Re-give the Teammate Selection Book
            ItemStack selector = new ItemStack(Material.BOOK);
            ItemMeta selMeta = selector.getItemMeta();
            if (selMeta != null) {
                selMeta.displayName(Component.text("§a§lTeammate Selection §7(Right-Click)"));
                selMeta.lore(java.util.List.of(Component.text("§7Right-click in the lobby to select a teammate.")));
                selector.setItemMeta(selMeta);
            }
            p.getInventory().setItem(4, selector);

            plugin.getGameScoreboard().createLobbyBoard(p);

            lobbyBar.addPlayer(p);
        }

        // Clears the round and lobby-pairing data, as resetAndRestart does.
        alivePlayers.clear();
        allPlayers.clear();
        teammates.clear();
        teamVotes.clear();
        chaosVotes.clear();
        preSelectedTeams.clear();
        teamRequests.clear();

        for (UUID rUuid : new ArrayList<>(activeRebootChannels.keySet())) {
            cancelChannel(rUuid, "§cGame reset.");
        }
        activeRebootChannels.clear();
        usedRevivePlayers.clear();
        cleanupRebootStands();
        stopSuddenDeath();

        // Unlike resetAndRestart, no checkAutoStart follows, so a new countdown begins on the next
        // join or manual start.
        updateLobbyBar();

        broadcastAll(Component.text("§c§lRound force stopped by admin."));
    }

    private void cancelCountdowns() {
        // Each task is cancelled and then nulled, so later calls see nothing to cancel and
        // startRound's flow sees no stale timer.
        if (lobbyCountdownTask != null) {
            lobbyCountdownTask.cancel();
            lobbyCountdownTask = null;
        }
        if (gameCountdownTask != null) {
            gameCountdownTask.cancel();
            gameCountdownTask = null;
        }
        // A forced start or stop during the end screen drops the pending return to the lobby.
        if (resetTask != null) {
            resetTask.cancel();
            resetTask = null;
        }
    }

    public void setCurrentMode(GameMode mode) {
        // Overwritten at the next startRound whenever any mode vote exists.
        this.currentMode = mode;
    }

    /**
     * Broadcast to all online players.
     */
    public void broadcastAll(Component message) {
        // Reaches every online player, whatever world they are in.
        for (Player p : Bukkit.getOnlinePlayers()) {
            p.sendMessage(message);
        }
    }

    /**
     * Broadcast to players in the arena world.
     */
    public void broadcastArena(Component message) {
        // Only players standing in the arena world get the message; with no arena world nothing is
        // sent.
        if (plugin.getWorldManager().getArenaWorld() != null) {
            for (Player p : plugin.getWorldManager().getArenaWorld().getPlayers()) {
                p.sendMessage(message);
            }
        }
    }

    private String formatTime(long seconds) {
        // 125 seconds becomes 2 minutes and 5 seconds, shown as "2:05".
        long mins = seconds / 60;
        long secs = seconds % 60;
        return String.format("%d:%02d", mins, secs);
    }

    // --- Getters ---
    public GameState getState() { return state; }
    public GameMode getCurrentMode() { return currentMode; }
    /**
     * Read-only view of the live set; callers see later changes but cannot modify it.
     */
    public Set<UUID> getAlivePlayers() { return Collections.unmodifiableSet(alivePlayers); }
    public int getAliveCount() { return alivePlayers.size(); }
    /**
     * Players who join mid-round as spectators do not change this number.
     */
    public int getTotalPlayers() { return totalPlayersAtStart; }
    /**
     * True only for players still alive in the round; spectators and eliminated players return
     * false.
     */
    public boolean isPlaying(Player player) { return alivePlayers.contains(player.getUniqueId()); }
    /**
     * Read-only view of the live votes map.
     */
    public Map<UUID, GameMode> getVotes() { return Collections.unmodifiableMap(votes); }

    public int getOnlineCount() {
        // leavingPlayer is null outside removePlayer, and equals(null) is false, so everyone is
        // counted then. While a quit is handled, the quitting player is left out.
        return (int) Bukkit.getOnlinePlayers().stream().filter(p -> !p.getUniqueId().equals(leavingPlayer)).count();
    }

    public long getElapsedSeconds() {
        // Zero from round start until its GO, so elapsed time reads 0 before the round's clock
        // has started.
        if (roundStartTime == 0) return 0;
        // Integer division rounds down: 5999 ms reads as 5 seconds.
        return (System.currentTimeMillis() - roundStartTime) / 1000;
    }

    /**
     * WAITING shows online against the minimum; COUNTDOWN is left alone because the countdown task
     * writes the bar; ACTIVE and ENDED hide and empty it.
     */
    public void updateLobbyBar() {
        if (state == GameState.WAITING) {
            int minPlayers = plugin.getConfig().getInt("game.min-players", 2);
            int online = getOnlineCount();
            lobbyBar.setTitle("§6§lCinderscape §7| §eWaiting for players (§f" + online + "/" + minPlayers + "§e)");
            lobbyBar.setColor(BarColor.YELLOW);
            lobbyBar.setStyle(BarStyle.SOLID);
            
            // Set progress based on threshold
            double progress = Math.min(1.0, (double) online / minPlayers);
            lobbyBar.setProgress(progress);
            lobbyBar.setVisible(true);
        } else if (state != GameState.COUNTDOWN) {
            lobbyBar.setVisible(false);
            lobbyBar.removeAll();
        }
    }

    /**
     * Clean up boss bars and tasks.
     */
    public void cleanup() {
        // Removes everyone from the lobby bar and stops the lava warning loop with its bars.
        if (lobbyBar != null) {
            lobbyBar.removeAll();
        }
        stopLavaWarningTask();
    }

    // --- Lava Warning System ---

    private void startLavaWarningTask() {
        // Stops any earlier loop and clears its bars first, so only one warning loop runs.
        stopLavaWarningTask();
        // Runs every 5 ticks (0.25 s), the step that each warning countdown subtracts.
        lavaWarningTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // Returns without work outside ACTIVE; stopLavaWarningTask cancels the loop when the
            // round ends.
            if (state != GameState.ACTIVE) return;

            // Point compasses at the teammate's location in Duos
            if (currentTeamMode == TeamMode.DUOS) {
                // Only alive survival players get a compass target, and only toward a partner who
                // is also in survival.
                for (UUID uuid : alivePlayers) {
                    Player p = Bukkit.getPlayer(uuid);
                    if (p == null || !p.isOnline() || p.getGameMode() != org.bukkit.GameMode.SURVIVAL) continue;

                    UUID tmUuid = teammates.get(uuid);
                    if (tmUuid != null) {
                        Player teammate = Bukkit.getPlayer(tmUuid);
                        if (teammate != null && teammate.isOnline() && teammate.getGameMode() == org.bukkit.GameMode.SURVIVAL) {
                            p.setCompassTarget(teammate.getLocation());
                        }
                    }
                }
            }

            for (UUID uuid : new ArrayList<>(alivePlayers)) { // a death below removes from the set
                if (state != GameState.ACTIVE) break; // that death may have ended the round
                Player p = Bukkit.getPlayer(uuid);
                if (p == null || !p.isOnline() || p.getGameMode() != org.bukkit.GameMode.SURVIVAL) continue;

                // A player counts as in lava when the block at their feet or at their eyes is
                // lava.
                boolean inLava = p.getLocation().getBlock().getType() == Material.LAVA ||
                        p.getEyeLocation().getBlock().getType() == Material.LAVA;

                if (inLava) {
                    // The first check in lava creates the bar at 5.0 s without subtracting
                    // anything. Twenty more checks take it to 0, so death comes 5 seconds after
                    // the bar appears.
                    if (!warningBars.containsKey(uuid)) {
                        BossBar bar = Bukkit.createBossBar(
                                "§c§l⚠ WARNING: IN LAVA! (§f5.0s§c§l)",
                                BarColor.RED, BarStyle.SOLID
                        );
                        bar.addPlayer(p);
                        warningBars.put(uuid, bar);
                        warningTimes.put(uuid, 5.0);
                    } else {
                        // warningTimes has this key whenever warningBars does, so the unboxing
                        // here has a value.
                        double timeLeft = warningTimes.get(uuid) - 0.25;
        
                        if (timeLeft <= 0) {
                            p.setHealth(0); // Direct health drop to trigger eliminations
                            // Clears the bar and timer right after the health drop, so the next
                            // check starts nothing for this player.
                            removeLavaWarning(uuid);
                        } else {
                            warningTimes.put(uuid, timeLeft);
                            BossBar bar = warningBars.get(uuid);
                            bar.setTitle("§c§l⚠ WARNING: IN LAVA! (§f" + String.format(java.util.Locale.US, "%.1f", timeLeft) + "s§c§l)");
                            // For example, 2.5 s left gives a progress of 0.5.
                            bar.setProgress(Math.max(0, timeLeft / 5.0));
        
                            p.playSound(p.getLocation(), org.bukkit.Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 0.5f);
                        }
                    }
                } else {
                    // Leaving lava clears the timer completely, so going back in starts again at
                    // 5.0 s.
                    removeLavaWarning(uuid);
                }
            }
        }, 5L, 5L);
    }

    private void removeLavaWarning(UUID uuid) {
        // Does nothing for a player with no bar.
        BossBar bar = warningBars.remove(uuid);
        if (bar != null) bar.removeAll();
        warningTimes.remove(uuid);
    }

    private void stopLavaWarningTask() {
        if (lavaWarningTask != null) {
            lavaWarningTask.cancel();
            lavaWarningTask = null;
        }
        // Takes every warning bar off the screens before both maps are cleared.
        for (BossBar bar : warningBars.values()) bar.removeAll();
        warningBars.clear();
        warningTimes.clear();
    }

    /**
     * Enable PvP in the arena.
     */
    public void enablePvP() {
        // Fires once per round; startRound resets the flag.
        if (pvpEnabled) return;
        pvpEnabled = true;

        // The flag is set even when no arena world exists, and then no message or sound is sent.
        if (plugin.getWorldManager().getArenaWorld() != null) {
            plugin.getWorldManager().getArenaWorld().setPVP(true);
            broadcastArena(Component.text("§c§l⚔ PVP has been enabled!"));

            // Play sound for arena players and remove night vision
            for (Player p : plugin.getWorldManager().getArenaWorld().getPlayers()) {
                p.playSound(p.getLocation(), org.bukkit.Sound.ENTITY_WITHER_SPAWN, 1f, 1f);
                // Night vision is removed from everyone in the arena world, spectators included.
                p.removePotionEffect(org.bukkit.potion.PotionEffectType.NIGHT_VISION);
            }
        }
    }

    public boolean isPvpEnabled() { return pvpEnabled; }

    // --- Duos / Team Methods ---

    public void endRoundTeams(List<String> winnerNames) {
        // Shares endRound's ENDED guard, so only one of the two end methods can run for a round.
        if (state == GameState.ENDED) return;
        state = GameState.ENDED;

        // Same stop steps as endRound, so no task keeps running on the end screen.
        cancelCountdowns();
        plugin.getLavaEngine().stop();
        stopLavaWarningTask();
        plugin.getChaosManager().stop();

        for (UUID rUuid : new ArrayList<>(activeRebootChannels.keySet())) {
            // Loops over a copy because cancelChannel removes entries from the map.
            cancelChannel(rUuid, "§cGame ended.");
        }
        activeRebootChannels.clear();
        cleanupRebootStands();
        stopSuddenDeath();

        if (!winnerNames.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            // Joins the names with " & ": ["A", "B"] gives "A & B", and a single name stands
            // alone.
            for (int i = 0; i < winnerNames.size(); i++) {
                sb.append(winnerNames.get(i));
                if (i + 1 < winnerNames.size()) {
                    sb.append(" & ");
                }
            }
            String namesStr = sb.toString();

            broadcastAll(Component.text(""));
            broadcastAll(Component.text("  §6§l⭐ TEAM " + namesStr + " WINS! ⭐", NamedTextColor.GOLD, TextDecoration.BOLD));
            broadcastAll(Component.text("  §7Mode: " + currentMode.getColoredName() + " §7| Time: §f" + formatTime(getElapsedSeconds())));
            broadcastAll(Component.text(""));

            for (Player p : Bukkit.getOnlinePlayers()) {
                p.showTitle(Title.title(
                        Component.text("⭐ TEAM WINS! ⭐", NamedTextColor.GOLD, TextDecoration.BOLD),
                        Component.text(namesStr, NamedTextColor.GRAY),
                        Title.Times.times(Duration.ofMillis(500), Duration.ofSeconds(5), Duration.ofSeconds(1))
                ));
                p.playSound(p.getLocation(), org.bukkit.Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1f);
            }

            int endDelay = plugin.getConfig().getInt("game.end-delay", 15);
            // The reset is scheduled only in this branch; the else branch relies on endRound to
            // schedule its own.
            resetTask = Bukkit.getScheduler().runTaskLater(plugin, this::resetAndRestart, endDelay * 20L);
        } else {
            // endRound returns at once on an ENDED round, so the state goes back for it to
            // announce and reset.
            state = GameState.ACTIVE;
            // endRound announces no survivors and schedules the reset.
            endRound(null);
        }
    }

    public boolean isTeammate(Player p1, Player p2) {
        // Returns false outside duos, even if the teammates map still holds pairs.
        if (currentTeamMode != TeamMode.DUOS) return false;
        UUID teammateUUID = teammates.get(p1.getUniqueId());
        return teammateUUID != null && teammateUUID.equals(p2.getUniqueId());
    }

    public TeamMode getCurrentTeamMode() {
        // Returns the current team mode: SOLO, a vote result, or a value set through
        // setCurrentTeamMode.
        return currentTeamMode;
    }

    public void setCurrentTeamMode(TeamMode teamMode) {
        // startRound overwrites this whenever any team vote exists.
        this.currentTeamMode = teamMode;
    }

    public boolean isChaosEnabled() {
        return chaosEnabled;
    }

    public void setChaosEnabled(boolean enabled) {
        // Changes only the flag; the chaos manager is neither started nor stopped here.
        this.chaosEnabled = enabled;
    }

    // --- Pre-selected teammates, invites, and dynamic status methods ---

    public void openTeammateSelector(Player player) {
        // 27 slots make three rows; players beyond 27 others are not shown.
        int slots = 27;
        org.bukkit.inventory.Inventory gui = Bukkit.createInventory(player, slots, Component.text("Select Teammate"));

        int index = 0;
        for (Player p : Bukkit.getOnlinePlayers()) {
            // The viewer is left out, so no one can pick themselves from this menu.
            if (p.getUniqueId().equals(player.getUniqueId())) continue;
            if (index >= slots) break;

            ItemStack head = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) head.getItemMeta();
            if (meta != null) {
                meta.setOwningPlayer(p);
                meta.displayName(Component.text("§e" + p.getName()));

                List<Component> lore = new ArrayList<>();
                // A player already in a pre-selected pair shows their partner, provided the
                // partner is online.
                UUID partner = preSelectedTeams.get(p.getUniqueId());
                if (partner != null) {
                    Player partnerPlayer = Bukkit.getPlayer(partner);
                    if (partnerPlayer != null) {
                        lore.add(Component.text("§7Teamed with §a" + partnerPlayer.getName()));
                    }
                } else {
                    // "Pending" appears only for the player the viewer has invited; an invite the
                    // viewer received shows "Left-click" like any other head.
                    UUID request = teamRequests.get(player.getUniqueId());
                    if (request != null && request.equals(p.getUniqueId())) {
                        lore.add(Component.text("§bPending invitation sent..."));
                    } else {
                        lore.add(Component.text("§aLeft-click to team up!"));
                    }
                }

                meta.lore(lore);
                head.setItemMeta(meta);
            }
            // Heads fill slots from 0 in the order the server lists online players.
            gui.setItem(index++, head);
        }

        player.openInventory(gui);
    }

    public void handleTeammateInvite(Player sender, Player target) {
        UUID sUuid = sender.getUniqueId();
        UUID tUuid = target.getUniqueId();

        // Neither side may already be in a pre-selected pair; /team leave has to break it up
        // first.
        if (preSelectedTeams.containsKey(sUuid)) {
            sender.sendMessage(Component.text("§cYou are already teamed up! Type /team leave to split up."));
            return;
        }
        if (preSelectedTeams.containsKey(tUuid)) {
            sender.sendMessage(Component.text("§cThat player is already in a team."));
            return;
        }

        // Inviting the same player again is refused while that invite is still open.
        if (teamRequests.get(sUuid) != null && teamRequests.get(sUuid).equals(tUuid)) {
            sender.sendMessage(Component.text("§cYou have already invited " + target.getName() + "! Please wait for them to accept."));
            return;
        }

        // If the target had already invited the sender, this click accepts it. Both directions are
        // stored and both invites are removed.
        if (teamRequests.get(tUuid) != null && teamRequests.get(tUuid).equals(sUuid)) {
            // Mutual accept!
            preSelectedTeams.put(sUuid, tUuid);
            preSelectedTeams.put(tUuid, sUuid);
            teamRequests.remove(sUuid);
            teamRequests.remove(tUuid);

            sender.sendMessage(Component.text("§a§lYou are now teamed with " + target.getName() + "!"));
            target.sendMessage(Component.text("§a§lYou are now teamed with " + sender.getName() + "!"));

            sender.playSound(sender.getLocation(), org.bukkit.Sound.ENTITY_PLAYER_LEVELUP, 1f, 1f);
            target.playSound(target.getLocation(), org.bukkit.Sound.ENTITY_PLAYER_LEVELUP, 1f, 1f);
        } else {
            // Otherwise the sender's one open invite is set or replaced. If A invites B and then
            // C, the invite to B is gone; B clicking A then sends a new invite to A, and A
            // clicking B completes the pair.
            teamRequests.put(sUuid, tUuid);
            sender.sendMessage(Component.text("§aTeammate invitation sent to " + target.getName() + "!"));
            target.sendMessage(Component.text("§e§l" + sender.getName() + " wants to team up with you! Right-click your Teammate Selection book to accept."));
            target.playSound(target.getLocation(), org.bukkit.Sound.BLOCK_NOTE_BLOCK_PLING, 1f, 1f);
        }
    }

    public void handleTeamLeave(Player player) {
        UUID uuid = player.getUniqueId();
        // Only players in a pre-selected pair can leave one.
        if (!preSelectedTeams.containsKey(uuid)) {
            player.sendMessage(Component.text("§cYou are not in a team."));
            return;
        }

        UUID partnerUuid = preSelectedTeams.remove(uuid);
        // Removes the mirrored entry too, so neither side is left pointing at the other.
        preSelectedTeams.remove(partnerUuid);

        player.sendMessage(Component.text("§cYou left your team."));

        Player partner = Bukkit.getPlayer(partnerUuid);
        if (partner != null && partner.isOnline()) {
            partner.sendMessage(Component.text("§c" + player.getName() + " left your team."));
        }
    }

    public void startRebootChannel(Player reviver, Player target, ArmorStand stand) {
        UUID rUuid = reviver.getUniqueId();
        // One channel per reviver; another try must wait until this one completes or is cancelled.
        if (activeRebootChannels.containsKey(rUuid)) {
            reviver.sendMessage(Component.text("§cYou are already reviving your teammate!"));
            return;
        }

        // Slowness for 120 ticks (6 s) at amplifier 2 covers the 5-second channel; cancelChannel
        // and completeReboot remove it early.
        reviver.addPotionEffect(new org.bukkit.potion.PotionEffect(org.bukkit.potion.PotionEffectType.SLOWNESS, 120, 2));
        reviver.sendMessage(Component.text("§a§lRebooting " + target.getName() + "... Stand still and do not take damage for 5 seconds!"));
        target.sendMessage(Component.text("§b§l" + reviver.getName() + " is attempting to reboot you..."));

        // The anonymous Runnable keeps the seconds counter between runs; the first run comes one
        // second after the start.
        BukkitTask task = Bukkit.getScheduler().runTaskTimer(plugin, new Runnable() {
            int seconds = 0;
            @Override
            public void run() {
                // Cancels when the round is over, either player is offline, the reviver has died,
                // or the card's stand is gone.
                if (state != GameState.ACTIVE || !reviver.isOnline() || reviver.isDead() || !target.isOnline() || !stand.isValid()) {
                    cancelChannel(rUuid, "§cReboot cancelled.");
                    return;
                }

                // Check distance
                if (reviver.getLocation().distance(stand.getLocation()) > 4.0) {
                    cancelChannel(rUuid, "§cReboot cancelled! You walked too far away.");
                    return;
                }

                seconds++;
                // Runs 1 to 4 show progress; the fifth run, five seconds after the start,
                // completes the reboot.
                if (seconds >= 5) {
                    completeReboot(rUuid);
                } else {
                    reviver.showTitle(Title.title(
                            Component.text("REBOOTING Teammate", NamedTextColor.AQUA),
                            Component.text(seconds + "/5s", NamedTextColor.YELLOW),
                            Title.Times.times(Duration.ofMillis(0), Duration.ofSeconds(2), Duration.ofMillis(0))
                    ));
                    // The pitch climbs 0.1 a second, from 0.6 to 0.9.
                    reviver.playSound(reviver.getLocation(), org.bukkit.Sound.BLOCK_NOTE_BLOCK_PLING, 1f, 0.5f + (0.1f * seconds));
                    reviver.getWorld().spawnParticle(Particle.PORTAL, stand.getLocation().add(0, 1, 0), 15, 0.3, 0.5, 0.3, 0.1);
                }
            }
        }, 20L, 20L);

        // Stored after scheduling; the first run is a second away, so the entry exists before any
        // run reads it.
        activeRebootChannels.put(rUuid, new RebootChannel(task, reviver, target, stand));
    }

    public void checkAndCancelRebootChannel(Player player) {
        UUID uuid = player.getUniqueId();
        // Does nothing for a player who is not channelling.
        if (activeRebootChannels.containsKey(uuid)) {
            cancelChannel(uuid, "§c§lReboot cancelled! You took damage.");
        }
    }

    public void cancelChannel(UUID rUuid, String reason) {
        // Removed first, so a second cancel, or a cancel after completion, finds nothing and does
        // nothing. The stand stays in place for another try.
        RebootChannel chan = activeRebootChannels.remove(rUuid);
        if (chan != null) {
            chan.task.cancel();
            chan.reviver.removePotionEffect(org.bukkit.potion.PotionEffectType.SLOWNESS);
            chan.reviver.sendMessage(Component.text(reason));
            chan.reviver.showTitle(Title.title(
                    Component.text("REBOOT FAILED", NamedTextColor.RED),
                    Component.text("Channel broken", NamedTextColor.GRAY),
                    Title.Times.times(Duration.ofMillis(200), Duration.ofSeconds(2), Duration.ofMillis(200))
            ));
            chan.reviver.playSound(chan.reviver.getLocation(), org.bukkit.Sound.ENTITY_ITEM_BREAK, 1f, 0.8f);
        }
    }

    public void completeReboot(UUID rUuid) {
        // Removed first, so a later cancelChannel for the same reviver does nothing.
        RebootChannel chan = activeRebootChannels.remove(rUuid);
        if (chan != null) {
            chan.task.cancel();
            chan.reviver.removePotionEffect(org.bukkit.potion.PotionEffectType.SLOWNESS);

            Player reviver = chan.reviver;
            Player target = chan.target;

            // Despawn card
            chan.stand.remove();
            // Both players are marked, so if either dies again no card is spawned for them.
            usedRevivePlayers.add(reviver.getUniqueId());
            usedRevivePlayers.add(target.getUniqueId());

            // Revive target
            alivePlayers.add(target.getUniqueId());
            target.setGameMode(org.bukkit.GameMode.SURVIVAL);
            // The target appears two blocks above the reviver.
            target.teleport(reviver.getLocation().add(0, 2, 0));
            target.setHealth(20.0);
            target.setFoodLevel(20);

            // A fixed basic loadout replaces the inventory, whatever kit mode the round uses.
            target.getInventory().clear();
            target.getInventory().setHelmet(new ItemStack(Material.LEATHER_HELMET));
            target.getInventory().setChestplate(new ItemStack(Material.LEATHER_CHESTPLATE));
            target.getInventory().setLeggings(new ItemStack(Material.LEATHER_LEGGINGS));
            target.getInventory().setBoots(new ItemStack(Material.LEATHER_BOOTS));
            target.getInventory().setItem(0, new ItemStack(Material.STONE_SWORD));
            target.getInventory().setItem(1, new ItemStack(Material.STONE_PICKAXE));
            target.getInventory().setItem(2, new ItemStack(Material.COBBLESTONE, 64));
            target.getInventory().setItem(3, new ItemStack(Material.COOKED_BEEF, 16));

            // Night vision only before PvP, matching enablePvP, which removes it when PvP starts.
            if (!pvpEnabled) {
                target.addPotionEffect(new org.bukkit.potion.PotionEffect(org.bukkit.potion.PotionEffectType.NIGHT_VISION, 200000, 0, false, false));
            }

            broadcastArena(Component.text("§a§lREBOOT! §e" + target.getName() + " §7was successfully rebooted by §e" + reviver.getName() + "!"));

            reviver.showTitle(Title.title(
                    Component.text("TEAMMATE REBOOTED", NamedTextColor.GREEN),
                    Component.text(target.getName() + " is back in the game!", NamedTextColor.GRAY),
                    Title.Times.times(Duration.ofMillis(200), Duration.ofSeconds(3), Duration.ofMillis(200))
            ));
            reviver.playSound(reviver.getLocation(), org.bukkit.Sound.ENTITY_PLAYER_LEVELUP, 1f, 1f);

            target.showTitle(Title.title(
                    Component.text("REBOOTED!", NamedTextColor.GREEN, TextDecoration.BOLD),
                    Component.text("Respawned by " + reviver.getName(), NamedTextColor.GRAY),
                    Title.Times.times(Duration.ofMillis(200), Duration.ofSeconds(4), Duration.ofMillis(200))
            ));
            target.playSound(target.getLocation(), org.bukkit.Sound.ENTITY_PLAYER_LEVELUP, 1f, 1f);

            // Gives the revived player the in-round sidebar again, then refreshes everyone's
            // counts.
            plugin.getGameScoreboard().createGameBoard(target);
            plugin.getGameScoreboard().updateAll();
        }
    }

    public void startSuddenDeath(World world) {
        // Does nothing unless a round is active.
        if (state != GameState.ACTIVE) return;

        broadcastAll(Component.text("§c§l⚠ SUDDEN DEATH ACTIVATED! §eThe border is shrinking rapidly and acid rain is falling!", NamedTextColor.RED, TextDecoration.BOLD));
        for (Player p : Bukkit.getOnlinePlayers()) {
            p.playSound(p.getLocation(), org.bukkit.Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 1f, 0.5f);
            p.showTitle(Title.title(
                    Component.text("SUDDEN DEATH", NamedTextColor.RED, TextDecoration.BOLD),
                    Component.text("Rapid border shrink & Acid rain!", NamedTextColor.YELLOW),
                    Title.Times.times(Duration.ofMillis(200), Duration.ofSeconds(4), Duration.ofMillis(200))
            ));
        }

        org.bukkit.WorldBorder border = world.getWorldBorder();
        // The border shrinks from its current size to 4 blocks wide over 40 seconds.
        border.setSize(4.0, 40L); // Shrink to 4 blocks wide over 40 seconds

        // Each second, 2 HP (one heart) comes off every alive survival player; a player at 20 HP
        // with no healing dies after 10 ticks.
        suddenDeathTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (state != GameState.ACTIVE) {
                stopSuddenDeath();
                return;
            }
            for (UUID uuid : new ArrayList<>(alivePlayers)) { // a death below removes from the set
                if (state != GameState.ACTIVE) break; // that death may have ended the round
                Player p = Bukkit.getPlayer(uuid);
                if (p != null && p.isOnline() && p.getGameMode() == org.bukkit.GameMode.SURVIVAL) {
                    double newHealth = p.getHealth() - 2.0;
                    // Clamped at 0 because setHealth rejects negative values.
                    p.setHealth(Math.max(0.0, newHealth));
                    p.getWorld().spawnParticle(Particle.TRIAL_SPAWNER_DETECTION, p.getLocation().add(0, 1, 0), 10, 0.2, 0.5, 0.2, 0.05);
                    p.playSound(p.getLocation(), org.bukkit.Sound.BLOCK_LAVA_EXTINGUISH, 0.5f, 1.5f);
                }
            }
        }, 20L, 20L);
    }

    private void stopSuddenDeath() {
        // Cancelled by both end methods, forceStop, resetAndRestart, and by the task itself once
        // the round is no longer active.
        if (suddenDeathTask != null) {
            suddenDeathTask.cancel();
            suddenDeathTask = null;
        }
    }

    // --- Public Getters ---
    public UUID getTeammate(UUID playerUUID) { return teammates.get(playerUUID); }
    /**
     * True for players who were rebooted or who rebooted someone this round.
     */
    public boolean hasUsedRevive(UUID playerUUID) { return usedRevivePlayers.contains(playerUUID); }
    
    public void cleanupRebootStands() {
        // Scans every entity in the arena world and removes only armor stands with the reboot tag;
        // with no arena world it does nothing.
        World arena = plugin.getWorldManager().getArenaWorld();
        if (arena != null) {
            for (org.bukkit.entity.Entity entity : arena.getEntities()) {
                if (entity instanceof ArmorStand stand) {
                    if (stand.getScoreboardTags().contains("cinderscape_reboot_stand")) {
                        stand.remove();
                    }
                }
            }
        }
    }
}

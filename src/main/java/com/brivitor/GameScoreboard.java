/*
 * Builds and tracks a sidebar for each player, keyed by UUID. Every refresh discards the old
 * Scoreboard and builds a new one, so text from an earlier state never lingers. updateAll picks
 * the lobby or in-game layout from the GameManager's state. Every value shown is read fresh from
 * the GameManager, WorldManager and LavaEngine at build time. removePlayer and cleanup give
 * players back the server's main scoreboard.
 */
package com.brivitor;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Criteria;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * Manages the in-game sidebar scoreboard with personalized info per player.
 */
public class GameScoreboard {

    private final BriviTorPlugin plugin;
    /**
     * Players who go offline keep their entry here until removePlayer or cleanup runs.
     */
    private final Map<UUID, Scoreboard> playerBoards = new HashMap<>();

    public GameScoreboard(BriviTorPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Creates the lobby scoreboard for a player
     */
    public void createLobbyBoard(Player player) {
        ScoreboardManager manager = Bukkit.getScoreboardManager();
        Scoreboard board = manager.getNewScoreboard();

        Objective obj = board.registerNewObjective("lobby", Criteria.DUMMY,
                Component.text("🔥 CINDERSCAPE", NamedTextColor.GOLD, TextDecoration.BOLD));
        obj.setDisplaySlot(DisplaySlot.SIDEBAR);

        GameManager gm = plugin.getGameManager();

        // Scores run from 7 down to 1 and the sidebar sorts highest first, so the call order is
        // the top-to-bottom order on screen.
        int line = 7;
        // Only COUNTDOWN reads Starting; every other state reads Waiting.
        setLine(obj, line--, "§eStatus: §a" + (gm.getState() == GameState.COUNTDOWN ? "Starting" : "Waiting"));
        setLine(obj, line--, "§ePlayers: §f" + gm.getOnlineCount());
        setLine(obj, line--, "§eModes (N/D/FK):");
        setLine(obj, line--, "§7§l" + gm.getVoteCount(GameMode.NAKED) + " §7/ §b§l" 
            + gm.getVoteCount(GameMode.DIAMOND) + " §7/ §6§l" 
            + gm.getVoteCount(GameMode.FULL_KIT));
        setLine(obj, line--, "§eTeam (S/D): §a" + gm.getTeamVoteCount(TeamMode.SOLO) + "§7/§b" 
            + gm.getTeamVoteCount(TeamMode.DUOS));
        setLine(obj, line--, "§eChaos (Y/N): §d" + gm.getChaosVoteCount(true) + "§7/§7" 
            + gm.getChaosVoteCount(false));
        setLine(obj, line--, "§dSingularity™");

        player.setScoreboard(board);
        // For a key already present, put only replaces the value and makes no structural change,
        // which lets updateAll call this while iterating the map.
        playerBoards.put(player.getUniqueId(), board);
    }

    /**
     * Creates the in-game scoreboard for a player
     */
    public void createGameBoard(Player player) {
        ScoreboardManager manager = Bukkit.getScoreboardManager();
        Scoreboard board = manager.getNewScoreboard();

        Objective obj = board.registerNewObjective("game", Criteria.DUMMY,
                Component.text("🔥 CINDERSCAPE", NamedTextColor.GOLD, TextDecoration.BOLD));
        obj.setDisplaySlot(DisplaySlot.SIDEBAR);

        GameManager gm = plugin.getGameManager();
        
        // Calculate data
        double borderSize = 0;
        // With no arena world the Border line shows 0.
        if (plugin.getWorldManager().getArenaWorld() != null) {
            borderSize = plugin.getWorldManager().getArenaWorld().getWorldBorder().getSize();
        }

        String modeText = gm.getCurrentMode().getDisplayName() 
            + (gm.isChaosEnabled() ? " §d(Chaos)" : "");
        
        // Any team mode other than SOLO is shown as Duos.
        String teamStr = (gm.getCurrentTeamMode() == TeamMode.SOLO) ? "Solos" : "Duos";

        // Without the partner line there are eight lines, scored 10 down to 3; with it there are
        // nine, scored 10 down to 2.
        int score = 10;
        setLine(obj, score--, "§eMode: §f" + modeText);
        
        // Distance to partner (if applicable)
        if (gm.getCurrentTeamMode() == TeamMode.DUOS) {
            UUID teammateUuid = gm.getTeammate(player.getUniqueId());
            // In Duos, a player with no teammate gets no partner line at all.
            if (teammateUuid != null) {
                Player teammate = Bukkit.getPlayer(teammateUuid);
                // A teammate who is offline, or whom GameManager no longer counts as playing, is
                // shown as Dead.
                if (teammate != null && teammate.isOnline() && gm.isPlaying(teammate)) {
                     double dist = player.getLocation().distance(teammate.getLocation());
                     // The cast truncates, so 12.9 blocks shows as 12m.
                     setLine(obj, score--, "§ePartner: §a" + (int)dist + "m");
                } else {
                     setLine(obj, score--, "§ePartner: §cDead");
                }
            }
        }

        setLine(obj, score--, "§eTeam: §f" + teamStr);
        setLine(obj, score--, "§eAlive: §f" + gm.getAliveCount() + "/" + gm.getTotalPlayers());
        
        // Lava display - show grace period countdown if applicable
        int graceSecs = plugin.getLavaEngine().getGraceSecondsRemaining();
        // With 125 seconds of grace left, mins is 2 and secs is 5, shown as 2:05; at 0 the current
        // lava Y is shown instead.
        if (graceSecs > 0) {
            int mins = graceSecs / 60;
            int secs = graceSecs % 60;
            setLine(obj, score--, "§eLava Y: §aGrace (" + String.format("%d:%02d", mins, secs) + ")");
        } else {
            setLine(obj, score--, "§eLava Y: §c" + plugin.getLavaEngine().getCurrentY());
        }
        
        setLine(obj, score--, "§eBorder: §a" + (int)borderSize);
        setLine(obj, score--, "§ePvP: " + (gm.isPvpEnabled() ? "§c⚔ On" : "§a🛡 Off"));
        setLine(obj, score--, "§eTime: §f" + formatTime(gm.getElapsedSeconds()));
        setLine(obj, score--, "§dSingularity™");

        player.setScoreboard(board);
        playerBoards.put(player.getUniqueId(), board);
    }

    /**
     * Update scoreboards for all players based on current game state
     */
    public void updateAll() {
        GameManager gm = plugin.getGameManager();
        GameState state = gm.getState();
        
        for (Map.Entry<UUID, Scoreboard> entry : playerBoards.entrySet()) {
            Player player = Bukkit.getPlayer(entry.getKey());
            if (player != null && player.isOnline()) {
                // ENDED matches neither branch, so boards keep their last contents until the state
                // changes.
                if (state == GameState.WAITING || state == GameState.COUNTDOWN) {
                    createLobbyBoard(player);
                } else if (state == GameState.ACTIVE) {
                    createGameBoard(player);
                }
            }
        }
    }

    /**
     * Removes a player's scoreboard
     */
    public void removePlayer(Player player) {
        playerBoards.remove(player.getUniqueId());
        player.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
    }

    /**
     * Clears all scoreboards
     */
    public void cleanup() {
        for (UUID uuid : playerBoards.keySet()) {
            Player player = Bukkit.getPlayer(uuid);
            // Offline players only lose their entry; the map is cleared after the loop so the key
            // set is not changed while it is being iterated.
            if (player != null && player.isOnline()) {
                player.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
            }
        }
        playerBoards.clear();
    }

    private void setLine(Objective obj, int score, String text) {
        // The line text is itself the score entry, so two lines with identical text would share
        // one entry and show only once.
        obj.getScore(text).setScore(score);
    }

    /**
     * Minutes are not wrapped into hours, so 3725 seconds gives 62:05.
     */
    private String formatTime(long seconds) {
        long mins = seconds / 60;
        long secs = seconds % 60;
        return String.format("%d:%02d", mins, secs);
    }
}

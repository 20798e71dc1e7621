/*
 * Turns a player's vote argument into a call on the game manager. solo and duos go to
 * castTeamVote, chaos and nochaos go to castChaosVote with true or false, and any other word is
 * tried as a game mode for castVote. Console senders, empty input and unknown words get a message
 * instead; arguments after the first are ignored.
 */
package com.brivitor.commands;

import com.brivitor.BriviTorPlugin;
import com.brivitor.GameMode;
import com.brivitor.TeamMode;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * /vote for the game mode, the team mode and chaos.
 */
public class VoteCommand implements CommandExecutor, TabCompleter {

    /**
     * These are the tab suggestions, in the order they are offered, and they match the words the
     * usage line shows.
     */
    private static final List<String> CHOICES = List.of("naked", "diamond", "fullkit", "solo", "duos", "chaos", "nochaos");

    private final BriviTorPlugin plugin;

    public VoteCommand(BriviTorPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(Component.text("§cOnly players can vote."));
            return true;
        }
        if (args.length == 0) {
            sendUsage(player);
            return true;
        }

        String choice = args[0].toLowerCase();
        switch (choice) {
            case "solo" -> plugin.getGameManager().castTeamVote(player, TeamMode.SOLO);
            case "duos" -> plugin.getGameManager().castTeamVote(player, TeamMode.DUOS);
            case "chaos" -> plugin.getGameManager().castChaosVote(player, true);
            case "nochaos" -> plugin.getGameManager().castChaosVote(player, false);
            default -> {
                // Whatever the switch did not catch is parsed as a mode: "naked" reaches castVote,
                // while an unknown word comes back null and shows the usage line.
                GameMode mode = GameMode.fromString(choice);
                if (mode == null) {
                    sendUsage(player);
                } else {
                    plugin.getGameManager().castVote(player, mode);
                }
            }
        }
        return true;
    }

    private void sendUsage(Player player) {
        player.sendMessage(Component.text("§cUsage: /vote <naked|diamond|fullkit|solo|duos|chaos|nochaos>"));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> result = new ArrayList<>();
        if (args.length == 1) {
            for (String choice : CHOICES) {
                // Only the first argument is completed, so typing "d" gives diamond and duos.
                if (choice.startsWith(args[0].toLowerCase())) result.add(choice);
            }
        }
        return result;
    }
}

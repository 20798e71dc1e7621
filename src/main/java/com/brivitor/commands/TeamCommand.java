/*
 * Handles the player-only team command. The one accepted form, a single "leave" in any case, is
 * passed to the game manager's handleTeamLeave; anything else, extra arguments included, gets the
 * usage line. It always returns true, so Bukkit's own usage text never appears.
 */
package com.brivitor.commands;

import com.brivitor.BriviTorPlugin;

import net.kyori.adventure.text.Component;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /team leave splits a pre-selected team.
 */
public class TeamCommand implements CommandExecutor {

    private final BriviTorPlugin plugin;

    public TeamCommand(BriviTorPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(Component.text("§cOnly players can use teams."));
            return true;
        }
        if (args.length == 1 && args[0].equalsIgnoreCase("leave")) {
            plugin.getGameManager().handleTeamLeave(player);
        } else {
            player.sendMessage(Component.text("§cUsage: /team leave"));
        }
        return true;
    }
}

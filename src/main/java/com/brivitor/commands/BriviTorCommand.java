/*
 * Dispatches the admin subcommands and offers tab completion for them. onCommand lower-cases the
 * first argument and hands round control, the lobby spawn, the mode and the border over to the
 * game and world managers. give looks an item up in the chaos manager and puts its stack, followed
 * by its extra stacks, into a target's inventory. Every path returns true, so Bukkit never falls
 * back to the usage text in plugin.yml; wrong input gets its own message instead.
 */
package com.brivitor.commands;

import com.brivitor.BriviTorPlugin;
import com.brivitor.GameMode;
import com.brivitor.chaos.ChaosItem;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * /cinderscape admin command. plugin.yml limits it to holders of cinderscape.admin.
 */
public class BriviTorCommand implements CommandExecutor, TabCompleter {

    /**
     * Tab completion offers these in this order, so typing "s" gives start, stop, setlobby,
     * shrink.
     */
    private static final List<String> SUBCOMMANDS = List.of("start", "stop", "setlobby", "mode", "give", "shrink");
    /**
     * These are tab hints only; the mode argument itself is parsed by GameMode.fromString.
     */
    private static final List<String> MODES = List.of("naked", "diamond", "fullkit");

    private final BriviTorPlugin plugin;

    public BriviTorCommand(BriviTorPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments, sub is empty and falls through to the default usage line.
        String sub = args.length > 0 ? args[0].toLowerCase() : "";
        switch (sub) {
            case "start" -> {
                // The confirmation is sent whatever forceStart actually did.
                plugin.getGameManager().forceStart();
                sender.sendMessage(Component.text("§aRound force started."));
            }
            case "stop" -> plugin.getGameManager().forceStop();
            case "setlobby" -> {
                // The lobby spawn is taken from the sender's own position, so the console gets an
                // error instead.
                if (!(sender instanceof Player player)) {
                    sender.sendMessage(Component.text("§cOnly players can set the lobby spawn."));
                    return true;
                }
                plugin.getWorldManager().setLobbySpawn(player.getLocation());
                sender.sendMessage(Component.text("§aLobby spawn set to your location."));
            }
            case "mode" -> {
                // A missing argument and a name that fromString does not recognise both leave mode
                // null; either way the usage line is shown and the mode stays unchanged.
                GameMode mode = args.length > 1 ? GameMode.fromString(args[1]) : null;
                if (mode == null) {
                    sender.sendMessage(Component.text("§cUsage: /cinderscape mode <naked|diamond|fullkit>"));
                    return true;
                }
                plugin.getGameManager().setCurrentMode(mode);
                sender.sendMessage(Component.text("§aGame mode set to " + mode.getColoredName() + "§a."));
            }
            case "give" -> give(sender, args);
            case "shrink" -> {
                plugin.getWorldManager().triggerBorderShrink();
                sender.sendMessage(Component.text("§aBorder shrink triggered."));
            }
            default -> sender.sendMessage(Component.text("§eUsage: /cinderscape <start|stop|setlobby|mode|give|shrink>"));
        }
        return true;
    }

    private void give(CommandSender sender, String[] args) {
        // A missing or unknown item id lists every id the chaos manager reports.
        ChaosItem item = args.length > 1 ? plugin.getChaosManager().getItemById(args[1]) : null;
        if (item == null) {
            sender.sendMessage(Component.text("§cUnknown item. Items: §e" + String.join(", ", plugin.getChaosManager().getItemIds())));
            return;
        }

        Player target;
        // A third argument names the target. Without one the sender receives the item, which the
        // console cannot, so the console gets the usage line.
        if (args.length > 2) {
            target = Bukkit.getPlayer(args[2]);
            if (target == null) {
                sender.sendMessage(Component.text("§cPlayer not found: " + args[2]));
                return;
            }
        } else if (sender instanceof Player player) {
            target = player;
        } else {
            sender.sendMessage(Component.text("§cUsage: /cinderscape give <item> <player>"));
            return;
        }

        // The main stack goes in first and the extras after it, so in an empty inventory
        // archer_kit puts the bow in slot 0 and its arrows in slot 1.
        target.getInventory().addItem(item.toItemStack());
        for (ChaosItem.ExtraItem extra : item.getExtraItems()) {
            target.getInventory().addItem(new ItemStack(extra.getMaterial(), extra.getAmount()));
        }
        sender.sendMessage(Component.text("§aGave " + item.getId() + " to " + target.getName() + "."));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> options;
        // What is offered depends on how many arguments have been typed: first a subcommand, then
        // a mode or an item id, then an online player's name for give.
        if (args.length == 1) {
            options = SUBCOMMANDS;
        } else if (args.length == 2 && args[0].equalsIgnoreCase("mode")) {
            options = MODES;
        } else if (args.length == 2 && args[0].equalsIgnoreCase("give")) {
            options = plugin.getChaosManager().getItemIds();
        } else if (args.length == 3 && args[0].equalsIgnoreCase("give")) {
            options = new ArrayList<>();
            for (Player p : Bukkit.getOnlinePlayers()) options.add(p.getName());
        } else {
            // Other positions, such as a third argument for mode, get no suggestions.
            return List.of();
        }

        List<String> result = new ArrayList<>();
        // The last argument is the one being typed. Matching ignores case, and an empty string
        // matches every option.
        String typed = args[args.length - 1].toLowerCase();
        for (String option : options) {
            if (option.toLowerCase().startsWith(typed)) result.add(option);
        }
        return result;
    }
}

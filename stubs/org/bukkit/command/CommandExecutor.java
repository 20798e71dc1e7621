// Stand-in for the Paper server and its API, which no registry here serves: only what BriviTor calls.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}

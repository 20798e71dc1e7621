// Stand-in for the Paper server and its API, which no registry here serves: only what BriviTor calls.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

public interface CommandSender {
    void sendMessage(Component message);

    default void sendMessage(String message) {
        sendMessage(Component.text(message));
    }

    String getName();

    boolean isOp();

    /** Operators hold every permission; others hold those whose plugin.yml default is true. */
    default boolean hasPermission(String permission) {
        return isOp() || org.bukkit.Bukkit.getServer().isDefaultPermission(permission);
    }
}

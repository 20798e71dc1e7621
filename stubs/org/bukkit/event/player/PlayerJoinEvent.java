// Stand-in for the Paper server and its API, which no registry here serves: only what BriviTor calls.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent {
    private Component message;

    public PlayerJoinEvent(Player player, Component message) {
        super(player);
        this.message = message;
    }

    public void joinMessage(Component message) {
        this.message = message;
    }

    public Component joinMessage() {
        return message;
    }
}

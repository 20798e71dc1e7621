package com.brivitor;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;

import standin.Console;

/** Loads the plug-in into the stand-in server, as the console does, with short timings. */
class Game {
    static final String FAST = """
            game: {min-players: 2, lobby-countdown: 3, start-countdown: 1, end-delay: 1}
            arena: {border-size: 20}
            lava: {grace-period: 2, rise-interval: 1, max-y: -55}
            """;

    final ByteArrayOutputStream output = new ByteArrayOutputStream();
    final Server server;
    final BriviTorPlugin plugin;
    private final Console console;

    Game(Path dir) throws Exception {
        this(dir, FAST);
    }

    Game(Path dir, String config) throws Exception {
        Files.createDirectories(dir.resolve("plugins/BriviTor"));
        Files.writeString(dir.resolve("plugins/BriviTor/config.yml"), config);
        server = new Server(dir.toFile(), new PrintStream(output, true, StandardCharsets.UTF_8));
        plugin = (BriviTorPlugin) server.loadPlugin();
        console = new Console(server);
    }

    Game run(String... lines) {
        for (String line : lines) console.execute(line);
        return this;
    }

    /** Players join, the admin starts the round and the start countdown runs to GO. */
    Game round(String... players) {
        for (String p : players) run("join " + p);
        return run("console /cinderscape start", "tick 25");
    }

    Player p(String name) {
        return server.getPlayer(name);
    }

    GameManager gm() {
        return plugin.getGameManager();
    }

    World arena() {
        return plugin.getWorldManager().getArenaWorld();
    }

    /** Everything the player was sent, one line each. */
    String sent(String name) {
        return String.join("\n", p(name).getReceived());
    }

    /** What the console printed for these lines. */
    String print(String... lines) {
        int from = output.toString(StandardCharsets.UTF_8).length();
        run(lines);
        return output.toString(StandardCharsets.UTF_8).substring(from);
    }
}

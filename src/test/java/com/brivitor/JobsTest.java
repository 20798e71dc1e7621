/*
 * Drives the whole plug-in through the Game helper. Each test loads it with the short FAST
 * timings, or with one value swapped, feeds it console verbs such as join, tick, hit and show, and
 * then checks worlds, game state and the text that players and the console received. Under FAST
 * the lobby countdown is 3 s, the start countdown 1 s, the end delay 1 s and the border 20 blocks.
 * The lava has a 2 s grace, then rises one layer per second from -64 until it reaches Y -55.
 */
package com.brivitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.bukkit.GameMode;
import org.bukkit.GameRule;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.DisplaySlot;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test for each job of DESIGN.md part 1, played through the console's verbs. */
class JobsTest {
    /**
     * JUnit gives every test its own fresh folder, so config files and worlds never carry over
     * from one test to the next.
     */
    @TempDir
    Path dir;

    @Test
    void j1EnableCreatesArenaAndDisableCleansUp() throws Exception {
        Game g = new Game(dir);
        assertTrue(new File(dir.toFile(), "plugins/BriviTor/config.yml").exists());
        World arena = g.arena();
        assertEquals("brivitor_arena", arena.getName());
        assertEquals(20, arena.getWorldBorder().getSize());
        assertEquals(arena.getSpawnLocation().getX(), arena.getWorldBorder().getCenter().getX());
        assertEquals(true, arena.getGameRuleValue(GameRule.DO_IMMEDIATE_RESPAWN));
        assertTrue(arena.getWorldBorder().toString().endsWith("damage 2.0 buffer 3.0 warning 10 blocks/5 s"));
        assertNotNull(g.server.getPluginCommand("team").getExecutor());

        // A round is played first, so that shutdown has a running lava task, a sidebar and players
        // in the arena to clean up.
        g.round("A", "B");
        File folder = arena.getWorldFolder();
        assertTrue(folder.exists());
        g.server.shutdown();
        // LavaEngine.stop resets the grace counter to 0, which shows the task was stopped on
        // disable.
        assertEquals(0, g.plugin.getLavaEngine().getGraceSecondsRemaining());
        assertNull(g.p("A").getScoreboard().getObjective(DisplaySlot.SIDEBAR));
        assertNull(g.server.getWorld("brivitor_arena"));
        // The arena folder is deleted, not just unloaded.
        assertFalse(folder.exists());
        assertEquals("world", g.p("A").getWorld().getName());
    }

    @Test
    void j2JoiningTheLobby() throws Exception {
        Game g = new Game(dir).run("join A");
        Player a = g.p("A");
        assertEquals("world", a.getWorld().getName());
        // The lobby spawn sits at Y 100; players get adventure mode and the selection book in slot
        // 4.
        assertEquals(100, a.getLocation().getY());
        assertEquals(GameMode.ADVENTURE, a.getGameMode());
        assertEquals(Material.BOOK, a.getInventory().getItem(4).getType());
        assertTrue(g.sent("A").contains("Survive the cinderscape!"));
        String show = g.print("show A");
        assertTrue(show.contains("Status: Waiting"), show);
        assertTrue(show.contains("Waiting for players (1/2)"), show);

        // min-players is 2, so B's join starts the countdown, and A's sidebar changes to Starting.
        assertTrue(g.print("join B", "show A").contains("Status: Starting | Players: 2"), "the join refreshes A's sidebar");
        // A player who joins during a running round becomes a spectator in the arena.
        g.run("console /cinderscape start", "join C");
        assertEquals(GameMode.SPECTATOR, g.p("C").getGameMode());
        assertEquals(g.arena(), g.p("C").getWorld());
    }

    @Test
    void j3LobbyCountdownStartsCancelsAndStartsTheRound() throws Exception {
        Game g = new Game(dir).run("join A", "join B");
        assertEquals(GameState.COUNTDOWN, g.gm().getState());
        // With a 3 s lobby countdown, 20 ticks leave 2 s on A's sidebar.
        assertTrue(g.print("tick 20", "show A").contains("Starting in 2s"));
        // Dropping under min-players cancels the countdown and returns the game to WAITING; the
        // player who quit must not be counted, so the sidebar reads 1/2.
        g.run("quit B");
        assertEquals(GameState.WAITING, g.gm().getState());
        assertTrue(g.sent("A").contains("Countdown cancelled!"));
        String show = g.print("show A");
        assertTrue(show.contains("Players: 1 |") && show.contains("Waiting for players (1/2)"), "B is not counted: " + show);
        // Three seconds pass with no round starting, which shows the countdown is really gone.
        g.run("tick 60");
        assertEquals(GameState.WAITING, g.gm().getState());

        // A new join restarts the 3 s countdown, and when it runs out the round goes ACTIVE.
        g.run("join B", "tick 60");
        assertTrue(g.sent("B").contains("Starting in 1..."));
        assertEquals(GameState.ACTIVE, g.gm().getState());
    }

    @Test
    void j4VotesAreCountedAndTallied() throws Exception {
        // A votes fullkit and then naked, so A's vote moves, and the second naked is refused as a
        // repeat. B's "full-kit" spelling must count as Full Kit. E's votes disappear when E
        // quits.
        Game g = new Game(dir).run("join A", "join B", "A /vote fullkit", "B /vote full-kit", "A /vote naked", "A /vote naked",
                "A /vote duos", "B /vote nochaos", "A /vote nochaos", "join E", "E /vote solo", "E /vote chaos", "quit E");
        String a = g.sent("A");
        assertTrue(a.contains("B voted for ★ Full Kit"));
        assertTrue(a.contains("A changed their vote to ☠ No Items"));
        assertTrue(a.contains("You have already voted for ☠ No Items"));
        String show = g.print("show A");
        // The mode tally naked/diamond/fullkit reads 1/0/1, with A on naked and B on fullkit.
        assertTrue(show.contains("| 1 / 0 / 1 |"), show);
        assertTrue(show.contains("Team (S/D): 0/1"), show);
        assertTrue(show.contains("Chaos (Y/N): 0/2"), show);

        g.run("tick 60");
        assertEquals(TeamMode.DUOS, g.gm().getCurrentTeamMode());
        assertFalse(g.gm().isChaosEnabled());
        // The modes are tied, so either one may win, while DUOS and no chaos win outright.
        assertTrue(g.gm().getCurrentMode() == com.brivitor.GameMode.NAKED || g.gm().getCurrentMode() == com.brivitor.GameMode.FULL_KIT);
    }

    @Test
    void j5RoundStartScattersAndEquipsPlayersThenGo() throws Exception {
        // One tick after the forced start, the players are scattered and equipped, and the 1 s
        // start countdown shows its first title.
        Game g = new Game(dir).run("join A", "join B", "console /cinderscape start", "tick 1");
        Player a = g.p("A");
        assertEquals(GameMode.SURVIVAL, a.getGameMode());
        assertEquals(g.arena(), a.getWorld());
        assertEquals(Material.AIR, a.getLocation().getBlock().getType());
        assertEquals(Material.GRASS_BLOCK, a.getLocation().add(0, -1, 0).getBlock().getType());
        // Each player stands in air above grass, and the two spawns are more than 5 blocks apart.
        assertTrue(a.getLocation().distance(g.p("B").getLocation()) > 5);
        assertEquals(Material.DIAMOND_SWORD, a.getInventory().getItem(0).getType());
        // Six stacks is what the DIAMOND kit puts in through addItem; the lobby book is gone.
        assertEquals(6, java.util.Arrays.stream(a.getInventory().getContents()).filter(i -> i != null).count(), "the kit and no book");
        // Armour contents run from boots to helmet, so index 3 holds the helmet.
        assertEquals(Material.DIAMOND_HELMET, a.getInventory().getArmorContents()[3].getType());
        assertTrue(a.hasPotionEffect(PotionEffectType.NIGHT_VISION));
        assertTrue(g.sent("A").endsWith("title: 1 | ♦ Diamond Kit"));
        assertEquals(0, g.plugin.getLavaEngine().getGraceSecondsRemaining());

        // After one second the countdown ends with GO, and the lava engine starts its 2 s grace.
        g.run("tick 20");
        assertTrue(g.sent("A").endsWith("title: GO! | Lava is rising!"));
        assertEquals(2, g.plugin.getLavaEngine().getGraceSecondsRemaining());
        assertTrue(g.print("show A").contains("Mode: Diamond (Chaos) | Team: Solos | Alive: 2/2"));
    }

    @Test
    void j6LavaRisesAfterTheGraceAndEndsInSuddenDeath() throws Exception {
        // Both players stand at Y -50, above the -55 maximum, so the rising lava never reaches
        // them.
        Game g = new Game(dir).round("A", "B").run("tp A 0 -50 0", "tp B 1 -50 1", "tick 20");
        assertTrue(g.print("show A").contains("Lava Y: Grace (0:0"));
        assertFalse(g.gm().isPvpEnabled());
        g.run("tick 40");
        assertTrue(g.gm().isPvpEnabled());
        assertTrue(g.sent("A").contains("PVP has been enabled!"));
        // The test allows a range because the exact layer depends on where the one-second lava
        // ticks fall.
        g.run("tick 80");
        int y = g.plugin.getLavaEngine().getCurrentY();
        assertTrue(y >= -60 && y < -55, "level " + y);
        // With a 20-block border half the size is 10, so a centre at 0 fills columns -10 to 9: Z
        // -9 turns to lava, while Z 12 lies outside the border.
        assertEquals(Material.LAVA, g.arena().getBlockAt(3, -60, -9).getType());
        assertEquals(Material.AIR, g.arena().getBlockAt(3, -60, 12).getType());
        assertTrue(g.print("tick 15", "show A").contains("Lava Y: " + y));
        // Reaching max-y -55 calls startSuddenDeath, and its broadcast reaches A.
        g.run("tick 100");
        assertTrue(g.sent("A").contains("SUDDEN DEATH ACTIVATED! The border is shrinking rapidly and acid rain is falling!"));
    }

    @Test
    void j7LavaWarningCountsDownAndKills() throws Exception {
        Game g = new Game(dir).round("A", "B");
        Player a = g.p("A");
        // A lava block is set at A's column at Y -60, which starts a 5 s warning.
        g.run("block " + a.getLocation().getBlockX() + " -60 " + a.getLocation().getBlockZ() + " LAVA", "tick 5");
        assertTrue(g.print("show A").contains("WARNING: IN LAVA! (5.0s)"));
        // Lava damage itself is cancelled; the warning timer, not the burning, is what eliminates
        // the player.
        assertTrue(g.print("damage A LAVA 4").contains("damage to A: cancelled"));
        g.run("tick 50");
        assertTrue(g.print("show A").contains("IN LAVA! (2.5s)"));
        g.run("tick 50");
        // When the timer runs out, A is eliminated and the remaining count is announced.
        assertTrue(g.sent("B").contains("A was eliminated! 1 remaining."));
    }

    @Test
    void j8EliminationRewardsTheKillerAndTheWinnerReturnsToLobby() throws Exception {
        // Once the grace ends PvP is on. C hits A for 10, then A deals B a lethal 20, which is
        // credited to A.
        Game g = new Game(dir).round("A", "B", "C").run("tick 40", "hit C A 10", "hit A B 20", "tick 2");
        assertTrue(g.sent("C").contains("B was eliminated! (killed by A) [+5 Hearts] 2 remaining."));
        // An elimination replaces the vanilla death message and the item drops.
        assertFalse(g.sent("C").contains("B died") || g.output.toString().contains("B dropped"), "no death message or drops");
        assertTrue(g.sent("A").contains("+5 Hearts!"));
        // A was at 10 health, and the 5-heart reward adds 10, bringing A back to 20.
        assertEquals(20, g.p("A").getHealth());
        assertEquals(GameMode.SPECTATOR, g.p("B").getGameMode());
        assertEquals(g.arena(), g.p("B").getWorld());
        assertTrue(g.p("B").getInventory().getItem(0) == null);

        g.run("quit C");
        assertTrue(g.sent("A").contains("C disconnected! 1 remaining."));
        assertTrue(g.sent("B").contains("⭐ A WINS! ⭐"));
        // The 1 s end delay sends everyone back to the lobby with the book, and the two players
        // still online start a new countdown.
        g.run("tick 21");
        assertEquals("world", g.p("B").getWorld().getName());
        assertEquals(Material.BOOK, g.p("B").getInventory().getItem(4).getType());
        assertTrue(g.print("show B").contains("| Players: 2 |"));
        assertEquals(GameState.COUNTDOWN, g.gm().getState());

        // B's death ends the new round. Forcing a start during the end screen must not let the
        // pending reset undo that forced round.
        g.run("tick 60", "damage B VOID 20", "console /cinderscape start", "tick 25");
        assertEquals(GameState.ACTIVE, g.gm().getState(), "a round forced during the end screen is not reset");
        assertEquals(g.arena(), g.p("A").getWorld());
    }

    @Test
    void j9DuosProtectTeammatesAndRebootAFallenOne() throws Exception {
        // A 30 s rise interval keeps the lava low during the reboot; A and B pick each other with
        // the book before voting duos.
        Game g = new Game(dir, Game.FAST.replace("rise-interval: 1", "rise-interval: 30")).run("join A", "join B", "join C", "join D", "use A 4", "click A 0", "use B 4", "click B 0",
                "A /vote duos", "console /cinderscape start", "tick 65");
        assertEquals(g.p("B").getUniqueId(), g.gm().getTeammate(g.p("A").getUniqueId()));
        // Both melee and projectile damage between teammates are cancelled.
        assertTrue(g.print("hit A B 5").contains("damage to B: cancelled"));
        assertTrue(g.print("shoot A B 5").contains("damage to B: cancelled"));
        assertEquals(g.p("B").getLocation().getX(), g.p("A").getCompassTarget().getX());

        // A fallen teammate leaves an armour stand card in the arena.
        g.run("damage B VOID 20", "tick 2");
        ArmorStand card = (ArmorStand) g.arena().getEntities().stream().filter(e -> e instanceof ArmorStand).findFirst().orElseThrow();
        assertTrue(g.sent("A").contains("YOUR TEAMMATE HAS DIED!"));
        Player a = g.p("A");
        // A stands at the card and interacts. The reboot takes 5 s, and after 60 ticks the title
        // shows 2 of them.
        g.run("tp A " + card.getLocation().getX() + " -60 " + card.getLocation().getZ(), "interact A", "tick 60");
        assertTrue(g.sent("A").contains("title: REBOOTING Teammate | 2/5s"));
        g.run("tick 50");
        assertTrue(g.sent("C").contains("REBOOT! B was successfully rebooted by A!"));
        assertEquals(GameMode.SURVIVAL, g.p("B").getGameMode());
        // The rebooted player is back in survival with a stone sword in slot 0, and the card is
        // removed.
        assertEquals(Material.STONE_SWORD, g.p("B").getInventory().getItem(0).getType());
        assertFalse(card.isValid());

        g.run("damage C VOID 20", "damage D VOID 20");
        // Once both other players are gone the duo wins, and the names may appear in either order.
        assertTrue(a.getReceived().contains("  ⭐ TEAM A & B WINS! ⭐") || a.getReceived().contains("  ⭐ TEAM B & A WINS! ⭐"));
    }

    @Test
    void j10TeammateSelectionBook() throws Exception {
        Game g = new Game(dir).run("join A", "join B", "use A 4");
        String window = g.print("show A");
        // The book lists the other lobby player as a head; clicking it is cancelled and sends B a
        // team request.
        assertTrue(window.contains("window Select Teammate: 0: PLAYER_HEAD x1 \"B\" / Left-click to team up! owner=B"), window);
        assertTrue(g.print("click A 0").contains("click by A: cancelled"));
        assertTrue(g.sent("B").contains("A wants to team up with you!"));
        g.run("use B 4", "click B 0");
        assertTrue(g.sent("A").contains("You are now teamed with B!"));
        g.run("use B 4");
        assertTrue(g.print("show B").contains("Teamed with B"));
        // /team leave tells the former partner.
        g.run("A /team leave");
        assertTrue(g.sent("B").contains("A left your team."));
    }

    @Test
    void j11ChaosDropsGiveEveryAlivePlayerAnItem() throws Exception {
        // A 900 s grace keeps the lava away, so the test only sees the 60 s chaos drop cycle.
        Game g = new Game(dir, Game.FAST.replace("grace-period: 2,", "grace-period: 900,")).round("A", "B");
        assertTrue(g.print("show A").contains("Next Chaos Drop: 59s"));
        // 1180 ticks, 59 s, brings the first drop: each player gets a message, a title and an
        // item, and the timer restarts at 60 s.
        g.run("tick 1180");
        assertTrue(g.sent("A").contains("CHAOS DROP! You received: "));
        assertTrue(g.sent("B").contains("title: CHAOS DROP! | "));
        long items = java.util.Arrays.stream(g.p("B").getInventory().getContents()).filter(i -> i != null).count();
        assertTrue(items >= 7, "kit of six and the drop");
        assertTrue(g.print("show A").contains("Next Chaos Drop: 60s"));
    }

    @Test
    void j12ChaosItemsActOnRightClickAndOnHit() throws Exception {
        // C is a third player, so the round goes on after B dies.
        Game g = new Game(dir, Game.FAST.replace("grace-period: 2,", "grace-period: 900,")).round("A", "B", "C");
        Player a = g.p("A"), b = g.p("B");
        // The launch boost, given into slot 6, pushes A upward and is used up.
        g.run("console /cinderscape give launch_boost A", "use A 6");
        assertTrue(a.getVelocity().getY() >= 0.6);
        assertNull(a.getInventory().getItem(6));

        // The thrown bomb hurts B but not A, and one bomb is left in slot 6.
        g.run("console /cinderscape give bomb A", "tp B 0 -60 4", "tp C 9 -60 -9", "tp A 0 -60 8 180 11.4", "use A 6", "tick 1");
        assertTrue(b.getHealth() < 20 && b.getHealth() > 0, "the bomb hurt B: " + b.getHealth());
        assertEquals(20, a.getHealth());
        assertEquals(1, a.getInventory().getItem(6).getAmount());

        // The orb slows its user. Five seconds later C has lost 10 health, and B dies while the
        // orb runs without any exception.
        g.run("console /cinderscape give cataclysm_orb A", "damage B FALL 1", "use A 7");
        assertTrue(a.hasPotionEffect(PotionEffectType.SLOWNESS));
        double before = g.p("C").getHealth();
        g.run("tick 100");
        assertEquals(before - 10, g.p("C").getHealth(), 0.02);
        assertTrue(g.sent("C").contains("CATACLYSM! A released the Cataclysm Orb"));
        assertFalse(g.output.toString().contains("exception"), "B dies inside the orb's loop");
        assertEquals(GameMode.SPECTATOR, b.getGameMode());

        g.run("console /cinderscape give cataclysm_orb A", "use A 7", "tick 20", "console /cinderscape give cataclysm_orb A", "use A 7",
                "tick 20", "damage A FALL 1", "tick 100");
        // When A takes damage the second orb is interrupted, and the first has already finished,
        // so C loses nothing more.
        assertEquals(before - 10, g.p("C").getHealth(), 0.02, "damage interrupts the second orb and the first no longer runs");
    }

    @Test
    void j13AdminCommandsNeedThePermission() throws Exception {
        Game g = new Game(dir).run("join A", "A /cinderscape mode naked");
        assertTrue(g.sent("A").contains("You do not have permission to use this command."));
        // Once A is an op, an unknown item lists the configured ids, and an unknown player name is
        // reported back.
        g.run("op A", "A /cinderscape mode naked", "A /cinderscape give nothing", "A /cinderscape give spear Zed", "A /cinderscape");
        assertEquals(com.brivitor.GameMode.NAKED, g.gm().getCurrentMode());
        String a = g.sent("A");
        assertTrue(a.contains("Unknown item. Items: golden_apples, launch_boost, bomb"));
        assertTrue(a.contains("Player not found: Zed"));
        g.run("A /cinderscape give archer_kit");
        assertEquals("BOW x1 \"Archer Kit\"", g.p("A").getInventory().getItem(0).toString());
        assertEquals(Material.ARROW, g.p("A").getInventory().getItem(1).getType());
        assertEquals(32, g.p("A").getInventory().getItem(1).getAmount());
        assertTrue(a.contains("Usage: /cinderscape <start|stop|setlobby|mode|give|shrink>"));
        assertTrue(g.print("tab A /cinderscape s").contains("* tab: start, stop, setlobby, shrink"));
        assertTrue(g.print("tab A /cinderscape give sp").contains("* tab: spear"));
        // setlobby stores A's position in the plugin config.
        g.run("tp A 5 70 5", "A /cinderscape setlobby");
        assertEquals(5.0, g.plugin.getConfig().getDouble("lobby.x", 0));
    }

    @Test
    void j14ProtectionRules() throws Exception {
        Game g = new Game(dir).run("join A");
        // In the lobby, every one of these actions and all damage are cancelled.
        String lobby = g.print("break A", "place A", "drop A", "portal A", "hunger A", "damage A FALL 5");
        for (String verb : new String[] {"break", "place", "drop", "portal", "hunger"}) {
            assertTrue(lobby.contains(verb + " by A: cancelled") || lobby.contains(verb + " of A: cancelled"), verb);
        }
        assertTrue(lobby.contains("damage to A: cancelled"));
        g.round("B");
        // In the arena, breaking, dropping and hunger are allowed, while beds and portals are
        // refused.
        String arena = g.print("break A", "drop A", "bed A", "portal A", "hunger A");
        assertTrue(arena.contains("break by A: allowed") && arena.contains("drop by A: allowed") && arena.contains("hunger of A: allowed"));
        assertTrue(arena.contains("bed by A: cancelled") && arena.contains("portal by A: cancelled"));
    }

    @Test
    void j15NakedRoundsShrinkTheBorderAfterTwelveMinutes() throws Exception {
        Game g = new Game(dir, Game.FAST.replace("grace-period: 2,", "grace-period: 9000,").replace("border-size: 20", "border-size: 100")).run("join A", "join B",
                "A /vote naked", "tick 60", "tick 1025", "console /cinderscape stop", "console /cinderscape start", "tick 25");
        assertEquals(com.brivitor.GameMode.NAKED, g.gm().getCurrentMode());
        assertTrue(java.util.Arrays.stream(g.p("A").getInventory().getContents()).allMatch(i -> i == null), "naked: no kit");
        // 14390 ticks is just under twelve minutes (14400), so the border is still 100; 20 ticks
        // later the shrink has begun.
        g.run("tick 14390");
        assertEquals(100, g.arena().getWorldBorder().getSize());
        g.run("tick 20");
        assertTrue(g.sent("A").contains("The world border is now shrinking!"));
        // Halfway through the shrink the border lies between 50 and 70; by the end it has reached
        // the 20-block arena size.
        g.run("tick 3000");
        double size = g.arena().getWorldBorder().getSize();
        assertTrue(size < 70 && size > 50, "halfway: " + size);
        g.run("tick 3000");
        assertEquals(20, g.arena().getWorldBorder().getSize(), 1e-6);
    }

    @Test
    void j16RoundSidebarShowsPartnerDistanceInDuos() throws Exception {
        Game g = new Game(dir).run("join A", "join B", "A /vote duos", "console /cinderscape start", "tp A 0 -60 0", "tp B 0 -60 7", "tick 20");
        String show = g.print("show A");
        // The duo sidebar adds the partner's distance, 7 blocks between Z 0 and Z 7.
        assertTrue(show.contains("Mode: Diamond (Chaos) | Partner: 7m | Team: Duos | Alive: 2/2 | Lava Y: -64 | Border: 20 | PvP: 🛡 Off | Time: 0:00"), show);

        // Ending a team round with no survivors reports that nobody survived, and still sends
        // players back to the lobby after the end delay.
        g.gm().endRoundTeams(java.util.List.of());
        assertTrue(g.sent("A").contains("No survivors! The lava consumed everyone!"));
        g.run("tick 21");
        assertEquals("world", g.p("A").getWorld().getName());
    }
}

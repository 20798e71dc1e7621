/*
 * Checks the game's rules end to end by scripting whole sessions through Game. Each run(...)
 * argument is one command line, such as "join A", "use A 4", "click A 0", "tick 25" or "damage B
 * VOID 20", and run returns the same Game so scripts can chain. Assertions then read g.gm(), the
 * arena world, health, inventories and the text each player received through sent,
 * p(...).getReceived() or print. SLOW and the other configs are FAST with one setting swapped by
 * String.replace. If FAST stops containing that exact text, replace changes nothing and the test
 * quietly runs with FAST's value.
 */
package com.brivitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.bukkit.Material;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules, branches and refusals that the jobs rest on. */
class RulesTest {
    /** Lava far off, so rounds last. */
    static final String SLOW = Game.FAST.replace("grace-period: 2,", "grace-period: 9000,");

    /**
     * JUnit gives each test a new empty folder, so worlds and config never carry from one test to
     * the next; a second Game inside one test needs its own subfolder, as dir.resolve("again")
     * shows.
     */
    @TempDir
    Path dir;

    @Test
    void gameModeFromStringAcceptsTheTypedForms() {
        // Case, a hyphen and a space all reduce to the same name, while an unknown name and null
        // both give null instead of throwing.
        assertEquals(GameMode.FULL_KIT, GameMode.fromString("fullkit"));
        assertEquals(GameMode.FULL_KIT, GameMode.fromString("Full-Kit"));
        assertEquals(GameMode.FULL_KIT, GameMode.fromString("full kit"));
        assertEquals(GameMode.NAKED, GameMode.fromString("NAKED"));
        assertNull(GameMode.fromString("gold"));
        assertNull(GameMode.fromString(null));
    }

    @Test
    void tallyKeepsTheModeWithoutVotesAndTurnsChaosOnForATie() throws Exception {
        // One chaos vote against one nochaos vote is a tie, and a tie turns chaos on; with no mode
        // or team votes cast, the console's naked choice and the solo default stay.
        Game g = new Game(dir, SLOW).run("join A", "join B", "console /cinderscape mode naked", "A /vote chaos", "B /vote nochaos",
                "console /cinderscape start");
        assertEquals(GameMode.NAKED, g.gm().getCurrentMode());
        assertEquals(TeamMode.SOLO, g.gm().getCurrentTeamMode());
        assertTrue(g.gm().isChaosEnabled());
    }

    @Test
    void votesAreRefusedOutsideTheLobby() throws Exception {
        // round("A", "B") has already started play, so each vote with an argument is refused by
        // phase.
        Game g = new Game(dir, SLOW).round("A", "B").run("A /vote naked", "A /vote duos", "A /vote nochaos", "A /vote");
        assertEquals(3, g.p("A").getReceived().stream().filter("You can only vote during the lobby phase!"::equals).count());
        // The bare "/vote" gets the usage line instead of the phase message, so the argument check
        // comes before the phase check.
        assertTrue(g.sent("A").endsWith("Usage: /vote <naked|diamond|fullkit|solo|duos|chaos|nochaos>"));
        assertEquals(0, g.gm().getVoteCount(GameMode.NAKED));
    }

    @Test
    void duosRoundEndsOnlyWhenOnePairIsLeft() throws Exception {
        // The menu clicks pair A with B and C with D, and E stays alone, giving two pairs and a
        // lone player at the start.
        Game g = new Game(dir, SLOW).run("join A", "join B", "join C", "join D", "join E", "use A 4", "click A 0", "use B 4", "click B 0",
                "use C 4", "click C 2", "use D 4", "click D 2", "A /vote duos", "console /cinderscape start", "tick 25");
        assertEquals(g.p("D").getUniqueId(), g.gm().getTeammate(g.p("C").getUniqueId()));
        assertNull(g.gm().getTeammate(g.p("E").getUniqueId()));
        // After E and C die, the pair A and B and the surviving D still make two sides, so the
        // round goes on.
        g.run("damage E VOID 20", "damage C VOID 20");
        assertEquals(GameState.ACTIVE, g.gm().getState(), "two pairs, then a pair and a lone player");
        g.run("damage D VOID 20");
        assertEquals(GameState.ENDED, g.gm().getState());
        // The order of the two names in the banner is not fixed, so either order is accepted.
        assertTrue(g.sent("E").contains("  ⭐ TEAM A & B WINS! ⭐") || g.sent("E").contains("  ⭐ TEAM B & A WINS! ⭐"));
    }

    @Test
    void duosLonePlayerWinsAloneAndASurvivorWinsForThePair() throws Exception {
        // A and B are paired and C is alone; once both A and B die, C wins as a team of one.
        Game g = new Game(dir, SLOW).run("join A", "join B", "join C", "use A 4", "click A 0", "use B 4", "click B 0",
                "A /vote duos", "console /cinderscape start", "tick 25", "damage A VOID 20", "damage B VOID 20");
        assertTrue(g.sent("A").contains("  ⭐ TEAM C WINS! ⭐"));

        g = new Game(dir.resolve("again"), SLOW).run("join A", "join B", "join C", "use A 4", "click A 0", "use B 4", "click B 0",
                "A /vote duos", "console /cinderscape start", "tick 25", "damage B VOID 20");
        assertEquals(GameState.ACTIVE, g.gm().getState());
        g.run("damage C VOID 20");
        assertTrue(g.sent("C").contains("  ⭐ TEAM A & B WINS! ⭐"));
    }

    @Test
    void killRewardIsCappedAtMaxHealth() throws Exception {
        // C's hit leaves A at 15; killing B adds the reward, which would take A past 20, so health
        // stops at 20 while the message still names the full reward.
        Game g = new Game(dir).round("A", "B", "C").run("tick 40", "hit C A 5", "hit A B 20");
        assertEquals(20, g.p("A").getHealth());
        assertTrue(g.sent("A").contains("+5 Hearts! You were healed for eliminating B."));
    }

    @Test
    void invitesRefuseRepeatsAndTeamsSplitOnce() throws Exception {
        Game g = new Game(dir).run("join A", "join B", "join C", "use A 4", "click A 0", "use A 4", "click A 0");
        assertTrue(g.sent("A").contains("You have already invited B! Please wait for them to accept."));
        // The menu opened in this same call labels B's entry as pending.
        assertTrue(g.print("use A 4", "show A").contains("\"B\" / Pending invitation sent..."));
        // The second entry of A's menu is C. The next check shows B's click sends an invitation to
        // A instead of accepting one, so A's earlier invite to B no longer stands.
        g.run("click A 1", "use B 4", "click B 0");
        assertTrue(g.sent("B").contains("Teammate invitation sent to A!"), "A's invite went to C instead");
        // C's first entry accepts A's invitation.
        g.run("use C 4", "click C 0");
        assertTrue(g.sent("A").contains("You are now teamed with C!"));
        g.run("use B 4", "click B 0");
        assertTrue(g.sent("B").contains("That player is already in a team."));
        // The second leave finds no team, and "split" is not a team subcommand, so it ends in the
        // usage line.
        g.run("C /team leave", "C /team leave", "C /team split");
        String c = g.sent("C");
        assertTrue(c.contains("You left your team.") && c.contains("You are not in a team.") && c.endsWith("Usage: /team leave"));
    }

    /** A and B are a pair against C and D; B is down and A stands at the card. */
    private Game downedTeammate() throws Exception {
        // A rise interval of 300 keeps the lava from ending the duel; after B falls, two ticks
        // pass so the armor stand for B is in the arena.
        Game g = new Game(dir, Game.FAST.replace("rise-interval: 1", "rise-interval: 300")).run("join A", "join B", "join C",
                "join D", "use A 4", "click A 0", "use B 4", "click B 0", "A /vote duos", "console /cinderscape start", "tick 65",
                "damage B VOID 20", "tick 2");
        ArmorStand card = card(g);
        return g.run("tp A " + card.getLocation().getX() + " -60 " + card.getLocation().getZ());
    }

    private static ArmorStand card(Game g) {
        // The first armor stand in the arena, or null when none exists; aTeamRebootsOnlyOnce
        // relies on that null.
        return (ArmorStand) g.arena().getEntities().stream().filter(e -> e instanceof ArmorStand).findFirst().orElse(null);
    }

    @Test
    void rebootIsRefusedToOthersAndBrokenByDistanceOrDamage() throws Exception {
        Game g = downedTeammate();
        // C stands where A does, at the card, so only the teammate rule can refuse C.
        g.run("tp C " + g.p("A").getLocation().getX() + " -60 " + g.p("A").getLocation().getZ(), "interact C");
        assertTrue(g.sent("C").contains("You can only reboot your own teammate!"));

        // The second interact is refused while the first reboot runs, and the jump to 15, -60, 15
        // then breaks it.
        g.run("interact A", "interact A", "tick 20", "tp A 15 -60 15", "tick 20");
        String a = g.sent("A");
        assertTrue(a.contains("You are already reviving your teammate!"));
        assertTrue(a.contains("Reboot cancelled! You walked too far away."));
        assertFalse(g.gm().isPlaying(g.p("B")));

        ArmorStand card = card(g);
        // A restarts the reboot and C's 1-damage hit cancels it; the 100 ticks that follow show a
        // cancelled reboot never finishes later.
        g.run("tp A " + card.getLocation().getX() + " -60 " + card.getLocation().getZ(), "interact A", "tick 20", "hit C A 1");
        assertTrue(g.sent("A").contains("Reboot cancelled! You took damage."));
        g.run("tick 100");
        assertFalse(g.gm().isPlaying(g.p("B")));
    }

    @Test
    void aTeamRebootsOnlyOnce() throws Exception {
        // Standing still for 100 ticks completes the reboot and marks the team's one revive as
        // used.
        Game g = downedTeammate().run("interact A", "tick 100");
        assertTrue(g.gm().isPlaying(g.p("B")));
        assertTrue(g.gm().hasUsedRevive(g.p("A").getUniqueId()));
        // On B's second death no card appears, and the "YOUR TEAMMATE HAS DIED!" line is not sent
        // again.
        g.run("damage B VOID 20", "tick 2");
        assertNull(card(g));
        assertEquals(1, g.p("A").getReceived().stream().filter(l -> l.startsWith("YOUR TEAMMATE HAS DIED!")).count());
    }

    @Test
    void lavaWarningEndsWhenThePlayerLeavesTheLava() throws Exception {
        // Lava is placed at A's feet block before the 25 ticks run.
        Game g = new Game(dir, SLOW).round("A", "B").run("tp A 3 -60 3", "block 3 -60 3 LAVA", "tick 25");
        assertTrue(g.print("show A").contains("IN LAVA! (4.0s)"));
        g.run("tp A 5 -60 5", "tick 5");
        assertFalse(g.print("show A").contains("IN LAVA"));
        // Coming back shows a higher figure than before, so leaving resets the count instead of
        // pausing it.
        g.run("tp A 3 -60 3", "tick 5");
        assertTrue(g.print("show A").contains("IN LAVA! (5.0s)"));
        // Both blocks around A are cleared to air before the next check.
        g.run("tp A 3 -61.5 3", "block 3 -60 3 AIR", "block 3 -61 3 AIR", "tick 5");
        assertFalse(g.print("show A").contains("IN LAVA"), "only the feet or eye block counts");
    }

    @Test
    void lavaWarningsStopWithTheRoundTheyEnd() throws Exception {
        Game g = new Game(dir, SLOW).round("A", "B").run("tp A 3 -60 3", "tp B 4 -60 4", "block 3 -60 3 LAVA", "block 4 -60 4 LAVA");
        // Loops until the round leaves ACTIVE, with 200 ticks as the bound so a round that never
        // ends fails the assertion instead of hanging.
        for (int i = 0; i < 200 && g.gm().getState() == GameState.ACTIVE; i++) g.run("tick");
        assertFalse(g.print("show A", "show B").contains("IN LAVA"));
    }

    @Test
    void spearLungesThenWaitsForItsCooldown() throws Exception {
        // Yaw 90 and pitch 0 give Location.getDirection (-sin 90°, 0, cos 90°) = (-1, 0, 0), so
        // the lunge shows up as an X velocity of -1.8 with a 0.3 lift.
        Game g = new Game(dir, SLOW).round("A", "B").run("console /cinderscape give spear A", "tp A 0 -60 0 90 0", "use A 6");
        Player a = g.p("A");
        assertEquals(-1.8, a.getVelocity().getX(), 1e-6);
        assertEquals(0.3, a.getVelocity().getY(), 1e-6);
        g.run("use A 6");
        assertTrue(g.sent("A").endsWith("Spear Lunge is on cooldown for 5s!"));
        // The spear stays in slot 6 after use.
        assertEquals(Material.TRIDENT, a.getInventory().getItem(6).getType());
    }

    @Test
    void onHitItemsAddTrueDamageOrHealOnlyOnLandedHits() throws Exception {
        // A is op only so that A can run the give command from inside the lobby.
        Game g = new Game(dir, SLOW).run("join A", "join B", "op A", "A /cinderscape give reapers_toll", "use A 0", "hit A B 1");
        assertEquals(20, g.p("B").getHealth(), "no true damage in the lobby");
        g.run("A /cinderscape start", "tick 25", "console /cinderscape give reapers_toll A", "console /cinderscape give vampire_blade A");
        // PvP is switched on directly so that the hits land right away.
        g.gm().enablePvP();
        g.run("use A 6", "hit A B 1");
        // A 1-damage hit with the item in slot 6 leaves B at 17: the landed hit plus 2 more.
        assertEquals(17, g.p("B").getHealth());
        g.run("hit B A 6", "use A 7", "hit A B 1");
        // B's hit leaves A at 14, and A's plain hit with the slot 7 item heals nothing.
        assertEquals(14, g.p("A").getHealth());
        g.run("hit A B 1 crit");
        // Only the critical hit heals, taking A from 14 to 16.
        assertEquals(16, g.p("A").getHealth());
    }

    @Test
    void suddenDeathSparesTheWinnerOnceTheRoundIsWon() throws Exception {
        // Both stand at y -50, A at 1 health and B at 2, so sudden death must kill one and then
        // stop once a winner is known.
        Game g = new Game(dir).round("A", "B").run("tp A 0 -50 0", "tp B 1 -50 1");
        g.p("A").setHealth(1);
        g.p("B").setHealth(2);
        for (int i = 0; i < 400 && g.gm().getState() == GameState.ACTIVE; i++) g.run("tick");
        assertTrue(g.p("A").isDead() != g.p("B").isDead(), "one died, the winner lives");
        Player winner = g.p("A").isDead() ? g.p("B") : g.p("A");
        assertTrue(winner.getReceived().contains("  ⭐ " + winner.getName() + " WINS! ⭐"));
    }

    @Test
    void cataclysmChargeIsInterruptedByDamage() throws Exception {
        // The fall damage at tick 40 interrupts the charge, and the 80 ticks after it show that B
        // is never hit.
        Game g = new Game(dir, SLOW).round("A", "B").run("console /cinderscape give cataclysm_orb A", "use A 6", "tick 40",
                "damage A FALL 1", "tick 80");
        assertTrue(g.sent("B").contains("A's Cataclysm Orb was interrupted!"));
        assertEquals(20, g.p("B").getHealth());
    }

    @Test
    void borderShrinkRunsOncePerRound() throws Exception {
        // A border of 100 leaves room to see the shrink reach 60; the second shrink in the same
        // round sends no new message.
        Game g = new Game(dir, SLOW.replace("border-size: 20", "border-size: 100")).round("A", "B").run("op A", "A /cinderscape shrink",
                "tick 1200", "A /cinderscape shrink");
        assertEquals(1, g.p("B").getReceived().stream().filter(l -> l.contains("The world border is now shrinking!")).count());
        assertEquals(60, g.arena().getWorldBorder().getSize(), 0.1);
        g.run("A /cinderscape stop");
        Player b = g.p("B");
        // After stop, B keeps only the book and has no potion effects.
        assertEquals(1, java.util.Arrays.stream(b.getInventory().getContents()).filter(i -> i != null).count(), "only the book");
        assertTrue(b.getActivePotionEffects().isEmpty());
        // A new round allows the shrink again, so the message count rises to 2.
        g.run("A /cinderscape start", "tick 25", "A /cinderscape shrink");
        assertEquals(2, g.p("B").getReceived().stream().filter(l -> l.contains("The world border is now shrinking!")).count());
    }

    @Test
    void lavaEngineFillsAirAndLiquidInsideTheBorderAndStartsSuddenDeathOnce() throws Exception {
        // Uses FAST itself, with a grace period of 2 seconds; water and stone sit at y -58 to test
        // which blocks turn to lava.
        Game g = new Game(dir).round("A", "B").run("tp A 0 -50 0", "tp B 1 -50 1", "block 2 -58 2 WATER", "block 3 -58 3 STONE");
        LavaEngine lava = g.plugin.getLavaEngine();
        // Starts the engine directly, apart from any round start.
        lava.start(null);
        assertEquals(2, lava.getGraceSecondsRemaining());
        g.run("tick 40");
        assertEquals(-64, lava.getCurrentY());
        g.run("tick 140");
        assertEquals(Material.LAVA, g.arena().getBlockAt(2, -58, 2).getType());
        assertEquals(Material.STONE, g.arena().getBlockAt(3, -58, 3).getType());
        // Of these two points, the one at x -10 counts as inside the border and the one at x 10
        // does not, so only the first becomes lava.
        assertEquals(Material.LAVA, g.arena().getBlockAt(-10, -58, 9).getType());
        assertEquals(Material.AIR, g.arena().getBlockAt(10, -58, 0).getType());
        g.run("tick 100");
        assertEquals(-55, lava.getCurrentY());
        // The sudden death title arrives exactly once, even though ticks keep running after it.
        assertEquals(1, g.p("A").getReceived().stream().filter(l -> l.startsWith("title: SUDDEN DEATH")).count());
        assertTrue(g.arena().getWorldBorder().getSize() < 20, "the border closes in");
        assertTrue(g.p("A").getHealth() < 20, "and hurts");

        g.run("console /cinderscape stop");
        // Stop clears the grace time, and the 100 ticks after it show that the level goes back to
        // -64 instead of rising.
        assertEquals(0, lava.getGraceSecondsRemaining());
        g.run("tick 100");
        assertEquals(-64, lava.getCurrentY(), "stopped, and back at the start level for the next round");
    }
}

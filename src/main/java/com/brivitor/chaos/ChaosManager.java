/*
 * Runs timed chaos drops while a game is active and gives chaos items with certain custom model
 * data their special effects. start reads the item list from config and sets a countdown of 180 s
 * in NAKED mode or 60 s otherwise. It shows the countdown on a boss bar, and a once-per-second
 * task hands every alive survival player a rarity-weighted random item. The event handlers
 * dispatch on custom model data to launch, bomb, charged orb, lunge and on-hit effects. Running
 * orb charges, lunge cooldowns and the bar are shared state; stop cancels and clears them, and
 * start calls stop first.
 */
package com.brivitor.chaos;

import com.brivitor.GameState;
import com.brivitor.BriviTorPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

public class ChaosManager implements Listener {

    private final BriviTorPlugin plugin;
    private final List<ChaosItem> items = new ArrayList<>();
    private BukkitTask task;
    /**
     * Holds at most one running orb charge per player UUID; an entry leaves when it releases, when
     * damage interrupts it, when its player goes offline or dies, or when the game leaves ACTIVE.
     */
    private final java.util.Map<java.util.UUID, org.bukkit.scheduler.BukkitRunnable> activeCataclysmCharges = new java.util.HashMap<>();
    /**
     * Stores, per player, the wall-clock millisecond at which Spear Lunge may be used again;
     * expired entries stay until overwritten or cleared by stop.
     */
    private final java.util.Map<java.util.UUID, Long> spearCooldowns = new java.util.HashMap<>();
    /**
     * Null whenever no round is running, which is why the timer task and stop both check it.
     */
    private org.bukkit.boss.BossBar chaosBar;
    private int secondsUntilNextDrop;
    private int intervalSeconds;

    public ChaosManager(BriviTorPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Rebuilds the item list from the chaos.items map list: amount defaults to 1,
     * custom-model-data to 0 and unbreakable to false. A value of the wrong type makes its cast
     * throw and aborts the rest of the load.
     */
    public void loadConfig() {
        items.clear();
        FileConfiguration config = plugin.getConfig();
        List<Map<?, ?>> rawItems = config.getMapList("chaos.items");

        for (Map<?, ?> map : rawItems) {
            String id = (String) map.get("id");
            String rarityStr = (String) map.get("rarity");
            String materialStr = (String) map.get("material");
            int amount = map.containsKey("amount") ? (int) map.get("amount") : 1;
            String name = (String) map.get("name");
            List<String> lore = (List<String>) map.get("lore");
            int customModelData = map.containsKey("custom-model-data") ? (int) map.get("custom-model-data") : 0;
            boolean unbreakable = map.containsKey("unbreakable") ? (boolean) map.get("unbreakable") : false;

            List<ChaosItem.ExtraItem> extra = new ArrayList<>();
            if (map.containsKey("extra-items")) {
                List<Map<?, ?>> rawExtras = (List<Map<?, ?>>) map.get("extra-items");
                for (Map<?, ?> exMap : rawExtras) {
                    String exMatStr = (String) exMap.get("material");
                    int exAmt = exMap.containsKey("amount") ? (int) exMap.get("amount") : 1;
                    org.bukkit.Material exMat = org.bukkit.Material.matchMaterial(exMatStr);
                    // An extra with an unknown material is dropped, and the main item is still
                    // kept.
                    if (exMat != null) {
                        extra.add(new ChaosItem.ExtraItem(exMat, exAmt));
                    }
                }
            }

            org.bukkit.Material mat = org.bukkit.Material.matchMaterial(materialStr);
            // An entry whose main material does not match is skipped without any message, so fewer
            // items than configured can load.
            if (mat != null) {
                ChaosItem.Rarity rarity = ChaosItem.Rarity.fromString(rarityStr);
                items.add(new ChaosItem(id, rarity, mat, amount, name, lore, customModelData, unbreakable, extra));
            }
        }
    }

    public void start() {
        // Stopping first cancels any earlier timer, charges and bar, so calling start twice never
        // leaves two countdowns running.
        stop();
        loadConfig();
        if (plugin.getGameManager().getCurrentMode() == com.brivitor.GameMode.NAKED) {
            intervalSeconds = 180;
        } else {
            intervalSeconds = 60;
        }
        secondsUntilNextDrop = intervalSeconds;

        // Initialize Boss Bar
        chaosBar = org.bukkit.Bukkit.createBossBar("§d§lNext Chaos Drop: §f" + secondsUntilNextDrop + "s",
                org.bukkit.boss.BarColor.PINK,
                org.bukkit.boss.BarStyle.SOLID);
        chaosBar.setVisible(true);
        // Only players alive right now get the bar here; the timer task adds or removes players
        // each second from then on.
        for (java.util.UUID uuid : plugin.getGameManager().getAlivePlayers()) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null)
                chaosBar.addPlayer(p);
        }

        // Fires every 20 ticks, starting after the first 20, so one tick of the countdown is one
        // second of server time.
        task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // Outside ACTIVE the countdown is frozen rather than reset, and the bar keeps its last
            // title.
            if (plugin.getGameManager().getState() != GameState.ACTIVE) {
                return;
            }

            secondsUntilNextDrop--;
            // The reset happens before the title update, so with a 60 s interval the bar reads 60s
            // and is full on the tick the drop happens.
            if (secondsUntilNextDrop <= 0) {
                giveRandomItemsToAll();
                secondsUntilNextDrop = intervalSeconds;
            }

            if (chaosBar != null) {
                chaosBar.setTitle("§d§lNext Chaos Drop: §f" + secondsUntilNextDrop + "s");
                // With 30 of 60 seconds left this gives 0.5; Bukkit boss bars accept only 0.0 to
                // 1.0, and the max keeps the value from going below zero.
                double progress = Math.max(0.0, (double) secondsUntilNextDrop / intervalSeconds);
                chaosBar.setProgress(progress);

                for (java.util.UUID uuid : plugin.getGameManager().getAlivePlayers()) {
                    Player p = Bukkit.getPlayer(uuid);
                    if (p != null && !chaosBar.getPlayers().contains(p)) {
                        chaosBar.addPlayer(p);
                    }
                }
                // Iterates a copy because removePlayer changes the bar's own player list.
                for (Player p : new java.util.ArrayList<>(chaosBar.getPlayers())) {
                    if (!plugin.getGameManager().getAlivePlayers().contains(p.getUniqueId())) {
                        chaosBar.removePlayer(p);
                    }
                }
            }
        }, 20L, 20L);
    }

    /**
     * Each part is checked or emptied on its own, so calling this before start or twice in a row
     * does nothing extra. Clearing the cooldowns means a new round starts with no lunge cooldown.
     */
    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        for (org.bukkit.scheduler.BukkitRunnable run : new java.util.ArrayList<>(activeCataclysmCharges.values())) {
            run.cancel();
        }
        activeCataclysmCharges.clear();
        spearCooldowns.clear();

        if (chaosBar != null) {
            chaosBar.setVisible(false);
            chaosBar.removeAll();
            chaosBar = null;
        }
    }

    /**
     * Uses a new Random on each call, and rolls rarity and item separately for each eligible
     * player, so players usually get different items.
     */
    private void giveRandomItemsToAll() {
        if (items.isEmpty())
            return;
        Random random = new Random();

        for (java.util.UUID uuid : plugin.getGameManager().getAlivePlayers()) {
            Player p = Bukkit.getPlayer(uuid);
            // Spectators and players in other game modes are skipped, even when they are listed as
            // alive.
            if (p == null || !p.isOnline() || p.getGameMode() != org.bukkit.GameMode.SURVIVAL) {
                continue;
            }

            // Roll rarity
            double roll = random.nextDouble();
            ChaosItem.Rarity selectedRarity;
            if (roll < 0.40) {
                selectedRarity = ChaosItem.Rarity.COMMON; // 40%
            } else if (roll < 0.70) {
                selectedRarity = ChaosItem.Rarity.UNCOMMON; // 30%
            } else if (roll < 0.88) {
                selectedRarity = ChaosItem.Rarity.RARE; // 18%
            } else if (roll < 0.98) {
                selectedRarity = ChaosItem.Rarity.EPIC; // 10%
            } else {
                selectedRarity = ChaosItem.Rarity.LEGENDARY; // 2%
            }

            // Filter items in that rarity
            List<ChaosItem> rarityPool = new ArrayList<>();
            for (ChaosItem item : items) {
                if (item.getRarity() == selectedRarity) {
                    rarityPool.add(item);
                }
            }

            // If no item has the rolled rarity, the pick falls back to the whole list, so a drop
            // still happens whenever any item is loaded.
            if (rarityPool.isEmpty()) {
                rarityPool.addAll(items); // Fallback if category is empty
            }

            ChaosItem selectedItem = rarityPool.get(random.nextInt(rarityPool.size()));

            p.getInventory().addItem(selectedItem.toItemStack());
            for (ChaosItem.ExtraItem extra : selectedItem.getExtraItems()) {
                p.getInventory().addItem(new ItemStack(extra.getMaterial(), extra.getAmount()));
            }

            p.playSound(p.getLocation(), Sound.ENTITY_ITEM_PICKUP, 1f, 1.2f);

            // The item name is parsed with ampersand colour codes, while the rarity colour below
            // is parsed with section-sign codes.
            Component itemDisplayName = net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer
                    .legacyAmpersand().deserialize(selectedItem.getName());

            Component msg = Component.text("\n§d§lCHAOS DROP! §7You received: ")
                    .append(net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer.legacySection()
                            .deserialize(selectedItem.getRarity().getColor()))
                    .append(itemDisplayName)
                    .append(Component.text(" §7(" + selectedItem.getRarity().getDisplayName() + "§7)\n"));

            p.sendMessage(msg);
            p.showTitle(net.kyori.adventure.title.Title.title(
                    Component.text("CHAOS DROP!", NamedTextColor.LIGHT_PURPLE),
                    itemDisplayName,
                    net.kyori.adventure.title.Title.Times.times(
                            java.time.Duration.ofMillis(200),
                            java.time.Duration.ofSeconds(2),
                            java.time.Duration.ofMillis(400))));
        }
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Only right-clicks count; the rest of the handler chooses an effect by the held item's
        // custom model data.
        if (event.getAction() != org.bukkit.event.block.Action.RIGHT_CLICK_AIR
                && event.getAction() != org.bukkit.event.block.Action.RIGHT_CLICK_BLOCK) {
            return;
        }

        Player player = event.getPlayer();
        ItemStack item = event.getItem();
        if (item == null || !item.hasItemMeta() || !item.getItemMeta().hasCustomModelData()) {
            return;
        }

        int modelData = item.getItemMeta().getCustomModelData();

        if (modelData == 1003) {
            // Launch boost
            event.setCancelled(true);
            // The item is used up before its effect runs, and the cancelled event keeps the
            // vanilla use of the item from also happening.
            consumeItem(player, item);

            Vector dir = player.getLocation().getDirection();
            // The look direction is scaled by 1.8 and the vertical part is held to at least 0.6. A
            // level look with y 0 yields y 0.6, and looking straight up yields 1.5.
            player.setVelocity(dir.multiply(1.8).setY(Math.max(0.6, dir.getY() * 1.5)));

            player.getWorld().spawnParticle(org.bukkit.Particle.CLOUD, player.getLocation(), 20, 0.5, 0.5, 0.5, 0.1);
            player.playSound(player.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1f, 1f);

        } else if (modelData == 1004) {
            // Cinderscape Bomb
            event.setCancelled(true);
            consumeItem(player, item);

            org.bukkit.entity.Snowball bomb = player.launchProjectile(org.bukkit.entity.Snowball.class);
            // This tag is the only thing onProjectileHit checks, so ordinary snowballs never
            // explode.
            bomb.setMetadata("cinderscape_bomb", new org.bukkit.metadata.FixedMetadataValue(plugin, true));

            player.playSound(player.getLocation(), Sound.ENTITY_SNOWBALL_THROW, 1f, 0.8f);

        } else if (modelData == 1005) {
            // Cataclysm Orb
            event.setCancelled(true);
            consumeItem(player, item);

            java.util.UUID userUUID = player.getUniqueId();

            // Apply Slowness V (amplifier 4) for 5 seconds (100 ticks)
            player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 100, 4));
            plugin.getGameManager().broadcastArena(
                    Component.text("§6§l⚡ WARNING! " + player.getName()
                            + " is charging the Cataclysm Orb! 5 seconds until release!", NamedTextColor.GOLD));

            // A one-element array lets the anonymous runnable change its tick counter; at one run
            // per tick, 100 ticks make the five-second charge.
            final int[] ticks = { 0 };
            org.bukkit.scheduler.BukkitRunnable runnable = new org.bukkit.scheduler.BukkitRunnable() {
                @Override
                public void run() {
                    Player p = Bukkit.getPlayer(userUUID);
                    // Leaving, dying or the game leaving ACTIVE ends the charge without release,
                    // and the map entry goes with it.
                    if (p == null || !p.isOnline() || p.isDead() || plugin.getGameManager().getState() != GameState.ACTIVE) {
                        activeCataclysmCharges.remove(userUUID);
                        cancel();
                        return;
                    }

                    ticks[0]++;
                    p.getWorld().spawnParticle(org.bukkit.Particle.PORTAL, p.getLocation().add(0, 1, 0), 10, 0.3, 0.5, 0.3, 0.1);

                    // At ticks 40 the countdown reads 5 - 2 = 3 s with pitch 0.7. At tick 100
                    // secondsLeft is 0, so no message is sent and the release below runs instead.
                    if (ticks[0] % 20 == 0) {
                        int secondsLeft = 5 - (ticks[0] / 20);
                        if (secondsLeft > 0) {
                            p.sendMessage(Component.text("§6§lCataclysm Orb charging... " + secondsLeft + "s", NamedTextColor.GOLD));
                            p.playSound(p.getLocation(), org.bukkit.Sound.BLOCK_NOTE_BLOCK_PLING, 1f, 0.5f + (0.1f * (ticks[0] / 20)));
                        }
                    }

                    if (ticks[0] >= 100) {
                        // The entry is removed before damage is dealt, so the owner's own entry no
                        // longer exists while the blast runs.
                        activeCataclysmCharges.remove(userUUID);
                        // Boom!
                        p.getWorld().spawnParticle(org.bukkit.Particle.EXPLOSION_EMITTER, p.getLocation(), 5);
                        p.getWorld().playSound(p.getLocation(), org.bukkit.Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 1.5f, 0.8f);

                        // True Damage 10 HP to all non-teammates
                        for (java.util.UUID targetUUID : new ArrayList<>(plugin.getGameManager().getAlivePlayers())) {
                            if (targetUUID.equals(userUUID))
                                continue;
                            Player target = Bukkit.getPlayer(targetUUID);
                            if (target != null && target.isOnline() && target.getGameMode() == org.bukkit.GameMode.SURVIVAL) {
                                if (!plugin.getGameManager().isTeammate(p, target)) {
                                    target.sendMessage(Component.text(
                                            "§c§l" + p.getName() + " released the Cataclysm Orb! You took 10 True Damage!",
                                            NamedTextColor.RED));
                                    // The tiny hit credits the orb holder as the source. setHealth
                                    // then takes the full 10 off directly, past armour and
                                    // resistance. Because that hit is a damage event, a target who
                                    // is charging their own orb has that charge interrupted by
                                    // onPlayerDamage.
                                    target.damage(0.01, p);
                                    target.setHealth(Math.max(0, target.getHealth() - 10.0)); // 10 true damage
                                }
                            }
                        }

                        plugin.getGameManager().broadcastArena(
                                Component.text("§6§l⚡ CATACLYSM! " + p.getName() + " released the Cataclysm Orb, dealing 10 True Damage to all enemies!", NamedTextColor.GOLD));
                        cancel();
                    }
                }
            };
            // A second orb replaces a charge still running, which stops so it can neither release
            // nor remove the new entry.
            org.bukkit.scheduler.BukkitRunnable previous = activeCataclysmCharges.put(userUUID, runnable);
            if (previous != null) previous.cancel();
            // Starts on the same tick with a one-tick period, which the 100-tick countdown relies
            // on.
            runnable.runTaskTimer(plugin, 0L, 1L);

        } else if (modelData == 1008) {
            // Spear Lunge
            event.setCancelled(true);
            // The lunge consumes nothing; only the cooldown limits it, and the cooldown is
            // measured in wall-clock time rather than ticks.
            java.util.UUID uuid = player.getUniqueId();
            long now = System.currentTimeMillis();
            if (spearCooldowns.containsKey(uuid) && spearCooldowns.get(uuid) > now) {
                // Rounds up, e.g. 3200 ms gives 4 s and exactly 3000 ms gives 3 s.
                long secondsLeft = (spearCooldowns.get(uuid) - now + 999) / 1000;
                player.sendMessage(Component.text("§cSpear Lunge is on cooldown for " + secondsLeft + "s!"));
                return;
            }
            // Set cooldown to 5 seconds
            spearCooldowns.put(uuid, now + 5000L);

            Vector dir = player.getLocation().getDirection().normalize();
            // Strong propulsion forward and upward
            player.setVelocity(dir.multiply(1.8).setY(Math.max(0.3, dir.getY() * 1.2 + 0.25)));
            
            player.getWorld().spawnParticle(org.bukkit.Particle.SWEEP_ATTACK, player.getLocation().add(0, 1, 0), 3, 0.5, 0.5, 0.5, 0.1);
            player.getWorld().spawnParticle(org.bukkit.Particle.CLOUD, player.getLocation(), 15, 0.3, 0.3, 0.3, 0.05);
            player.playSound(player.getLocation(), org.bukkit.Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.2f, 0.8f);
        }
    }

    @EventHandler
    public void onProjectileHit(ProjectileHitEvent event) {
        // Checks the projectile type and then the tag set when the bomb is thrown; no thrower is
        // passed to the explosion.
        if (!(event.getEntity() instanceof org.bukkit.entity.Snowball bomb)) {
            return;
        }
        if (!bomb.hasMetadata("cinderscape_bomb")) {
            return;
        }

        org.bukkit.Location hitLoc = event.getEntity().getLocation();

        hitLoc.getWorld().spawnParticle(org.bukkit.Particle.EXPLOSION_EMITTER, hitLoc, 1);
        hitLoc.getWorld().playSound(hitLoc, org.bukkit.Sound.ENTITY_GENERIC_EXPLODE, 1.5f, 1.0f);
        // Power 3 with fire and block breaking both off, so it hurts entities nearby but leaves
        // the arena intact.
        hitLoc.getWorld().createExplosion(hitLoc, 3.0f, false, false);
    }

    private void consumeItem(Player p, ItemStack item) {
        // A stack of several loses one in place; a single item is instead removed through the
        // inventory.
        if (item.getAmount() > 1) {
            item.setAmount(item.getAmount() - 1);
        } else {
            p.getInventory().removeItem(item);
        }
    }

    /**
     * Matches ids ignoring case and returns the first match or null. An empty list triggers a
     * config load, so lookups also work before start.
     */
    public ChaosItem getItemById(String id) {
        if (items.isEmpty())
            loadConfig();
        for (ChaosItem item : items) {
            if (item.getId().equalsIgnoreCase(id))
                return item;
        }
        return null;
    }

    /**
     * Returns a new list in config order, loading the config first when nothing is loaded yet.
     */
    public List<String> getItemIds() {
        if (items.isEmpty())
            loadConfig();
        List<String> ids = new ArrayList<>();
        for (ChaosItem item : items) {
            ids.add(item.getId());
        }
        return ids;
    }

    @EventHandler(priority = org.bukkit.event.EventPriority.HIGHEST, ignoreCancelled = true)
    public void onReaperTollHit(EntityDamageByEntityEvent event) {
        // Runs after the damage rules, and only on hits they let through: no true damage to a
        // teammate or in the lobby.
        if (!(event.getDamager() instanceof Player damager)) return;
        if (!(event.getEntity() instanceof org.bukkit.entity.LivingEntity victim)) return;

        ItemStack hand = damager.getInventory().getItemInMainHand();
        if (hand == null || !hand.hasItemMeta() || !hand.getItemMeta().hasCustomModelData()) return;

        int modelData = hand.getItemMeta().getCustomModelData();
        if (modelData == 1006) {
            // Reaper's Toll Effect: True Damage 2HP
            double newHealth = victim.getHealth() - 2.0;
            victim.setHealth(Math.max(0, newHealth));
            
            victim.getWorld().spawnParticle(org.bukkit.Particle.DAMAGE_INDICATOR, victim.getLocation().add(0, 1, 0), 2, 0.1, 0.1, 0.1, 0.0);
            victim.getWorld().playSound(victim.getLocation(), org.bukkit.Sound.ENTITY_WITHER_HURT, 0.6f, 1.4f);
        } else if (modelData == 1007) {
            // Heal 2 HP only on critical hits
            if (isCriticalHit(damager)) {
                // Healing is capped at max health, so a player with max 20 at 19 health ends at
                // 20, not 21.
                double maxHealth = damager.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
                double newHealth = Math.min(maxHealth, damager.getHealth() + 2.0);
                damager.setHealth(newHealth);
                damager.getWorld().spawnParticle(org.bukkit.Particle.HEART, damager.getLocation().add(0, 1.5, 0), 4, 0.2, 0.2, 0.2, 0.0);
                damager.getWorld().playSound(damager.getLocation(), org.bukkit.Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.6f, 1.6f);
            }
        }
    }

    /**
     * Counts a hit as critical only when the player is falling and in the air. The player must
     * also not be climbing, in water, riding, or blinded.
     */
    private boolean isCriticalHit(Player player) {
        return player.getFallDistance() > 0.0F && !player.isOnGround() && !player.isClimbing() && !player.isInWater() && !player.isInsideVehicle() && !player.hasPotionEffect(PotionEffectType.BLINDNESS);
    }

    /**
     * Any damage ends a charge, including fall, fire and the orb hits of other players. The
     * default handler settings also include events that other handlers have cancelled.
     */
    @EventHandler
    public void onPlayerDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        java.util.UUID uuid = player.getUniqueId();
        if (activeCataclysmCharges.containsKey(uuid)) {
            org.bukkit.scheduler.BukkitRunnable runnable = activeCataclysmCharges.remove(uuid);
            if (runnable != null) {
                runnable.cancel();
                // Removes every slowness effect, not only the one the orb applied.
                player.removePotionEffect(PotionEffectType.SLOWNESS);
                player.sendMessage(Component.text("§c§lCataclysm cancelled! You took damage."));
                player.playSound(player.getLocation(), org.bukkit.Sound.ENTITY_ITEM_BREAK, 1f, 0.8f);
                plugin.getGameManager().broadcastArena(Component.text("§c§l" + player.getName() + "'s Cataclysm Orb was interrupted!", NamedTextColor.RED));
            }
        }
    }
}

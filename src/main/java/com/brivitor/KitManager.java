/*
 * Equips players for a round and resets them between rounds. giveKit always calls clearPlayer
 * first, so each kit lands in an empty inventory with no effects and no fire. It then sets the
 * armour slots directly and hands the remaining items over through addItem. Any mode other than
 * DIAMOND or FULL_KIT leaves the player bare after the wipe.
 */
package com.brivitor;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;

/**
 * Gives each game mode's starting kit and wipes players between rounds.
 */
public class KitManager {

    /**
     * Empties the inventory (armour included), removes every potion effect and puts out fire.
     */
    public void clearPlayer(Player player) {
        // A player inventory's clear() empties the armour slots too.
        player.getInventory().clear();
        // Each effect is removed by its type, which drops it whatever its level or remaining time.
        for (PotionEffect effect : player.getActivePotionEffects()) {
            player.removePotionEffect(effect.getType());
        }
        player.setFireTicks(0);
    }

    /**
     * Clears the player, then gives the kit that the mode's description promises.
     */
    public void giveKit(Player player, GameMode mode) {
        // Clearing first keeps lobby items, such as the selection book, and leftovers from an
        // earlier round out of the new kit.
        clearPlayer(player);
        PlayerInventory inv = player.getInventory();

        switch (mode) {
            case DIAMOND -> {
                inv.setHelmet(new ItemStack(Material.DIAMOND_HELMET));
                inv.setChestplate(new ItemStack(Material.DIAMOND_CHESTPLATE));
                inv.setLeggings(new ItemStack(Material.DIAMOND_LEGGINGS));
                inv.setBoots(new ItemStack(Material.DIAMOND_BOOTS));
                // The inventory was just emptied, so addItem fills slots from the first free one:
                // the sword lands in slot 0 and all six stacks fit.
                inv.addItem(new ItemStack(Material.DIAMOND_SWORD), new ItemStack(Material.DIAMOND_PICKAXE),
                        new ItemStack(Material.DIAMOND_AXE), new ItemStack(Material.COOKED_BEEF, 32),
                        new ItemStack(Material.COBBLESTONE, 64), new ItemStack(Material.WATER_BUCKET));
            }
            case FULL_KIT -> {
                inv.setHelmet(new ItemStack(Material.NETHERITE_HELMET));
                inv.setChestplate(new ItemStack(Material.NETHERITE_CHESTPLATE));
                inv.setLeggings(new ItemStack(Material.NETHERITE_LEGGINGS));
                inv.setBoots(new ItemStack(Material.NETHERITE_BOOTS));
                inv.addItem(new ItemStack(Material.NETHERITE_SWORD), new ItemStack(Material.NETHERITE_PICKAXE),
                        new ItemStack(Material.NETHERITE_AXE), new ItemStack(Material.ELYTRA),
                        new ItemStack(Material.FIREWORK_ROCKET, 16), new ItemStack(Material.BOW),
                        new ItemStack(Material.ARROW, 64), new ItemStack(Material.GOLDEN_APPLE, 8),
                        new ItemStack(Material.ENDER_PEARL, 8), new ItemStack(Material.COOKED_BEEF, 64),
                        new ItemStack(Material.COBBLESTONE, 64), new ItemStack(Material.WATER_BUCKET));
            }
            // Any other mode, NAKED included, adds nothing, so the player starts the round with
            // the empty inventory that clearPlayer left.
            default -> {
                // NAKED: nothing.
            }
        }
    }
}

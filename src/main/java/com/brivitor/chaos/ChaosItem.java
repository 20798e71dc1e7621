/*
 * Holds one chaos drop's settings and turns them into an item. The constructor keeps the values as
 * given, and toItemStack builds a new ItemStack on every call, applying the name, lore, model data
 * and unbreakable flag through its ItemMeta. Rarity maps a text value to one of five tiers, each
 * with a section-sign colour prefix. ExtraItem describes plain stacks that go with the main item;
 * the give command adds them after it.
 */
package com.brivitor.chaos;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * One configured chaos drop, read from an entry of chaos.items. Names and lore use '&' colour
 * codes.
 */
public class ChaosItem {

    /**
     * Each tier pairs a section-sign colour code with a label; getColor returns the code alone,
     * for use as a prefix on other text.
     */
    public enum Rarity {
        COMMON("§f", "Common"),
        UNCOMMON("§a", "Uncommon"),
        RARE("§9", "Rare"),
        EPIC("§5", "Epic"),
        LEGENDARY("§6", "Legendary");

        private final String color;
        private final String name;

        Rarity(String color, String name) {
            this.color = color;
            this.name = name;
        }

        public String getColor() {
            return color;
        }

        /**
         * Joins the code and the label, so LEGENDARY yields "§6Legendary".
         */
        public String getDisplayName() {
            return color + name;
        }

        /**
         * Any case is accepted. An unknown or missing rarity counts as COMMON.
         */
        public static Rarity fromString(String name) {
            if (name == null) return COMMON;
            try {
                // valueOf needs the exact constant name, so the input is upper-cased first: "epic"
                // gives EPIC, while "mythic" throws and falls back to COMMON.
                return valueOf(name.toUpperCase());
            } catch (IllegalArgumentException e) {
                return COMMON;
            }
        }
    }

    /**
     * Holds only a material and an amount, so a stack built from it has no name, lore or other
     * meta.
     */
    public static class ExtraItem {
        private final Material material;
        private final int amount;

        public ExtraItem(Material material, int amount) {
            this.material = material;
            this.amount = amount;
        }

        public Material getMaterial() {
            return material;
        }

        public int getAmount() {
            return amount;
        }
    }

    private final String id;
    private final Rarity rarity;
    private final Material material;
    private final int amount;
    private final String name;
    /**
     * May be null, in which case toItemStack leaves the lore unset; otherwise each entry becomes
     * one lore line.
     */
    private final List<String> lore;
    /**
     * Zero means no model data, and toItemStack then skips setting it.
     */
    private final int customModelData;
    private final boolean unbreakable;
    private final List<ExtraItem> extraItems;

    public ChaosItem(String id, Rarity rarity, Material material, int amount, String name, List<String> lore,
                     int customModelData, boolean unbreakable, List<ExtraItem> extraItems) {
        this.id = id;
        this.rarity = rarity;
        this.material = material;
        this.amount = amount;
        this.name = name;
        this.lore = lore;
        this.customModelData = customModelData;
        this.unbreakable = unbreakable;
        this.extraItems = extraItems;
    }

    public String getId() {
        return id;
    }

    public Rarity getRarity() {
        return rarity;
    }

    public String getName() {
        return name;
    }

    public List<ExtraItem> getExtraItems() {
        return extraItems;
    }

    /**
     * Builds a fresh stack with the configured amount, name, lore, model data and unbreakable flag.
     */
    public ItemStack toItemStack() {
        ItemStack stack = new ItemStack(material, amount);
        ItemMeta meta = stack.getItemMeta();
        // getItemMeta can return null, for AIR for example; the bare stack, carrying only its
        // amount, is then returned.
        if (meta != null) {
            // legacyAmpersand reads '&' codes, so "&6Bomb" becomes a gold "Bomb" component.
            LegacyComponentSerializer legacy = LegacyComponentSerializer.legacyAmpersand();
            if (name != null) meta.displayName(legacy.deserialize(name));
            if (lore != null) {
                List<Component> lines = new ArrayList<>();
                for (String line : lore) lines.add(legacy.deserialize(line));
                meta.lore(lines);
            }
            if (customModelData != 0) meta.setCustomModelData(customModelData);
            meta.setUnbreakable(unbreakable);
            // Changes made to the meta reach the stack only once it is set back here.
            stack.setItemMeta(meta);
        }
        return stack;
    }
}

// Stand-in for the Paper server and its API, which no registry here serves: only what BriviTor calls.
package org.bukkit;

public enum Material {
    AIR, BEDROCK, DIRT, GRASS_BLOCK, STONE, COBBLESTONE, WATER, LAVA, SEAGRASS, TALL_SEAGRASS, KELP, KELP_PLANT,
    BOOK, PLAYER_HEAD, NETHER_STAR, COOKED_BEEF, GOLDEN_APPLE, ENDER_PEARL, SNOWBALL, ARROW, FIREWORK_ROCKET,
    FEATHER, HEART_OF_THE_SEA, WATER_BUCKET, BOW, TRIDENT, ELYTRA, IRON_SWORD, STONE_SWORD, STONE_PICKAXE,
    LEATHER_HELMET, LEATHER_CHESTPLATE, LEATHER_LEGGINGS, LEATHER_BOOTS,
    DIAMOND_HELMET, DIAMOND_CHESTPLATE, DIAMOND_LEGGINGS, DIAMOND_BOOTS, DIAMOND_SWORD, DIAMOND_PICKAXE, DIAMOND_AXE,
    NETHERITE_HELMET, NETHERITE_CHESTPLATE, NETHERITE_LEGGINGS, NETHERITE_BOOTS, NETHERITE_SWORD, NETHERITE_PICKAXE,
    NETHERITE_AXE, NETHERITE_HOE;

    /** Name as in the config, any case, with or without the minecraft: prefix; null when unknown. */
    public static Material matchMaterial(String name) {
        if (name == null) return null;
        try {
            return valueOf(name.toUpperCase().replace("MINECRAFT:", "").replace(' ', '_'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public int getMaxStackSize() {
        String n = name();
        if (this == SNOWBALL || this == ENDER_PEARL) return 16;
        if (this == WATER_BUCKET || this == BOW || this == TRIDENT || this == ELYTRA
                || n.matches(".*_(SWORD|PICKAXE|AXE|HOE|HELMET|CHESTPLATE|LEGGINGS|BOOTS)")) return 1;
        return 64;
    }
}

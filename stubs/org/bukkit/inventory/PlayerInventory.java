// Stand-in for the Paper server and its API, which no registry here serves: only what BriviTor calls.
package org.bukkit.inventory;

import org.bukkit.Material;

/** 36 slots, 0 to 8 the hotbar, and four armour slots; clear() empties the armour too, as the server's does. */
public class PlayerInventory extends Inventory {
    private final ItemStack[] armor = new ItemStack[4]; // boots, leggings, chestplate, helmet
    private int heldSlot;

    public PlayerInventory() {
        super(36, null);
    }

    public void setBoots(ItemStack item) { armor[0] = item; }
    public void setLeggings(ItemStack item) { armor[1] = item; }
    public void setChestplate(ItemStack item) { armor[2] = item; }
    public void setHelmet(ItemStack item) { armor[3] = item; }

    public ItemStack[] getArmorContents() {
        return armor.clone();
    }

    @Override
    public void clear() {
        super.clear();
        java.util.Arrays.fill(armor, null);
    }

    public int getHeldItemSlot() {
        return heldSlot;
    }

    public void setHeldItemSlot(int slot) {
        heldSlot = slot;
    }

    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(heldSlot);
        return item == null ? new ItemStack(Material.AIR, 0) : item;
    }
}

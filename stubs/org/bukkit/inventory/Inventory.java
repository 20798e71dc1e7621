// Stand-in for the Paper server and its API, which no registry here serves: only what BriviTor calls.
package org.bukkit.inventory;

import java.util.HashMap;

import net.kyori.adventure.text.Component;

public class Inventory {
    protected final ItemStack[] contents;
    private final Component title;

    public Inventory(int size, Component title) {
        contents = new ItemStack[size];
        this.title = title;
    }

    public Component title() {
        return title;
    }

    public int getSize() {
        return contents.length;
    }

    public ItemStack getItem(int slot) {
        return contents[slot];
    }

    public void setItem(int slot, ItemStack item) {
        // The stack is stored as passed, so later changes to it show in the inventory; the server
        // stores a copy instead.
        contents[slot] = item;
    }

    public ItemStack[] getContents() {
        return contents.clone();
    }

    public void clear() {
        java.util.Arrays.fill(contents, null);
    }

    /** Fills similar stacks first, then empty slots; returns what did not fit by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            int left = item.getAmount();
            for (int pass = 0; pass < 2 && left > 0; pass++) {
                for (int slot = 0; slot < contents.length && left > 0; slot++) {
                    ItemStack here = contents[slot];
                    if (pass == 0 && item.isSimilar(here)) {
                        int moved = Math.min(left, item.getMaxStackSize() - here.getAmount());
                        if (moved > 0) {
                            here.setAmount(here.getAmount() + moved);
                            left -= moved;
                        }
                    } else if (pass == 1 && here == null) {
                        ItemStack put = item.clone();
                        put.setAmount(Math.min(left, item.getMaxStackSize()));
                        contents[slot] = put;
                        left -= put.getAmount();
                    }
                }
            }
            if (left > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    /** Takes the given amounts of similar stacks; returns what was not found by argument index. */
    public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int need = items[i].getAmount();
            for (int slot = 0; slot < contents.length && need > 0; slot++) {
                ItemStack here = contents[slot];
                if (!items[i].isSimilar(here)) continue;
                int taken = Math.min(need, here.getAmount());
                need -= taken;
                if (taken == here.getAmount()) contents[slot] = null;
                else here.setAmount(here.getAmount() - taken);
            }
            if (need > 0) {
                ItemStack rest = items[i].clone();
                rest.setAmount(need);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }
}

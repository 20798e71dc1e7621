// Stand-in for the Paper server and its API, which no registry here serves: only what BriviTor calls.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public class ItemMeta implements Cloneable {
    private Component displayName;
    private List<Component> lore;
    private Integer customModelData;
    private boolean unbreakable;

    public void displayName(Component name) {
        displayName = name;
    }

    public Component displayName() {
        return displayName;
    }

    public boolean hasDisplayName() {
        return displayName != null;
    }

    public void lore(List<Component> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    public void setCustomModelData(Integer data) {
        customModelData = data;
    }

    public boolean hasCustomModelData() {
        return customModelData != null;
    }

    public int getCustomModelData() {
        return customModelData;
    }

    public void setUnbreakable(boolean unbreakable) {
        this.unbreakable = unbreakable;
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.lore(lore);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMeta m && getClass() == m.getClass() && Objects.equals(displayName, m.displayName)
                && Objects.equals(lore, m.lore) && Objects.equals(customModelData, m.customModelData) && unbreakable == m.unbreakable;
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, customModelData, unbreakable);
    }

    @Override
    public String toString() {
        // This text format is the stub's own, with each section sign and the character after it
        // removed; the server's toString gives a different form.
        PlainTextComponentSerializer plain = PlainTextComponentSerializer.plainText();
        StringBuilder sb = new StringBuilder();
        if (displayName != null) sb.append('"').append(plain.serialize(displayName)).append('"');
        if (lore != null) for (Component line : lore) sb.append(" / ").append(plain.serialize(line));
        if (customModelData != null) sb.append(" model=").append(customModelData);
        if (unbreakable) sb.append(" unbreakable");
        return sb.toString().replaceAll("§.", "").trim();
    }
}

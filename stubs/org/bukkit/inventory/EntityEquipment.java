// Stand-in for the Paper server and its API, which no registry here serves: only what BriviTor calls.
package org.bukkit.inventory;

public class EntityEquipment {
    private ItemStack helmet;

    public void setHelmet(ItemStack helmet) {
        this.helmet = helmet;
    }
}

// Stand-in for the Paper server and its API, which no registry here serves: only what BriviTor calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.inventory.EntityEquipment;

public class ArmorStand extends LivingEntity {
    private final EntityEquipment equipment = new EntityEquipment();
    private boolean invisible, gravity = true, invulnerable, customNameVisible;

    public ArmorStand(Location location) {
        super(UUID.randomUUID(), location);
    }

    public EntityEquipment getEquipment() { return equipment; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public void setGravity(boolean gravity) { this.gravity = gravity; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    public void setCustomNameVisible(boolean visible) { this.customNameVisible = visible; }
}

// Stand-in for the Paper server and its API, which no registry here serves: only what BriviTor calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public class LivingEntity extends Entity {
    protected double health = 20;

    protected LivingEntity(UUID uuid, Location location) {
        super(uuid, location);
    }

    public double getHealth() {
        return health;
    }

    /** Refuses values outside 0 to the maximum (20), as the server does. */
    public void setHealth(double health) {
        if (health < 0 || health > 20) throw new IllegalArgumentException("Health must be between 0 and 20.0 (" + health + ")");
        this.health = health;
    }
}

// Stand-in for the Paper server and its API, which no registry here serves: only what BriviTor calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public class Projectile extends Entity {
    private final Entity shooter;

    public Projectile(Location location, Entity shooter) {
        super(UUID.randomUUID(), location);
        this.shooter = shooter;
    }

    public Entity getShooter() {
        return shooter;
    }
}

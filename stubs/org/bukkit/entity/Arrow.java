// Stand-in for the Paper server and its API, which no registry here serves: only what BriviTor calls.
package org.bukkit.entity;

import org.bukkit.Location;

public class Arrow extends Projectile {
    public Arrow(Location location, Entity shooter) {
        super(location, shooter);
    }
}

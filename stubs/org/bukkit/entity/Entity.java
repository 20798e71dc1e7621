// Stand-in for the Paper server and its API, which no registry here serves: only what BriviTor calls.
package org.bukkit.entity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.metadata.FixedMetadataValue;

/** Entities are equal when their UUIDs are, as on the server. */
public class Entity {
    private final UUID uuid;
    protected Location location;
    private final Set<String> tags = new HashSet<>();
    private final Map<String, FixedMetadataValue> metadata = new HashMap<>();
    private Component customName;
    private boolean removed;

    protected Entity(UUID uuid, Location location) {
        this.uuid = uuid;
        this.location = location.clone();
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }

    public Set<String> getScoreboardTags() {
        return tags;
    }

    public boolean addScoreboardTag(String tag) {
        return tags.add(tag);
    }

    public void setMetadata(String key, FixedMetadataValue value) {
        metadata.put(key, value);
    }

    public boolean hasMetadata(String key) {
        return metadata.containsKey(key);
    }

    public void customName(Component name) {
        customName = name;
    }

    public void remove() {
        removed = true;
        getWorld().despawn(this);
    }

    /**
     * Only remove() makes this false here; Bukkit also gives false for a dead entity or one not
     * yet added to a world.
     */
    public boolean isValid() {
        return !removed;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Entity e && e.uuid.equals(uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }
}

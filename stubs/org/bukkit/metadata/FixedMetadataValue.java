// Stand-in for the Paper server and its API, which no registry here serves: only what BriviTor calls.
package org.bukkit.metadata;

import org.bukkit.plugin.java.JavaPlugin;

public class FixedMetadataValue {
    private final Object value;

    public FixedMetadataValue(JavaPlugin owner, Object value) {
        this.value = value;
    }

    public Object value() {
        return value;
    }
}

// Stand-in for the Paper server and its API, which no registry here serves: only what BriviTor calls.
package org.bukkit.metadata;

import org.bukkit.plugin.java.JavaPlugin;

public class FixedMetadataValue {
    public FixedMetadataValue(JavaPlugin owner, Object value) {
        // Only the key's presence is read (hasMetadata).
    }
}

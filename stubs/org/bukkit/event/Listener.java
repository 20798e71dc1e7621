// Stand-in for the Paper server and its API, which no registry here serves: only what BriviTor calls.
package org.bukkit.event;

public interface Listener {
}

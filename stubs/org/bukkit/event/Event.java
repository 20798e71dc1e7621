// Stand-in for the Paper server and its API, which no registry here serves: only what BriviTor calls.
package org.bukkit.event;

/** Every stand-in event can be cancelled; the server honours it where the real one does. */
public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}

// Stand-in for the Paper server and its API, which no registry here serves: only what BriviTor calls.
package org.bukkit.scheduler;

public class BukkitTask {
    final int id;
    final Runnable runnable;
    final long period;
    long nextTick;
    private boolean cancelled;

    BukkitTask(int id, Runnable runnable, long nextTick, long period) {
        this.id = id;
        this.runnable = runnable;
        this.nextTick = nextTick;
        this.period = period;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }
}

// Stand-in for the Paper server and its API, which no registry here serves: only what BriviTor calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.java.JavaPlugin;

/** Runs tasks as the server's ticks pass (20 ticks a second). A task that throws is logged and stays scheduled. */
public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private final Logger logger;
    private long currentTick;
    private int nextId = 1;

    public BukkitScheduler(Logger logger) {
        this.logger = logger;
    }

    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        BukkitTask t = new BukkitTask(nextId++, task, currentTick + Math.max(1, delay), Math.max(1, period));
        tasks.add(t);
        return t;
    }

    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        BukkitTask t = new BukkitTask(nextId++, task, currentTick + Math.max(1, delay), 0);
        tasks.add(t);
        return t;
    }

    public void tick() {
        currentTick++;
        List<BukkitTask> due = new ArrayList<>();
        for (BukkitTask t : tasks) {
            if (t.nextTick <= currentTick) due.add(t);
        }
        due.sort(Comparator.comparingLong((BukkitTask t) -> t.nextTick).thenComparingInt(t -> t.id));
        for (BukkitTask t : due) {
            if (t.isCancelled()) continue;
            try {
                t.runnable.run();
            } catch (Throwable e) {
                logger.log(Level.WARNING, "Task #" + t.id + " generated an exception", e);
            }
            if (t.period > 0) t.nextTick += t.period;
            else t.cancel();
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }
}

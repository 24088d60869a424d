// Stands in for the Paper server API: tasks handed to runTask wait for the server's next tick.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public final class BukkitScheduler {
    private final List<Runnable> pending = new ArrayList<>();

    public void runTask(Plugin plugin, Runnable task) {
        pending.add(task);
    }

    /** Called by the server once a tick; tasks scheduled while these run wait for the tick after. */
    public void tick() {
        List<Runnable> due = List.copyOf(pending);
        pending.clear();
        due.forEach(Runnable::run);
    }
}

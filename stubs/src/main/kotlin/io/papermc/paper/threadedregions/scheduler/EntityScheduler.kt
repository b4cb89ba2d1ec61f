// Stand-in for the Paper server API: tasks that follow an entity.
package io.papermc.paper.threadedregions.scheduler

import java.util.function.Consumer
import org.bukkit.plugin.Plugin

/** A task handed to a scheduler. */
interface ScheduledTask {
    /** Keeps it from running. */
    fun cancel()
}

interface EntityScheduler {
    /**
     * Runs [task] on the next tick, or [retired] instead when the entity is gone by then; null when
     * it is gone already.
     */
    fun run(plugin: Plugin, task: Consumer<ScheduledTask>, retired: Runnable?): ScheduledTask?
}

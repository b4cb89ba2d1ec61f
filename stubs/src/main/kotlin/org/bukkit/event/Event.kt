// Stand-in for the Paper server API: events, listeners and handler registration.
package org.bukkit.event

import org.bukkit.Bukkit

abstract class Event {
    /** The outcome of one part of an event, such as the use of an item. */
    enum class Result { DENY, DEFAULT, ALLOW }
}

/** An event that a handler may cancel; a cancelled event has no effect. */
interface Cancellable {
    var isCancelled: Boolean
}

interface Listener

/** Handlers run from LOWEST to MONITOR. */
enum class EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }

/** Marks a listener method taking one event; [ignoreCancelled] skips it once the event is cancelled. */
@Target(AnnotationTarget.FUNCTION)
annotation class EventHandler(val priority: EventPriority = EventPriority.NORMAL, val ignoreCancelled: Boolean = false)

class HandlerList private constructor() {
    companion object {
        /** Removes every handler of [listener]. */
        @JvmStatic fun unregisterAll(listener: Listener) = Bukkit.getServer().pluginManager.unregisterAll(listener)
    }
}

// Stand-in for the Paper server API: event handler registration and dispatch.
package org.bukkit.plugin

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.logging.Level
import org.bukkit.event.Cancellable
import org.bukkit.event.Event
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener

class PluginManager internal constructor() {
    private class Handler(val listener: Listener, val plugin: Plugin, val method: Method, val on: EventHandler)

    private val handlers = mutableListOf<Handler>()

    /** Registers each method of [listener] marked [EventHandler] that takes one event. */
    fun registerEvents(listener: Listener, plugin: Plugin) {
        val methods = (listener.javaClass.methods + listener.javaClass.declaredMethods).distinct()
        for (m in methods) {
            val on = m.getAnnotation(EventHandler::class.java) ?: continue
            if (m.parameterCount != 1 || !Event::class.java.isAssignableFrom(m.parameterTypes[0])) continue
            m.isAccessible = true
            handlers += Handler(listener, plugin, m, on)
        }
    }

    /**
     * Calls the handlers registered for exactly [event]'s class, LOWEST to MONITOR; once the event is
     * cancelled, those with ignoreCancelled are skipped. A handler's exception is logged.
     */
    fun callEvent(event: Event) {
        // Only handlers whose parameter is exactly the event's class run. In Paper, a handler also
        // gets subclass events that share its class's handler list, and handlers of disabled
        // plug-ins are skipped.
        for (h in handlers.filter { it.method.parameterTypes[0] == event.javaClass }.sortedBy { it.on.priority }) {
            if (h.on.ignoreCancelled && (event as? Cancellable)?.isCancelled == true) continue
            try {
                h.method.invoke(h.listener, event)
            } catch (e: InvocationTargetException) {
                h.plugin.logger.log(Level.SEVERE, "Could not pass event ${event.javaClass.simpleName} to ${h.plugin.name}", e.cause)
            }
        }
    }

    internal fun unregisterAll(listener: Listener) = handlers.removeAll { it.listener === listener }

    internal fun unregisterAll(plugin: Plugin) = handlers.removeAll { it.plugin === plugin }
}

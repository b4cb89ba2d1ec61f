/*
 * Closes the player's shulker session when a move event reports an actual change of position, then
 * shows an action-bar notice. MONITOR priority with ignoreCancelled means it reacts only to moves
 * that were left uncancelled.
 */
package org.elrario.yuishulker.listener

import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerMoveEvent
import org.elrario.yuishulker.YuiShulkerPlugin

/** Закрывает сеанс, когда игрок с открытым шалкером сдвигается с места. */
class MoveListener(private val plugin: YuiShulkerPlugin) : Listener {

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun onMove(event: PlayerMoveEvent) {
        // A turn of the head alone fails this check, so the session stays open.
        if (!event.hasChangedPosition()) return
        val player = event.player
        val service = plugin.service
        if (!service.registry.has(player.uniqueId)) return
        service.closeSession(player)
        plugin.messages.actionBar(player, "player.moving-disabled")
    }
}

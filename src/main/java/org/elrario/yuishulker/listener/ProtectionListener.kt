/*
 * Cancels shulker placement, dispenser output, damage to dropped shulker items and commands typed
 * during an open session, each handler reading the current plugin settings per event. Placement
 * and dispensing are also blocked whenever service.hasActiveToken reports a token on the item,
 * regardless of the flags.
 */
package org.elrario.yuishulker.listener

import org.bukkit.entity.Item
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.block.BlockDispenseEvent
import org.bukkit.event.block.BlockPlaceEvent
import org.bukkit.event.entity.EntityDamageEvent
import org.bukkit.event.player.PlayerCommandPreprocessEvent
import org.elrario.yuishulker.Permissions
import org.elrario.yuishulker.YuiShulkerPlugin

/**
 * Защита шалкеров: запрет установки и выброса раздатчиком, неуязвимость выброшенных шалкеров,
 * запрет команд при открытом сеансе. Шалкер с активным токеном защищён всегда,
 * остальные защиты включаются флагами из `protection` настроек.
 */
class ProtectionListener(private val plugin: YuiShulkerPlugin) : Listener {

    private val service get() = plugin.service

    /**
     * LOWEST priority makes these cancellations happen before handlers at higher priorities see
     * the events, and ignoreCancelled skips events already cancelled.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    fun onPlace(event: BlockPlaceEvent) {
        val item = event.itemInHand
        if (!service.items.isShulker(item)) return
        // Шалкер с активным токеном не ставится независимо от флага disable-shulker-placing.
        if (service.hasActiveToken(item)) {
            event.isCancelled = true
            return
        }
        if (plugin.settings.protection.disableShulkerPlacing) {
            event.isCancelled = true
            plugin.messages.chat(event.player, "player.placing-disabled")
        }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    fun onDispense(event: BlockDispenseEvent) {
        val item = event.item
        if (!service.items.isShulker(item)) return
        // Either the config flag or an active token is enough to block the dispense.
        if (plugin.settings.protection.disableShulkerDispensing || service.hasActiveToken(item)) {
            event.isCancelled = true
        }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    fun onItemDamage(event: EntityDamageEvent) {
        // Any damage to a dropped shulker item entity is cancelled while the flag is on; token
        // state is not consulted here.
        if (!plugin.settings.protection.undestroyableShulkers) return
        val item = event.entity as? Item ?: return
        if (service.items.isShulker(item.itemStack)) event.isCancelled = true
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    fun onCommand(event: PlayerCommandPreprocessEvent) {
        val protection = plugin.settings.protection
        if (!protection.disableCommandsWhileOpen) return
        val player = event.player
        if (plugin.service.registry.has(player.uniqueId)) {
            // The bypass permission and then the whitelist, given the raw message with its leading
            // slash, are checked before the command is cancelled with a chat notice.
            if (player.hasPermission(Permissions.BYPASS_COMMANDS)) return
            if (protection.commandWhitelist.allows(event.message)) return
            event.isCancelled = true
            plugin.messages.chat(player, "player.cant-run-commands")
        }
    }
}

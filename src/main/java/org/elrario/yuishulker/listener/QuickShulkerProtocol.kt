/*
 * Handles quick-open requests for shulker boxes that arrive as plugin messages, and can reply on a
 * second channel telling the client to show its own inventory again. register must be called
 * before any requests arrive, and unregister releases both channels. Each message is decoded to a
 * raw view slot, then handled on the player's scheduler. There the open view is checked, and the
 * request either toggles or switches the player's current session or opens a new one through the
 * plugin's service. The source of a new opening depends on the type of the top inventory.
 */
package org.elrario.yuishulker.listener

import org.bukkit.GameMode
import org.bukkit.entity.Player
import org.bukkit.event.inventory.InventoryType
import org.bukkit.inventory.PlayerInventory
import org.bukkit.plugin.messaging.PluginMessageListener
import org.elrario.yuishulker.YuiShulkerPlugin
import org.elrario.yuishulker.core.Anchor
import org.elrario.yuishulker.core.OpenSource

class QuickShulkerProtocol(
    private val plugin: YuiShulkerPlugin
) : PluginMessageListener {

    private val service get() = plugin.service

    fun register() {
        val messenger = plugin.server.messenger
        messenger.registerIncomingPluginChannel(plugin, OPEN_SHULKER_CHANNEL, this)
        messenger.registerOutgoingPluginChannel(plugin, OPEN_INVENTORY_CHANNEL)
    }

    fun unregister() {
        val messenger = plugin.server.messenger
        messenger.unregisterIncomingPluginChannel(plugin, OPEN_SHULKER_CHANNEL, this)
        messenger.unregisterOutgoingPluginChannel(plugin, OPEN_INVENTORY_CHANNEL)
    }

    override fun onPluginMessageReceived(channel: String, player: Player, message: ByteArray) {
        if (channel != OPEN_SHULKER_CHANNEL) return
        val settings = plugin.settings
        if (!settings.enabled || !settings.opening.quickShulkerProtocol) return
        val rawSlot = decodeOpenSlot(message) ?: return
        // The work is deferred to the player's scheduler, so the enabled flags and the player's
        // state are checked again inside handleOpenRequest when the task runs.
        player.scheduler.run(plugin, { _ -> handleOpenRequest(player, rawSlot) }, null)
    }

    private fun handleOpenRequest(player: Player, rawSlot: Int) {
        val settings = plugin.settings
        if (!settings.enabled || !settings.opening.quickShulkerProtocol) return
        if (!player.isOnline || player.isDead || player.gameMode == GameMode.SPECTATOR) return

        val view = player.openInventory
        // runCatching turns any exception from the slot lookup, such as one for a raw slot outside
        // the view, into a silently ignored request.
        val clicked = runCatching { view.getInventory(rawSlot) }.getOrNull() ?: return
        if (clicked !is PlayerInventory) return

        val invSlot = view.convertSlot(rawSlot)
        // After conversion, only main and hotbar slots 0 to 35 and the off-hand slot 40 pass;
        // armor slots 36 to 39 are refused.
        if (!isAllowedPlayerSlot(invSlot)) return
        val anchor = Anchor.playerInventory(invSlot)

        val current = service.registry[player.uniqueId]
        if (current != null) {
            // The holder is compared by identity, so an existing session is only acted on while
            // its own view is the open top inventory.
            if (view.topInventory.getHolder(false) !== current) return
            // Requesting the already-open shulker closes it and tells the client to show its
            // inventory again; any other slot switches the session when the inventory source may be
            // used.
            if (current.session.anchor == anchor) {
                service.closeSession(player, true)
                sendOpenInventory(player)
            } else if (service.canUseSource(player, OpenSource.INVENTORY)) {
                service.switchNow(player, anchor, OpenSource.INVENTORY)
            }
            return
        }

        // A new session needs a shulker item in the converted slot.
        if (!service.items.isShulker(player.inventory.getItem(invSlot))) return
        val source = resolveOpenSource(player, invSlot) ?: return
        if (!service.canUseSource(player, source)) return
        service.open(player, anchor, source)
    }

    /**
     * Returns null for an ender chest that is not the player's own, and for other containers
     * unless vanilla-container opening is enabled and OpenListener accepts the top inventory.
     */
    private fun resolveOpenSource(player: Player, invSlot: Int): OpenSource? {
        val top = player.openInventory.topInventory
        return when (top.type) {
            InventoryType.CRAFTING,
            InventoryType.PLAYER -> {
                // In the player's own inventory view, the held hotbar slot or the off-hand counts
                // as a hand source, but only when that source is usable; otherwise the request
                // falls back to the inventory source.
                val isHand = invSlot == player.inventory.heldItemSlot || invSlot == SLOT_OFFHAND
                if (isHand && service.canUseSource(player, OpenSource.HAND)) {
                    OpenSource.HAND
                } else {
                    OpenSource.INVENTORY
                }
            }
            InventoryType.ENDER_CHEST -> {
                if (top == player.enderChest) OpenSource.ENDER_CHEST else null
            }
            else -> {
                if (plugin.settings.opening.fromVanillaContainers &&
                    OpenListener.isAllowedVanillaTop(top)
                ) {
                    OpenSource.INVENTORY
                } else {
                    null
                }
            }
        }
    }

    private fun sendOpenInventory(player: Player) {
        if (!player.isOnline) return
        // Any failure while sending is swallowed, so closing the session still completes.
        runCatching {
            player.sendPluginMessage(plugin, OPEN_INVENTORY_CHANNEL, EMPTY_PAYLOAD)
        }
    }

    companion object {
        const val OPEN_SHULKER_CHANNEL = "quickshulker:open_shulker_packet"
        const val OPEN_INVENTORY_CHANNEL = "quickshulker:open_inv"
        private val EMPTY_PAYLOAD = ByteArray(0)

        // Off-hand slot index in the player inventory
        internal const val SLOT_OFFHAND = 40

        // Payload is a single big-endian int holding the raw slot; negative values are rejected
        internal fun decodeOpenSlot(message: ByteArray): Int? {
            if (message.size != 4) return null
            // Each byte is masked with 0xFF to stop sign extension before shifting. For example,
            // bytes 00 00 01 02 give 258. A first byte of 0x80 or above makes the value negative,
            // so it is rejected.
            val value = ((message[0].toInt() and 0xFF) shl 24) or
                ((message[1].toInt() and 0xFF) shl 16) or
                ((message[2].toInt() and 0xFF) shl 8) or
                (message[3].toInt() and 0xFF)
            return value.takeIf { it >= 0 }
        }

        internal fun isAllowedPlayerSlot(invSlot: Int): Boolean {
            return invSlot in 0..35 || invSlot == SLOT_OFFHAND
        }
    }
}

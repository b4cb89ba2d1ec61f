// Stand-in for the Paper server API: plug-in message channels.
package org.bukkit.plugin.messaging

import org.bukkit.entity.Player
import org.bukkit.plugin.Plugin

interface PluginMessageListener {
    fun onPluginMessageReceived(channel: String, player: Player, message: ByteArray)
}

class Messenger internal constructor() {
    private val incoming = mutableListOf<Triple<Plugin, String, PluginMessageListener>>()
    private val outgoing = mutableSetOf<Pair<Plugin, String>>()

    fun registerIncomingPluginChannel(plugin: Plugin, channel: String, listener: PluginMessageListener) {
        // A duplicate registration is added again here, so its listener is called twice. Paper
        // rejects a registration that already exists and invalid channel names.
        incoming += Triple(plugin, channel, listener)
    }

    fun unregisterIncomingPluginChannel(plugin: Plugin, channel: String, listener: PluginMessageListener) {
        incoming -= Triple(plugin, channel, listener)
    }

    fun registerOutgoingPluginChannel(plugin: Plugin, channel: String) {
        outgoing += plugin to channel
    }

    fun unregisterOutgoingPluginChannel(plugin: Plugin, channel: String) {
        outgoing -= plugin to channel
    }

    internal fun isOutgoing(plugin: Plugin, channel: String) = plugin to channel in outgoing

    /** Hands a message from [player] to the listeners of [channel]; false when there are none. */
    internal fun receive(player: Player, channel: String, message: ByteArray): Boolean {
        val targets = incoming.filter { it.second == channel }
        targets.forEach { it.third.onPluginMessageReceived(channel, player, message) }
        return targets.isNotEmpty()
    }
}

// Stand-in for the Paper server API: the server as plug-ins see it.
package org.bukkit

import org.bukkit.plugin.PluginManager
import org.bukkit.plugin.messaging.Messenger

interface Server {
    val name: String
    val minecraftVersion: String
    val pluginManager: PluginManager
    val messenger: Messenger
}

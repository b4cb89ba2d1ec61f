// Stand-in for the Paper server API: a loaded plug-in.
package org.bukkit.plugin

import io.papermc.paper.plugin.configuration.PluginMeta
import java.io.File
import java.util.logging.Logger
import org.bukkit.Server

interface Plugin {
    val name: String
    val server: Server
    val logger: Logger
    /** plugins/<name>/ */
    val dataFolder: File
    /** What plugin.yml says. */
    val pluginMeta: PluginMeta
}

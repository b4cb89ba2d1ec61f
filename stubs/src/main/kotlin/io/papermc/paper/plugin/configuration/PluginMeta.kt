// Stand-in for the Paper server API: a plug-in's description from plugin.yml.
package io.papermc.paper.plugin.configuration

interface PluginMeta {
    val name: String
    val version: String
}

// Stand-in for the Paper server API: the plugin.yml a plug-in is loaded from.
package standin

import io.papermc.paper.plugin.configuration.PluginMeta
import org.yaml.snakeyaml.Yaml

/** name, version, main, the commands (name to usage) and each permission's default (true, false, op, not op). */
class PluginYml(text: String) : PluginMeta {
    private val map: Map<String, Any?> = Yaml().load(text)
    /**
     * A missing name becomes the text "null"; Bukkit refuses a plugin.yml without one.
     */
    override val name = map["name"].toString()
    override val version = map["version"].toString()
    val main = map["main"].toString()
    val commands: Map<String, String?> = section("commands").mapValues { (_, v) -> (v as? Map<*, *>)?.get("usage")?.toString() }
    val permissionDefaults: Map<String, String> =
        section("permissions").mapValues { (_, v) -> (v as? Map<*, *>)?.get("default")?.toString()?.lowercase() ?: "op" }

    @Suppress("UNCHECKED_CAST")
    private fun section(key: String) = map[key] as? Map<String, Any?> ?: emptyMap()
}

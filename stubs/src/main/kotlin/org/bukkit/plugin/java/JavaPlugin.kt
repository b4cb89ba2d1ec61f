// Stand-in for the Paper server API: the base class of a plug-in's main class.
package org.bukkit.plugin.java

import io.papermc.paper.plugin.configuration.PluginMeta
import java.io.File
import java.io.InputStream
import java.net.URLClassLoader
import java.util.logging.Logger
import org.bukkit.Server
import org.bukkit.command.PluginCommand
import org.bukkit.configuration.file.FileConfiguration
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.plugin.Plugin
import standin.PluginYml

/** Built with no arguments; the server's loader then hands it its server, meta, folder and logger. */
abstract class JavaPlugin : Plugin {
    private lateinit var yml: PluginYml
    private lateinit var srv: Server
    private lateinit var folder: File
    private lateinit var log: Logger
    private lateinit var loader: URLClassLoader
    private var config: FileConfiguration? = null
    internal val commands = mutableMapOf<String, PluginCommand>()

    internal fun init(server: Server, meta: PluginYml, dataFolder: File, logger: Logger, classLoader: URLClassLoader) {
        srv = server; yml = meta; folder = dataFolder; log = logger; loader = classLoader
        meta.commands.forEach { (name, usage) -> commands[name] = PluginCommand(name, usage) }
    }

    override val name: String get() = yml.name
    override val server: Server get() = srv
    override val logger: Logger get() = log
    override val dataFolder: File get() = folder
    override val pluginMeta: PluginMeta get() = yml

    open fun onEnable() {}
    open fun onDisable() {}

    /** A command of this plug-in's plugin.yml. */
    fun getCommand(name: String): PluginCommand? = commands[name.lowercase()]

    /** A file packed in the plug-in itself, or null. */
    fun getResource(filename: String): InputStream? = loader.findResource(filename)?.openStream()

    /** Copies a packed file into the data folder; an existing file is kept unless [replace]. */
    fun saveResource(resourcePath: String, replace: Boolean) {
        val input = getResource(resourcePath) ?: throw IllegalArgumentException("The embedded resource '$resourcePath' cannot be found")
        val out = File(folder, resourcePath)
        if (out.exists() && !replace) {
            input.close()
            logger.warning("Could not save ${out.name} to $out because ${out.name} already exists.")
            return
        }
        out.parentFile.mkdirs()
        // An IOException while copying propagates here, whereas Paper's saveResource catches it
        // and logs it.
        input.use { i -> out.outputStream().use { i.copyTo(it) } }
    }

    /** Saves the packed config.yml unless the data folder has one. */
    fun saveDefaultConfig() {
        if (!File(folder, "config.yml").exists()) saveResource("config.yml", false)
    }

    /** config.yml from the data folder, over the packed one's values. */
    fun getConfig(): FileConfiguration = config ?: run { reloadConfig(); config!! }

    fun reloadConfig() {
        val loaded = YamlConfiguration.loadConfiguration(File(folder, "config.yml"))
        getResource("config.yml")?.reader(Charsets.UTF_8)?.use { loaded.setDefaults(YamlConfiguration.loadConfiguration(it)) }
        config = loaded
    }
}

// Stand-in for the server: loads a plug-in, keeps players, worlds and tasks, and fires events.
package standin

import io.papermc.paper.threadedregions.scheduler.ScheduledTask
import java.io.File
import java.io.PrintStream
import java.net.URLClassLoader
import java.util.function.Consumer
import java.util.logging.Level
import java.util.logging.LogRecord
import java.util.logging.Logger
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Server
import org.bukkit.World
import org.bukkit.command.PluginCommand
import org.bukkit.event.Cancellable
import org.bukkit.event.Event
import org.bukkit.plugin.PluginManager
import org.bukkit.plugin.java.JavaPlugin
import org.bukkit.plugin.messaging.Messenger

/**
 * The server over [folder] (plug-ins keep their data in folder/plugins/<name>/); everything it
 * prints goes to [out]. Creating it makes it the one that [Bukkit] returns.
 */
class StandInServer(val folder: File, val out: PrintStream) : Server {
    override val name = "StandIn"
    override val minecraftVersion = "1.21"
    override val pluginManager = PluginManager()
    override val messenger = Messenger()
    lateinit var plugin: JavaPlugin
        private set
    private lateinit var meta: PluginYml
    private var enabled = false
    val players = linkedMapOf<String, StandInPlayer>()
    private val worlds = mutableMapOf<String, World>()
    private val tasks = ArrayDeque<Task>()
    /** The chest block at 0 64 0 of "world". */
    val chest by lazy { ChestBlock(Location(world("world"), 0.0, 64.0, 0.0)) }
    val armorStand by lazy { ArmorStandEntity(world("world")) }

    init {
        // Each new server simply replaces the last one, whereas Bukkit.setServer throws once a
        // server has been set.
        Bukkit.current = this
    }

    fun world(name: String): World = worlds.getOrPut(name) { ServerWorld(name) }

    /** Loads the plug-in at [path] (a jar, or a classes folder holding plugin.yml) and enables it. */
    fun load(path: File): JavaPlugin {
        val loader = URLClassLoader(arrayOf(path.toURI().toURL()), javaClass.classLoader)
        meta = PluginYml(loader.findResource("plugin.yml").readText())
        val p = Class.forName(meta.main, true, loader).getDeclaredConstructor().newInstance() as JavaPlugin
        p.init(this, meta, File(folder, "plugins/${meta.name}"), PluginLogger(meta.name, out), loader)
        plugin = p
        p.logger.info("Enabling ${meta.name} v${meta.version}")
        try {
            p.onEnable()
            enabled = true
        } catch (e: Throwable) {
            p.logger.log(Level.SEVERE, "Error occurred while enabling ${meta.name}", e)
        }
        return p
    }

    /** Disables the plug-in. */
    fun stop() {
        if (!enabled) return
        enabled = false
        plugin.logger.info("Disabling ${meta.name} v${meta.version}")
        try {
            plugin.onDisable()
        } catch (e: Throwable) {
            plugin.logger.log(Level.SEVERE, "Error occurred while disabling ${meta.name}", e)
        }
        pluginManager.unregisterAll(plugin)
        tasks.clear()
    }

    fun command(label: String): PluginCommand? = if (enabled) plugin.getCommand(label) else null

    /** The default of [node] from plugin.yml (true, false, op, not op), else op. */
    fun permissionDefault(node: String, op: Boolean): Boolean = when (if (::meta.isInitialized) meta.permissionDefaults[node] else null) {
        "true" -> true
        "false" -> false
        "not op", "!op" -> !op
        else -> op
    }

    /** Calls [event]'s handlers; prints `event X cancelled` and returns false when it ends cancelled. */
    fun fire(event: Event): Boolean {
        pluginManager.callEvent(event)
        if ((event as? Cancellable)?.isCancelled != true) return true
        out.println("event ${event.javaClass.simpleName} cancelled")
        return false
    }

    internal fun schedule(task: Task) = tasks.addLast(task)

    /** Runs tick after tick until no task is due. */
    fun runTasks() {
        while (tasks.isNotEmpty()) {
            val due = tasks.toList()
            tasks.clear()
            for (t in due) {
                if (t.cancelled) continue
                try {
                    if (t.player.isOnline) t.body.accept(t) else t.retired?.run()
                } catch (e: Throwable) {
                    plugin.logger.log(Level.SEVERE, "Task for ${t.player.name} failed", e)
                }
            }
        }
    }

    internal class Task(val player: StandInPlayer, val body: Consumer<ScheduledTask>, val retired: Runnable?) : ScheduledTask {
        var cancelled = false
        override fun cancel() {
            cancelled = true
        }
    }

    /** Prints `[LEVEL] [Name] message`, and the stack trace of a thrown exception. */
    private class PluginLogger(name: String, private val out: PrintStream) : Logger(name, null) {
        override fun log(record: LogRecord) {
            // The message is printed as given, so {0}-style parameters stay unfilled, unlike
            // java.util.logging formatters, which substitute them.
            out.println("[${record.level}] [$name] ${record.message}")
            record.thrown?.printStackTrace(out)
        }
    }
}

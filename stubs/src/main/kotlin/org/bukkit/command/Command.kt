// Stand-in for the Paper server API: commands, their senders and handlers.
package org.bukkit.command

import net.kyori.adventure.audience.Audience
import net.kyori.adventure.text.Component

/** Whoever runs a command: a player or the console. Messages reach it as an [Audience]. */
interface CommandSender : Audience {
    val name: String
    fun hasPermission(name: String): Boolean
}

interface CommandExecutor {
    fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<out String>): Boolean
}

interface TabCompleter {
    fun onTabComplete(sender: CommandSender, command: Command, alias: String, args: Array<out String>): List<String>?
}

interface TabExecutor : CommandExecutor, TabCompleter

abstract class Command protected constructor(val name: String)

/** A command that a plug-in declares in plugin.yml. */
class PluginCommand internal constructor(name: String, private val usage: String?) : Command(name) {
    private var executor: CommandExecutor? = null
    var tabCompleter: TabCompleter? = null

    fun setExecutor(executor: CommandExecutor?) {
        this.executor = executor
    }

    /** Runs the executor; when it returns false, the usage from plugin.yml is sent. */
    internal fun execute(sender: CommandSender, label: String, args: Array<String>) {
        // Paper tests the command's permission before this point, but here the executor runs for
        // any sender.
        val done = executor?.onCommand(sender, this, label, args) ?: false
        if (!done && usage != null) sender.sendMessage(Component.text(usage.replace("<command>", label)))
    }

    /**
     * Paper also asks an executor that is a TabCompleter, but this stub asks only tabCompleter.
     */
    internal fun complete(sender: CommandSender, alias: String, args: Array<String>): List<String> =
        tabCompleter?.onTabComplete(sender, this, alias, args) ?: emptyList()
}

/*
 * Handles the admin command. Every subcommand requires the admin permission, then routes to status
 * output, a config reload, version info, or cleaning the item in the sender's hand. Status reads
 * live counters and settings from the plugin at call time, and all replies go through the current
 * localized messages. Tab completion offers only first-argument subcommands that match the typed
 * prefix.
 */
package org.elrario.yuishulker.command

import net.kyori.adventure.text.Component

import org.bukkit.Bukkit
import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import org.bukkit.command.TabExecutor
import org.bukkit.entity.Player
import org.elrario.yuishulker.Permissions
import org.elrario.yuishulker.YuiShulkerPlugin
import org.elrario.yuishulker.session.CleanResult

/** `/yuishulker` 管理命令：状态、重载、版本、清理手持潜影盒。 */
class YuiShulkerCommand(private val plugin: YuiShulkerPlugin) : TabExecutor {
    /**
     * Always returns true, so the server never prints the command's usage line; unknown or missing
     * subcommands get the localized usage message instead.
     */
    override fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<out String>): Boolean {
        val messages = plugin.messages
        if (!sender.hasPermission(Permissions.ADMIN)) {
            messages.chat(sender, "player.no-permission")
            return true
        }
        // Lowercasing makes subcommands case-insensitive; for example, STATUS runs status.
        when (args.firstOrNull()?.lowercase()) {
            "status" -> status(sender)
            "reload" -> reload(sender)
            "version" -> messages.chat(
                sender,
                "admin.version",
                mapOf("version" to version(), "server" to serverSummary()),
            )
            "clean" -> clean(sender)
            else -> messages.chat(sender, "admin.usage")
        }
        return true
    }

    override fun onTabComplete(sender: CommandSender, command: Command, alias: String, args: Array<out String>): List<String> {
        // Senders without permission, or typing past the first argument, get no suggestions; for
        // example, "re" yields only reload.
        if (!sender.hasPermission(Permissions.ADMIN) || args.size != 1) return emptyList()
        val prefix = args[0].lowercase()
        return SUBCOMMANDS.filter { it.startsWith(prefix) }
    }

    private fun status(sender: CommandSender) {
        // Reads messages and settings once, so the whole report uses one snapshot of each.
        val messages = plugin.messages
        val settings = plugin.settings
        val service = plugin.service

        // 开关状态的本地化文本
        fun state(on: Boolean): Component = messages.text(if (on) "admin.state-enabled" else "admin.state-disabled")

        sender.sendMessage(messages.text("admin.status-header"))
        sender.sendMessage(
            messages.text(
                "admin.status-line-state",
                mapOf(
                    "state" to state(settings.enabled),
                    "language" to messages.language,
                    "version" to version(),
                ),
            ),
        )
        sender.sendMessage(
            messages.text(
                "admin.status-line-sessions",
                mapOf(
                    "active" to service.registry.size,
                    "opens" to service.stats.opens.get(),
                    "blocked" to service.stats.blocked.get(),
                ),
            ),
        )
        sender.sendMessage(
            messages.text(
                "admin.status-line-openers",
                mapOf(
                    "hand" to state(settings.opening.fromHand),
                    "inventory" to state(settings.opening.fromInventory),
                    "enderchest" to state(settings.opening.fromEnderChest),
                ),
            ),
        )
    }

    private fun reload(sender: CommandSender) {
        // A failed reload keeps the previous settings; the error text falls back to the exception
        // class name when there is no message.
        plugin.reloadAll().fold(
            onSuccess = {
                plugin.messages.chat(sender, "admin.reloaded")
            },
            onFailure = { failure ->
                plugin.messages.chat(sender, "admin.reload-failed", mapOf("error" to (failure.message ?: failure.javaClass.simpleName)))
            },
        )
    }

    private fun clean(sender: CommandSender) {
        val messages = plugin.messages
        // Cleaning works on the player's held item, so console senders are rejected.
        val player = sender as? Player
        if (player == null) {
            messages.chat(sender, "admin.player-only")
            return
        }
        when (plugin.service.cleanHeld(player)) {
            CleanResult.NO_SHULKER -> messages.chat(player, "admin.no-shulker-in-hand")
            CleanResult.CLEANED -> messages.chat(player, "admin.cleaned")
            CleanResult.ALREADY_CLEAN -> messages.chat(player, "admin.already-clean")
        }
    }

    private fun version(): String = plugin.pluginMeta.version

    /**
     * The output gives the server name, the Minecraft version, then the Java feature version, such
     * as 21.
     */
    private fun serverSummary(): String = "${Bukkit.getName()} ${Bukkit.getMinecraftVersion()} · Java ${Runtime.version().feature()}"

    private companion object {
        /**
         * This order is the order in which suggestions appear in tab completion.
         */
        val SUBCOMMANDS = listOf("status", "reload", "version", "clean")
    }
}

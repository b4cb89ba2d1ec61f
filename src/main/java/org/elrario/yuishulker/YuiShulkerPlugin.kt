/*
 * Plugin entry point that loads configuration and language text, builds the session service, and
 * wires up listeners, the protocol hook and the admin command. Settings and messages are volatile
 * and are replaced only after both load without error, so a failed reload leaves the previous
 * values in place. At enable time, reloadAll runs before the service exists, so it checks
 * initialization before touching the service or the move listener. The move listener is registered
 * or removed to follow the protection setting, guarded by an atomic flag.
 */
package org.elrario.yuishulker

import java.io.File
import java.nio.charset.StandardCharsets
import java.util.concurrent.atomic.AtomicBoolean

import org.bukkit.NamespacedKey
import org.bukkit.event.HandlerList
import org.bukkit.plugin.java.JavaPlugin
import org.bukkit.configuration.file.YamlConfiguration
import org.elrario.yuishulker.command.YuiShulkerCommand
import org.elrario.yuishulker.config.LangBundle
import org.elrario.yuishulker.config.Messages
import org.elrario.yuishulker.config.PluginSettings
import org.elrario.yuishulker.listener.MoveListener
import org.elrario.yuishulker.listener.OpenListener
import org.elrario.yuishulker.listener.ProtectionListener
import org.elrario.yuishulker.listener.QuickShulkerProtocol
import org.elrario.yuishulker.listener.SessionGuardListener
import org.elrario.yuishulker.session.ShulkerItems
import org.elrario.yuishulker.session.ShulkerService

class YuiShulkerPlugin : JavaPlugin() {
    @Volatile
    var settings: PluginSettings = PluginSettings()
        private set

    @Volatile
    var messages: Messages = Messages("zh_CN", LangBundle(emptyMap()))
        private set

    lateinit var service: ShulkerService
        private set
    private val moveListener by lazy { MoveListener(this) }
    private val moveListenerRegistered = AtomicBoolean(false)
    private val quickShulkerProtocol by lazy { QuickShulkerProtocol(this) }

    override fun onEnable() {
        saveDefaultConfig()
        // On failure, settings keep their defaults, and messages are retried with the default
        // language so players still get text.
        reloadAll().onFailure { failure ->
            logger.severe("配置加载失败，已使用默认配置: ${failure.message}")
            runCatching { messages = Messages.load(this, settings.language) }
                .onFailure { logger.severe("语言文件加载失败: ${it.message}") }
        }
        service = ShulkerService(this, ShulkerItems(NamespacedKey(this, "active_session")))
        server.pluginManager.registerEvents(OpenListener(this), this)
        server.pluginManager.registerEvents(SessionGuardListener(this), this)
        server.pluginManager.registerEvents(ProtectionListener(this), this)
        quickShulkerProtocol.register()
        syncMoveListener()
        getCommand("yuishulker")?.let {
            val command = YuiShulkerCommand(this)
            it.setExecutor(command)
            it.tabCompleter = command
        }
        logger.info("${pluginMeta.name} v${pluginMeta.version} 已启用 · 语言 ${messages.language} · bootId ${service.bootId}")
    }

    override fun onDisable() {
        quickShulkerProtocol.unregister()
        // onDisable can run after a failed enable, before the service was assigned; this check
        // avoids an uninitialized-property exception.
        if (::service.isInitialized) {
            service.closeAllNow()
            service.cooldowns.clearAll()
        }
        logger.info("${pluginMeta.name} 已卸载")
    }

    fun reloadAll(): Result<Unit> = runCatching {
        val configFile = File(dataFolder, "config.yml")
        if (!configFile.exists()) {
            saveDefaultConfig()
        }
        val config = YamlConfiguration()
        config.load(configFile)
        // The bundled config supplies defaults for keys missing from the user's file.
        getResource("config.yml")?.use { defaults ->
            config.setDefaults(YamlConfiguration.loadConfiguration(defaults.reader(StandardCharsets.UTF_8)))
        }
        val loadedSettings = PluginSettings.from(config)
        val loadedMessages = Messages.load(this, loadedSettings.language)
        settings = loadedSettings
        messages = loadedMessages
        // Also refreshes the config object kept by JavaPlugin, so getConfig returns the reloaded
        // file.
        reloadConfig()
        if (::service.isInitialized) {
            service.onSettingsChanged()
            // Turning the plugin off through config closes open sessions.
            if (!loadedSettings.enabled) service.closeAllAsync()
            syncMoveListener()
        }
    }

    private fun syncMoveListener() {
        if (settings.protection.disableMovingWhileOpen) {
            // compareAndSet makes repeated calls idempotent, so the listener is never registered
            // twice or unregistered when absent.
            if (moveListenerRegistered.compareAndSet(false, true)) {
                server.pluginManager.registerEvents(moveListener, this)
            }
        } else if (moveListenerRegistered.compareAndSet(true, false)) {
            HandlerList.unregisterAll(moveListener)
        }
    }
}

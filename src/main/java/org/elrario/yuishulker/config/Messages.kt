/*
 * Wraps a LangBundle for one language and sends rendered messages to chat, with a cached prefix,
 * or to the action bar. `load` copies every bundled language file into the data folder and falls
 * back to zh_CN when the requested file is missing. It then layers the jar's built-in file
 * underneath the user's copy as defaults.
 */
package org.elrario.yuishulker.config

import net.kyori.adventure.audience.Audience
import net.kyori.adventure.text.Component
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.plugin.java.JavaPlugin
import java.io.File
import java.nio.charset.StandardCharsets

/**
 * 外置语言文件的访问门面。
 *
 * 加载 `lang/<language>.yml`，以内置的同名默认文件（非内置语言用 zh_CN）作为缺省值填缺失键，
 * 负责格式化并向聊天栏或动作栏发送消息。
 */
class Messages(val language: String, private val bundle: LangBundle) {

    // 缓存前缀，避免每次发消息都走 MiniMessage 解析。
    private val prefix: Component = bundle.render("prefix")

    /** 取出键 [key]，以 MiniMessage 渲染，`{name}` 替换为 [placeholders]。 */
    fun text(key: String, placeholders: Map<String, Any?> = emptyMap()): Component =
        bundle.render(key, placeholders)

    /** 拼上前缀后发给 [audience]（聊天栏）。 */
    fun chat(audience: Audience, key: String, placeholders: Map<String, Any?> = emptyMap()) {
        audience.sendMessage(Component.empty().append(prefix).append(text(key, placeholders)))
    }

    /** 发给 [audience] 动作栏，不拼前缀。 */
    fun actionBar(audience: Audience, key: String, placeholders: Map<String, Any?> = emptyMap()) {
        audience.sendActionBar(text(key, placeholders))
    }

    companion object {
        /** 构建内随附的语言文件（也是默认值来源），新增语言时在此登记。 */
        val BUNDLED_LANGUAGES = listOf("zh_CN", "en_US")

        fun load(plugin: JavaPlugin, requested: String): Messages {
            // Passing false keeps any file the user has already edited.
            for (lang in BUNDLED_LANGUAGES) {
                val dest = File(plugin.dataFolder, "lang/$lang.yml")
                if (!dest.exists()) plugin.saveResource("lang/$lang.yml", false)
            }

            var language = requested
            var file = File(plugin.dataFolder, "lang/$language.yml")
            if (!file.exists()) {
                plugin.logger.warning("语言文件 lang/$language.yml 不存在，已回退到 zh_CN")
                language = "zh_CN"
                file = File(plugin.dataFolder, "lang/$language.yml")
            }
            // A malformed YAML file makes this throw, and the exception reaches the caller.
            val loaded = YamlConfiguration().also { it.load(file) }

            // 取内置默认节填缺失键（保证用户文件自定义即可，未覆盖的键仍有默认值）。
            val builtinName = if (language in BUNDLED_LANGUAGES) language else "zh_CN"
            // If the jar lacks the resource, no defaults are set, and missing keys render as their
            // own key names.
            plugin.getResource("lang/$builtinName.yml")?.use { stream ->
                loaded.defaults = YamlConfiguration.loadConfiguration(stream.reader(StandardCharsets.UTF_8))
            }

            return Messages(language, LangBundle.from(loaded))
        }
    }
}

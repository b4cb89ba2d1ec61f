/*
 * Holds one language file's key-to-text map in memory and turns entries into Adventure components
 * through MiniMessage. `from` flattens a configuration section, including its defaults, into that
 * map. `render` looks up a key and hands the text to `renderText`, which swaps each `{name}` for a
 * prefixed MiniMessage tag bound to the matching argument before parsing.
 */
package org.elrario.yuishulker.config

import net.kyori.adventure.text.Component
import net.kyori.adventure.text.minimessage.MiniMessage
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver
import org.bukkit.configuration.ConfigurationSection
import org.elrario.yuishulker.withoutItemItalics

/**
 * 外置语言文件的一份内存快照（键 -> 原始字符串）。
 *
 * 外置文本使用 MiniMessage 格式：用一组占位符安全渲染用户可控的命名与说明，
 * 组件结构始终由插件自身的文本决定，用户输入无法注入点击/悬浮事件。
 * 外置文本中的占位符写作 `{name}`，由 [render] 以命名占位符传入。
 */
class LangBundle(private val entries: Map<String, String>) {

    /**
     * Exposes the map's key set directly rather than copying it.
     */
    val keys: Set<String>
        get() = entries.keys

    fun raw(key: String): String? = entries[key]

    /** 以 MiniMessage 渲染 [key]，`{name}` 替换为 [placeholders]；缺失键直接回显键名。 */
    fun render(key: String, placeholders: Map<String, Any?> = emptyMap()): Component =
        renderText(entries[key] ?: key, placeholders)

    companion object {
        private val miniMessage = MiniMessage.miniMessage()

        // Only lowercase letters, digits, `_` and `-` count as a name, so `{Player}` is never
        // matched and stays as literal text.
        private val PLACEHOLDER = Regex("""\{([a-z0-9_-]+)}""")
        // Generated tags look like `<ys_ph_name>`, which keeps them apart from MiniMessage's own
        // tag names.
        private const val TAG_PREFIX = "ys_ph_"

        /** 从配置节提取所有字符串键（叶子值），键名为相对节根的点分路径。 */
        fun from(section: ConfigurationSection): LangBundle {
            val keys = section.getKeys(true)
            val defaults = section.defaultSection?.getKeys(true).orEmpty()
            val result = LinkedHashMap<String, String>()
            // Default keys are added so keys the user file omits still appear; the set union
            // removes duplicates and lists the file's own keys first.
            for (key in keys + defaults) {
                // 跳过配置节本身，只取叶子值。
                if (section.isConfigurationSection(key)) continue
                // Null values are skipped. Missing keys resolve through the section's defaults.
                val value = section.getString(key) ?: continue
                result[key] = value
            }
            return LangBundle(result)
        }

        /** 文本中出现的 `{name}` 占位符名集合。 */
        fun placeholdersIn(text: String): Set<String> =
            PLACEHOLDER.findAll(text).map { it.groupValues[1] }.toSet()

        /**
         * 将 [text] 的占位符替换为命名 MiniMessage 标签，再以 MiniMessage 解析。
         * 组件实参原样插入；其他实参作为 unparsed 占位符插值，连同其中任何 MiniMessage 标记
         * 一律按字面量渲染，因此用户输入无法注入点击/悬浮事件。
         * 未提供的占位符保留原文 `{name}`。
         *
         * 渲染结果整体去除物品名默认斜体（[withoutItemItalics]）。
         */
        fun renderText(text: String, placeholders: Map<String, Any?> = emptyMap()): Component {
            val resolvers = mutableListOf<TagResolver>()
            // Example: for "{player} has {count}" with player as a Component and count = 3, this
            // gives "<ys_ph_player> has <ys_ph_count>" plus two resolvers.
            val prepared = PLACEHOLDER.replace(text) { match ->
                val name = match.groupValues[1]
                when (val value = placeholders[name]) {
                    // Both absent names and names mapped to null keep their `{name}` text.
                    null -> match.value
                    is Component -> {
                        resolvers.add(Placeholder.component(TAG_PREFIX + name, value))
                        "<$TAG_PREFIX$name>"
                    }
                    else -> {
                        resolvers.add(Placeholder.unparsed(TAG_PREFIX + name, value.toString()))
                        "<$TAG_PREFIX$name>"
                    }
                }
            }
            return miniMessage.deserialize(prepared, TagResolver.resolver(resolvers)).withoutItemItalics()
        }
    }
}

package org.elrario.yuishulker.core

/**
 * Command whitelist: the command labels that are allowed.
 *
 * Pure (no `Bukkit` types).
 */
class CommandWhitelist(entries: Collection<String>) {

    /** Normalized labels: lowercase, no leading slash, arguments stripped. Empty strings are dropped. */
    val labels: Set<String> = entries.mapNotNull { labelOf(it) }.toSet()

    /** True when [message] (`"/op player"` or `"op"`) runs a whitelisted label. */
    fun allows(message: String): Boolean {
        // Blank input or a bare "/" has no label and is refused. For `a:b:c`, the fallback
        // compares `b:c`, the text after the first colon.
        val label = labelOf(message) ?: return false
        // Exact label — or a namespaced `plugin:command` whose tail is whitelisted.
        return label in labels || label.substringAfter(':') in labels
    }

    companion object {
        /** Whitelist with no labels; allows nothing. */
        val EMPTY: CommandWhitelist = CommandWhitelist(emptyList())

        /** `"/OpenINV SomePlayer"` -> `"openinv"`; null when nothing command-shaped remains. */
        fun labelOf(raw: String): String? =
            raw.trim()
                .removePrefix("/")
                .trim()
                .substringBefore(' ')
                .lowercase()
                .takeIf { it.isNotEmpty() }
    }
}

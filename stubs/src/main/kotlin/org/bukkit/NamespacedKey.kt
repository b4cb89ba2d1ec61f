// Stand-in for the Paper server API: namespaced keys.
package org.bukkit

import org.bukkit.plugin.Plugin

/** A `namespace:key` identifier. */
class NamespacedKey(val namespace: String, val key: String) {
    /** A key in [plugin]'s namespace (its lowercased name). */
    constructor(plugin: Plugin, key: String) : this(plugin.name.lowercase(), key)

    override fun toString() = "$namespace:$key"
    override fun equals(other: Any?) = other is NamespacedKey && other.toString() == toString()
    override fun hashCode() = toString().hashCode()

    /**
     * Nothing is rejected here; Bukkit's fromString returns null for invalid text like 'a:b:c'.
     */
    companion object {
        /** Parses `a:b`; a string without a colon is in the `minecraft` namespace. */
        @JvmStatic
        fun fromString(text: String): NamespacedKey =
            if (':' in text) NamespacedKey(text.substringBefore(':'), text.substringAfter(':')) else NamespacedKey("minecraft", text)
    }
}

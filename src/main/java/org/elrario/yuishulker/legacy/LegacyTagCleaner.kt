package org.elrario.yuishulker.legacy

import java.util.Locale

/**
 * Drops the configured legacy keys from an item's custom-data, both at the top level of
 * minecraft:custom_data and nested under PublicBukkitValues, operating on the raw component NBT.
 * Keys are matched case-insensitively.
 */
class LegacyTagCleaner(legacyKeys: Collection<String>) {

    /**
     * Keys are trimmed and lowercased once, and blank entries are dropped, so a list of only
     * blanks leaves the cleaner inactive.
     */
    private val keys: Set<String> = legacyKeys
        .map { it.trim() }
        .filter { it.isNotEmpty() }
        .map { it.lowercase(Locale.ROOT) }
        .toSet()

    val isActive: Boolean get() = keys.isNotEmpty()

    /**
     * Returns the item with its legacy keys removed and an empty custom-data compound dropped, or null
     * when nothing was removed (so untouched items are never rewritten).
     */
    fun strip(serialized: ByteArray): ByteArray? {
        if (!isActive) return null
        val doc = NbtCodec.read(serialized)
        val root = doc.root as? NbtCompound ?: return null
        val components = root.entries["components"] as? NbtCompound ?: return null

        var changed = false
        for (componentKey in CUSTOM_DATA_KEYS) {
            val customData = components.entries[componentKey] as? NbtCompound ?: continue
            if (stripCompound(customData)) changed = true
            // This runs even if nothing was stripped here, so an already-empty custom-data
            // compound is written out as removed only when another key changed.
            if (customData.entries.isEmpty()) components.entries.remove(componentKey)
        }
        // When nothing matched, the in-memory edits, including any empty compounds dropped above,
        // are discarded and the caller keeps the original bytes.
        if (!changed) return null
        // If components is now empty, drop it entirely.
        if (components.entries.isEmpty()) root.entries.remove("components")
        return NbtCodec.write(doc)
    }

    /** True when the item still carries any configured legacy key (any case), top-level or under PublicBukkitValues. */
    fun hasLegacyTags(serialized: ByteArray): Boolean {
        if (!isActive) return false
        val root = NbtCodec.read(serialized).root as? NbtCompound ?: return false
        val components = root.entries["components"] as? NbtCompound ?: return false
        for (componentKey in CUSTOM_DATA_KEYS) {
            val customData = components.entries[componentKey] as? NbtCompound ?: continue
            if (customData.entries.keys.any { matches(it) }) return true
            val pdc = customData.entries[PDC_ROOT] as? NbtCompound
            if (pdc?.entries?.keys?.any { matches(it) } == true) return true
        }
        return false
    }

    /** Returns true if anything was removed. */
    private fun stripCompound(customData: NbtCompound): Boolean {
        // removeAll on the keys view removes the entries from the compound itself.
        var changed = customData.entries.keys.removeAll { matches(it) }
        val pdc = customData.entries[PDC_ROOT] as? NbtCompound
        if (pdc != null) {
            if (pdc.entries.keys.removeAll { matches(it) }) changed = true
            if (pdc.entries.isEmpty()) customData.entries.remove(PDC_ROOT)
        }
        return changed
    }

    /**
     * Locale.ROOT keeps matching independent of the server's default locale.
     */
    internal fun matches(key: String): Boolean = key.lowercase(Locale.ROOT) in keys

    companion object {
        // Both the namespaced and the bare component key are checked.
        val CUSTOM_DATA_KEYS: List<String> = listOf("minecraft:custom_data", "custom_data")
        const val PDC_ROOT = "PublicBukkitValues"
    }
}

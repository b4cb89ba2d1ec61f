package org.elrario.yuishulker.core

/**
 * One ban rule. A rule with neither [material] nor [nameContains] set matches nothing. A rule with
 * both fields requires both to match (AND semantics).
 *
 * Pure: built once, matched against [ItemFacts].
 */
data class BlacklistEntry(
    /** Exact material short name, e.g. `PAPER`. Leading `minecraft:` is tolerated. Case-insensitive. */
    val material: String?,
    /** Case-insensitive, color-stripped substring looked for in the item's plain display name. */
    val nameContains: String?,
) {
    // Pre-normalized once so matching does no re-parse.
    private val normalizedMaterial: String? =
        material?.let { normalizeMaterial(it) }?.takeIf { it.isNotEmpty() }
    /**
     * Rule names are trimmed and lowercased, but item names are only lowercased, so spaces at the
     * edges of an item name still count.
     */
    private val normalizedName: String? =
        nameContains?.let { ItemBlacklist.stripColors(it).trim().lowercase() }?.takeIf { it.isNotEmpty() }

    /** True when the rule names nothing to match on (and therefore must be ignored). */
    val isEmpty: Boolean get() = normalizedMaterial == null && normalizedName == null

    fun matches(item: ItemFacts): Boolean {
        if (isEmpty) return false
        // Material and name are ANDed: a material mismatch rejects before the name is examined.
        if (normalizedMaterial != null && normalizeMaterial(item.material) != normalizedMaterial) return false
        if (normalizedName != null) {
            // An item without a display name can never satisfy a name rule.
            val itemName = item.plainName?.let { ItemBlacklist.stripColors(it).lowercase() } ?: return false
            if (!itemName.contains(normalizedName)) return false
        }
        return true
    }

    private companion object {
        /** `"minecraft:paper"` -> `"PAPER"`, so config spellings match regardless of case. */
        fun normalizeMaterial(raw: String): String =
            raw.trim().uppercase().removePrefix("MINECRAFT:")
    }
}

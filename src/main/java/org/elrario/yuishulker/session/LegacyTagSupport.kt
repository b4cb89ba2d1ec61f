package org.elrario.yuishulker.session

import org.bukkit.inventory.ItemStack
import org.elrario.yuishulker.legacy.LegacyTagCleaner

/**
 * Strips legacy tags from items through [LegacyTagCleaner].
 * Any failure during cleanup is reported to [onError].
 */
class LegacyTagSupport(
    private val cleaner: LegacyTagCleaner,
    private val onError: (Throwable) -> Unit,
) {
    /**
     * Returns a cleaned copy of [item], or null when the cleaner is inactive, the item
     * is empty, cleanup fails, or the cleaned stack differs in type or amount.
     */
    fun clean(item: ItemStack): ItemStack? {
        if (!cleaner.isActive || item.isEmpty) return null
        return runCatching {
            // Because runCatching's block is inline, a null from strip returns null from clean
            // directly, without calling onError.
            val cleaned = cleaner.strip(item.serializeAsBytes())?.let { ItemStack.deserializeBytes(it) } ?: return null
            // A result whose material or count changed is discarded.
            cleaned.takeIf { it.type == item.type && it.amount == item.amount }
        }.onFailure(onError).getOrNull()
    }
}

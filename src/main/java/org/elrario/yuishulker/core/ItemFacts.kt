package org.elrario.yuishulker.core

/**
 * Bukkit-independent description of one item stack, as the pure rules read it.
 * [contained] holds the facts of the items inside it (a bundle's contents).
 */
data class ItemFacts(
    val material: String,
    val amount: Int,
    val isShulker: Boolean,
    val plainName: String?,
    val token: String?,
    val contained: List<ItemFacts> = emptyList(),
)

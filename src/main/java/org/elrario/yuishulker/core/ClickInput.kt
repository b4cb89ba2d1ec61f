package org.elrario.yuishulker.core

/** Where a click landed, seen from the shulker view. */
enum class ClickArea { TOP, BOTTOM, OUTSIDE }

/**
 * One click, read from the event before any mutation. [slot] is the index in the clicked
 * inventory; [hotbarButton] is -1 unless a number key was pressed.
 */
data class ClickInput(
    val area: ClickArea,
    val slot: Int,
    val kind: ClickKind,
    val hotbarButton: Int,
    val cursor: ItemFacts?,
    val current: ItemFacts?,
    val hotbarItem: ItemFacts?,
    val offhandItem: ItemFacts?,
)

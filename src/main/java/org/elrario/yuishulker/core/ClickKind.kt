/*
 * Maps Bukkit's ClickType onto a smaller enum so the guard can branch on click kinds without
 * Bukkit types; both shift variants collapse into SHIFT.
 */
package org.elrario.yuishulker.core

import org.bukkit.event.inventory.ClickType

/** Bukkit-independent mirror of the click kinds the guard needs to distinguish. */
enum class ClickKind {
    LEFT, RIGHT,
    SHIFT,
    NUMBER_KEY,
    SWAP_OFFHAND,
    DROP, CONTROL_DROP,
    DOUBLE_CLICK,
    MIDDLE,
    CREATIVE,
    /**
     * Fallback for any unmapped ClickType; ClickGuard then treats the cursor, hotbar and offhand
     * items together as incoming to the top inventory.
     */
    OTHER;

    companion object {
        fun of(type: ClickType): ClickKind = when (type) {
            ClickType.LEFT -> LEFT
            ClickType.RIGHT -> RIGHT
            ClickType.SHIFT_LEFT, ClickType.SHIFT_RIGHT -> SHIFT
            ClickType.NUMBER_KEY -> NUMBER_KEY
            ClickType.SWAP_OFFHAND -> SWAP_OFFHAND
            ClickType.DROP -> DROP
            ClickType.CONTROL_DROP -> CONTROL_DROP
            ClickType.DOUBLE_CLICK -> DOUBLE_CLICK
            ClickType.MIDDLE -> MIDDLE
            ClickType.CREATIVE -> CREATIVE
            else -> OTHER
        }
    }
}

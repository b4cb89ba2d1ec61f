/*
 * Names where the opened shulker lies: the container kind plus an index into that container, built
 * through the two factory helpers.
 */
package org.elrario.yuishulker.core

/** Which container holds the opened shulker. */
enum class AnchorType { PLAYER_INVENTORY, ENDER_CHEST }

/** Where the opened shulker lies: a container and a slot in it. */
data class Anchor(val type: AnchorType, val slot: Int) {
    companion object {
        fun playerInventory(slot: Int) = Anchor(AnchorType.PLAYER_INVENTORY, slot)

        fun enderChest(slot: Int) = Anchor(AnchorType.ENDER_CHEST, slot)
    }
}

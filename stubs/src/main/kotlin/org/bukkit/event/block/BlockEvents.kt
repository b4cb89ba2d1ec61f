// Stand-in for the Paper server API: block events.
package org.bukkit.event.block

import org.bukkit.block.Block
import org.bukkit.entity.Player
import org.bukkit.event.Cancellable
import org.bukkit.event.Event
import org.bukkit.inventory.ItemStack

enum class Action { LEFT_CLICK_AIR, LEFT_CLICK_BLOCK, RIGHT_CLICK_AIR, RIGHT_CLICK_BLOCK, PHYSICAL }

/** [player] places [block] from [itemInHand]; not cancelled, one item is used. */
class BlockPlaceEvent(val block: Block, val itemInHand: ItemStack, val player: Player) : Event(), Cancellable {
    override var isCancelled = false
}

/** A dispenser [block] throws out [item]. */
class BlockDispenseEvent(val block: Block, val item: ItemStack) : Event(), Cancellable {
    override var isCancelled = false
}

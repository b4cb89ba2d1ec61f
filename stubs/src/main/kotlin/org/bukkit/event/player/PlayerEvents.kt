// Stand-in for the Paper server API: player events.
package org.bukkit.event.player

import org.bukkit.Location
import org.bukkit.World
import org.bukkit.block.Block
import org.bukkit.entity.Entity
import org.bukkit.entity.Item
import org.bukkit.entity.Player
import org.bukkit.event.Cancellable
import org.bukkit.event.Event
import org.bukkit.event.block.Action
import org.bukkit.inventory.EquipmentSlot
import org.bukkit.inventory.ItemStack

abstract class PlayerEvent(val player: Player) : Event()

abstract class CancellablePlayerEvent(player: Player) : PlayerEvent(player), Cancellable {
    override var isCancelled = false
}

class PlayerMoveEvent(player: Player, val from: Location, val to: Location) : CancellablePlayerEvent(player) {
    fun hasChangedPosition(): Boolean = from.x != to.x || from.y != to.y || from.z != to.z
}

/**
 * A click with [item] ([hand]) in the air or on [clickedBlock]. The two results say whether the item
 * and the block are used; the block's starts as DENY when no block was clicked.
 */
class PlayerInteractEvent(player: Player, val action: Action, val item: ItemStack?, val clickedBlock: Block?, val hand: EquipmentSlot?) :
    PlayerEvent(player) {
    /**
     * This class is not Cancellable, so an ignoreCancelled handler runs even for a click in the
     * air. In Paper the event is Cancellable and counts as cancelled while the block result is
     * DENY.
     */
    private var useItem = Result.DEFAULT
    private var useBlock = if (clickedBlock == null) Result.DENY else Result.ALLOW

    fun useItemInHand(): Result = useItem
    fun setUseItemInHand(result: Result) { useItem = result }
    fun useInteractedBlock(): Result = useBlock
    fun setUseInteractedBlock(result: Result) { useBlock = result }
}

/** [message] is the whole line, with its leading slash. */
class PlayerCommandPreprocessEvent(player: Player, var message: String) : CancellablePlayerEvent(player)

class PlayerDropItemEvent(player: Player, val itemDrop: Item) : CancellablePlayerEvent(player)

/** The items that will be in each hand after the swap. */
class PlayerSwapHandItemsEvent(player: Player, var mainHandItem: ItemStack, var offHandItem: ItemStack) : CancellablePlayerEvent(player)

open class PlayerInteractEntityEvent(player: Player, val rightClicked: Entity) : CancellablePlayerEvent(player)

class PlayerInteractAtEntityEvent(player: Player, rightClicked: Entity) : PlayerInteractEntityEvent(player, rightClicked)

class PlayerArmorStandManipulateEvent(player: Player, rightClicked: Entity) : PlayerInteractEntityEvent(player, rightClicked)

class PlayerQuitEvent(player: Player) : PlayerEvent(player)

class PlayerKickEvent(player: Player) : CancellablePlayerEvent(player)

class PlayerPortalEvent(player: Player, val from: Location, val to: Location) : CancellablePlayerEvent(player)

class PlayerChangedWorldEvent(player: Player, val from: World) : PlayerEvent(player)

// Stand-in for the Paper server API: inventory events.
package org.bukkit.event.inventory

import org.bukkit.entity.HumanEntity
import org.bukkit.event.Cancellable
import org.bukkit.event.Event
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.InventoryView
import org.bukkit.inventory.ItemStack

enum class ClickType {
    LEFT, SHIFT_LEFT, RIGHT, SHIFT_RIGHT, MIDDLE, NUMBER_KEY, DOUBLE_CLICK, DROP, CONTROL_DROP, CREATIVE, SWAP_OFFHAND, UNKNOWN
}

abstract class InventoryEvent(val view: InventoryView) : Event() {
    /** The top inventory of the view. */
    val inventory: Inventory get() = view.topInventory
}

/** A click on [rawSlot] of [view]; [hotbarButton] is 0–8 for NUMBER_KEY, else -1. */
class InventoryClickEvent(view: InventoryView, val rawSlot: Int, val click: ClickType, val hotbarButton: Int = -1) :
    InventoryEvent(view), Cancellable {
    override var isCancelled = false
    val whoClicked: HumanEntity get() = view.player
    /** Null for a click outside the window. */
    val clickedInventory: Inventory? = view.getInventory(rawSlot)
    /** The index inside [clickedInventory]. */
    val slot: Int = view.convertSlot(rawSlot)
    val slotType: InventoryType.SlotType = view.getSlotType(rawSlot)
    val currentItem: ItemStack? get() = clickedInventory?.getItem(slot)
    val cursor: ItemStack get() = view.cursor
}

/** The cursor dragged over [rawSlots]. */
class InventoryDragEvent(view: InventoryView, val oldCursor: ItemStack, val rawSlots: Set<Int>) : InventoryEvent(view), Cancellable {
    override var isCancelled = false
    val whoClicked: HumanEntity get() = view.player
}

class InventoryCloseEvent(view: InventoryView, val reason: Reason) : InventoryEvent(view) {
    val player: HumanEntity get() = view.player

    enum class Reason { PLAYER, PLUGIN, OPEN_NEW, DISCONNECT, DEATH }
}

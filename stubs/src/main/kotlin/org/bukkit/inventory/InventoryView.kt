// Stand-in for the Paper server API: what a player sees, a top inventory over their own.
package org.bukkit.inventory

import org.bukkit.entity.HumanEntity
import org.bukkit.event.inventory.InventoryType
import org.bukkit.event.inventory.InventoryType.SlotType

/**
 * Raw slots number the top inventory first. A container view goes on with main 9–35, then the
 * hotbar; the 2×2 crafting view (top type CRAFTING: 0 result, 1–4 grid) with armour 5–8, main
 * 9–35, hotbar 36–44 and the off-hand 45. Raw slot -999 is outside the window.
 */
class InventoryView(val player: HumanEntity, val topInventory: Inventory, val bottomInventory: PlayerInventory, val title: String) {
    /** The stack held on the mouse. */
    var cursor: ItemStack = ItemStack.empty()

    private val crafting get() = topInventory.type == InventoryType.CRAFTING

    /** How many raw slots the view has. */
    fun countSlots(): Int = topInventory.size + if (crafting) 41 else 36

    fun getInventory(rawSlot: Int): Inventory? = when {
        rawSlot < 0 || rawSlot >= countSlots() -> null
        rawSlot < topInventory.size -> topInventory
        else -> bottomInventory
    }

    /** The index inside [getInventory]'s inventory. */
    fun convertSlot(rawSlot: Int): Int {
        val i = rawSlot - topInventory.size
        return when {
            rawSlot < 0 || i < 0 -> rawSlot
            !crafting -> if (i < 27) i + 9 else i - 27
            i < 4 -> 39 - i
            i < 31 -> i + 5
            i < 40 -> i - 31
            else -> 40
        }
    }

    fun getSlotType(rawSlot: Int): SlotType {
        val slot = convertSlot(rawSlot)
        return when {
            getInventory(rawSlot) == null -> SlotType.OUTSIDE
            // Here only a CRAFTING top gets RESULT and CRAFTING slot types, and every other top
            // slot is CONTAINER. Paper also gives RESULT and input types to slots of tops such as
            // WORKBENCH and FURNACE.
            rawSlot < topInventory.size -> if (!crafting) SlotType.CONTAINER else if (slot == 0) SlotType.RESULT else SlotType.CRAFTING
            slot < 9 -> SlotType.QUICKBAR
            slot in 36..39 -> SlotType.ARMOR
            else -> SlotType.CONTAINER
        }
    }
}

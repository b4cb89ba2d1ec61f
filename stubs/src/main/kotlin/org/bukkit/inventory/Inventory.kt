// Stand-in for the Paper server API: an inventory of item slots.
package org.bukkit.inventory

import org.bukkit.Location
import org.bukkit.event.inventory.InventoryType

/**
 * Slots hold stacks or null. [getItem] returns the stored stack itself (changes to it show in the
 * inventory); [setItem] and [contents] store copies, and an empty stack as null.
 */
interface Inventory {
    val size: Int
    val type: InventoryType
    val holder: InventoryHolder?
    fun getHolder(useSnapshot: Boolean): InventoryHolder?
    val location: Location?
    fun getItem(index: Int): ItemStack?
    fun setItem(index: Int, item: ItemStack?)
    var contents: Array<ItemStack?>
    fun clear()

    /** Merges into similar stacks, then fills empty slots; returns what did not fit, by argument index. */
    fun addItem(vararg items: ItemStack): HashMap<Int, ItemStack>

    /** The first empty storage slot, or -1. */
    fun firstEmpty(): Int
}

// Stand-in for the Paper server API: whatever owns an inventory.
package org.bukkit.inventory

interface InventoryHolder {
    val inventory: Inventory
}

/** A holder that is a block (chest, barrel, shulker box...). */
interface BlockInventoryHolder : InventoryHolder

// Stand-in for the Paper server API: a player's inventory (0-8 hotbar, 9-35 main, 36-39 armour, 40 off-hand).
package org.bukkit.inventory

interface PlayerInventory : Inventory {
    /** The selected hotbar slot, 0..8. */
    var heldItemSlot: Int
    /** An empty stack when the slot is empty. */
    var itemInMainHand: ItemStack
    var itemInOffHand: ItemStack
}

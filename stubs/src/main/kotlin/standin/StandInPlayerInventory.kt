// Stand-in for the Paper server API: a player's inventory.
package standin

import org.bukkit.event.inventory.InventoryType
import org.bukkit.inventory.InventoryHolder
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.PlayerInventory

/** 0-8 hotbar, 9-35 main, 36-39 armour, 40 off-hand; items are added to slots 0-35 only. */
class StandInPlayerInventory(holder: InventoryHolder) : StandInInventory(InventoryType.PLAYER, 41, holder), PlayerInventory {
    override val storage get() = 0..35
    /**
     * Any slot number is accepted here, unlike Bukkit's setHeldItemSlot, which rejects slots
     * outside 0-8.
     */
    override var heldItemSlot = 0

    override var itemInMainHand: ItemStack
        get() = getItem(heldItemSlot) ?: ItemStack.empty()
        set(item) = setItem(heldItemSlot, item)

    override var itemInOffHand: ItemStack
        get() = getItem(40) ?: ItemStack.empty()
        set(item) = setItem(40, item)
}

// Stand-in for the Paper server API: a plain inventory of slots.
package standin

import net.kyori.adventure.text.Component
import org.bukkit.Location
import org.bukkit.event.inventory.InventoryType
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.InventoryHolder
import org.bukkit.inventory.ItemStack

/** An inventory of [size] slots; [title] is what a view of it shows. */
open class StandInInventory(
    override val type: InventoryType,
    final override val size: Int,
    override val holder: InventoryHolder?,
    override val location: Location? = null,
    val title: Component? = null,
) : Inventory {
    private val slots = arrayOfNulls<ItemStack>(size)

    /** The slots [addItem] and [firstEmpty] use, in order. */
    protected open val storage: IntRange get() = 0 until size

    /**
     * useSnapshot is ignored and the same holder always comes back, whereas Paper can return a
     * block state snapshot when it is true.
     */
    override fun getHolder(useSnapshot: Boolean) = holder
    override fun getItem(index: Int) = slots[index]

    override fun setItem(index: Int, item: ItemStack?) {
        slots[index] = item?.takeUnless(ItemStack::isEmpty)?.clone()
    }

    override var contents: Array<ItemStack?>
        get() = slots.copyOf()
        set(value) = slots.indices.forEach { setItem(it, value.getOrNull(it)) }

    override fun clear() = slots.fill(null)

    override fun addItem(vararg items: ItemStack): HashMap<Int, ItemStack> {
        val left = HashMap<Int, ItemStack>()
        items.forEachIndexed { index, item ->
            var rest = item.amount
            for (slot in storage) {
                val stack = slots[slot]
                if (rest > 0 && stack != null && stack.isSimilar(item) && stack.amount < item.maxStackSize) {
                    val moved = minOf(rest, item.maxStackSize - stack.amount)
                    stack.amount += moved
                    rest -= moved
                }
            }
            for (slot in storage) {
                if (rest > 0 && slots[slot] == null) {
                    val moved = minOf(rest, item.maxStackSize)
                    slots[slot] = item.clone().also { it.amount = moved }
                    rest -= moved
                }
            }
            if (rest > 0) left[index] = item.clone().also { it.amount = rest }
        }
        return left
    }

    override fun firstEmpty() = storage.firstOrNull { slots[it] == null } ?: -1
}

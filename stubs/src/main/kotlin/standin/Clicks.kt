// Stand-in for the server: what an inventory click or drag does when no handler cancels it.
package standin

import org.bukkit.event.inventory.ClickType
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryType
import org.bukkit.inventory.InventoryView
import org.bukkit.inventory.ItemStack

private fun orEmpty(stack: ItemStack) = if (stack.isEmpty) ItemStack.empty() else stack

/**
 * LEFT picks up, places, merges or swaps with the cursor (outside the window: drops it); RIGHT picks
 * up half or places one; SHIFT moves the stack to the other inventory; NUMBER_KEY and SWAP_OFFHAND
 * swap with that hotbar slot or the off-hand; DROP drops one; DOUBLE_CLICK gathers similar stacks.
 */
internal fun applyClick(p: StandInPlayer, e: InventoryClickEvent) {
    val view = e.view
    val inv = e.clickedInventory
    val slot = e.slot
    val cur = inv?.getItem(slot)?.clone()
    val cursor = view.cursor.clone()
    val left = e.click == ClickType.LEFT
    fun set(item: ItemStack?) = inv!!.setItem(slot, item)
    when (e.click) {
        ClickType.LEFT, ClickType.RIGHT -> when {
            inv == null -> if (!cursor.isEmpty) {
                val n = if (left) cursor.amount else 1
                if (p.tryDrop(cursor.clone().also { it.amount = n })) view.cursor = orEmpty(cursor.also { it.amount -= n })
            }
            cursor.isEmpty -> if (cur != null) {
                val n = if (left) cur.amount else (cur.amount + 1) / 2
                view.cursor = cur.clone().also { it.amount = n }
                set(cur.also { it.amount -= n })
            }
            cur == null || cur.isSimilar(cursor) -> {
                val have = cur?.amount ?: 0
                val n = minOf(if (left) cursor.amount else 1, cursor.maxStackSize - have)
                if (n > 0) {
                    set(cursor.clone().also { it.amount = have + n })
                    view.cursor = orEmpty(cursor.also { it.amount -= n })
                }
            }
            else -> {
                set(cursor)
                view.cursor = cur
            }
        }
        ClickType.SHIFT_LEFT, ClickType.SHIFT_RIGHT -> if (cur != null) {
            val top = view.topInventory
            val crafting = top.type == InventoryType.CRAFTING
            val (target, slots) = when {
                inv === top && !crafting -> p.inventory to (8 downTo 0) + (35 downTo 9)
                !crafting -> top to (0 until top.size).toList()
                // An armour piece shift-clicked from main or hotbar only moves between those two
                // areas. The vanilla inventory screen puts it on when its armour slot is empty.
                inv === top || slot >= 36 -> p.inventory to (9..35) + (0..8)
                slot < 9 -> p.inventory to (9..35).toList()
                else -> p.inventory to (0..8).toList()
            }
            set(moveInto(cur, target, slots))
        }
        ClickType.NUMBER_KEY, ClickType.SWAP_OFFHAND -> if (inv != null) {
            val other = if (e.click == ClickType.NUMBER_KEY) e.hotbarButton else 40
            if (other !in 0..40) return
            val item = p.inventory.getItem(other)?.clone()
            p.inventory.setItem(other, cur)
            set(item)
        }
        ClickType.DROP, ClickType.CONTROL_DROP -> if (cur != null) {
            val n = if (e.click == ClickType.DROP) 1 else cur.amount
            if (p.tryDrop(cur.clone().also { it.amount = n })) set(cur.also { it.amount -= n })
        }
        ClickType.DOUBLE_CLICK -> {
            var gathered = cursor
            if (gathered.isEmpty && cur != null) gathered = cur.also { set(null) }
            if (gathered.isEmpty) return
            // This gathers in one pass in raw order. Vanilla first passes over stacks that are not
            // full and takes full stacks only if the cursor still has room.
            for (raw in 0 until view.countSlots()) {
                val from = view.getInventory(raw)!!
                val item = from.getItem(view.convertSlot(raw))?.takeIf { it.isSimilar(gathered) } ?: continue
                val n = minOf(item.amount, gathered.maxStackSize - gathered.amount)
                gathered.amount += n
                from.setItem(view.convertSlot(raw), item.clone().also { it.amount -= n })
            }
            view.cursor = gathered
        }
        else -> Unit
    }
}

/** Spreads the cursor evenly over [rawSlots] that are empty or hold a similar stack. */
internal fun applyDrag(view: InventoryView, rawSlots: List<Int>) {
    val left = view.cursor.clone()
    // Every drag is split evenly here, whereas a vanilla right-button drag places one item in each
    // slot.
    val each = maxOf(1, left.amount / rawSlots.size)
    for (raw in rawSlots) {
        val inv = view.getInventory(raw) ?: continue
        val slot = view.convertSlot(raw)
        val have = inv.getItem(slot)?.takeIf { it.isSimilar(left) }?.amount ?: if (inv.getItem(slot) == null) 0 else continue
        val n = minOf(each, left.amount, left.maxStackSize - have)
        if (n <= 0) continue
        inv.setItem(slot, left.clone().also { it.amount = have + n })
        left.amount -= n
    }
    view.cursor = orEmpty(left)
}

// Stand-in for the server: moving stacks between slots and describing them.
package standin

import org.bukkit.block.ShulkerBox
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.meta.BlockStateMeta
import org.bukkit.persistence.PersistentDataType

/** Merges [stack] into similar stacks among [slots] of [inv], then fills empty ones; returns what is left. */
fun moveInto(stack: ItemStack, inv: Inventory, slots: Iterable<Int>): ItemStack {
    val left = stack.clone()
    for (i in slots) {
        val cur = inv.getItem(i) ?: continue
        if (!cur.isSimilar(left)) continue
        val n = minOf(left.amount, cur.maxStackSize - cur.amount)
        if (n > 0) {
            inv.setItem(i, cur.clone().also { it.amount += n })
            left.amount -= n
        }
    }
    for (i in slots) {
        if (left.amount <= 0) break
        if (inv.getItem(i) != null) continue
        val n = minOf(left.amount, left.maxStackSize)
        inv.setItem(i, left.clone().also { it.amount = n })
        left.amount -= n
    }
    return left
}

/** `TYPE xAMOUNT name="…" pdc{ns:key=value} [slot: item, …]` (the last for a shulker's contents). */
fun describe(item: ItemStack): String = buildString {
    append("${item.type} x${item.amount}")
    val meta = item.itemMeta
    if (meta?.hasCustomName() == true) append(" name=\"${StandInPlayer.plain(meta.customName()!!)}\"")
    val pdc = item.persistentDataContainer
    if (pdc.keys.isNotEmpty()) append(pdc.keys.joinToString(", ", " pdc{", "}") { "$it=${pdc.get(it, PersistentDataType.STRING)}" })
    val box = (meta as? BlockStateMeta)?.takeIf { it.hasBlockState() }?.blockState as? ShulkerBox ?: return@buildString
    val inside = box.inventory.contents.withIndex().filter { it.value?.isEmpty == false }
    if (inside.isNotEmpty()) append(inside.joinToString(", ", " [", "]") { "${it.index}: ${describe(it.value!!)}" })
}

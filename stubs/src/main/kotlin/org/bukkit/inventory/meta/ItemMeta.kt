// Stand-in for the Paper server API: item meta data (names, equippable, block state, bundle items).
package org.bukkit.inventory.meta

import net.kyori.adventure.text.Component
import org.bukkit.block.BlockState
import org.bukkit.inventory.ItemStack

/** A detached copy of an item's data; changes count once set back with `itemMeta = meta`. */
interface ItemMeta {
    fun hasCustomName(): Boolean
    fun customName(): Component?
    fun customName(name: Component?)
    fun hasItemName(): Boolean
    /** The item name, or an empty component when none is set. */
    fun itemName(): Component
    fun itemName(name: Component?)
    fun hasEquippable(): Boolean
}

/** Meta of a block item that keeps its block entity, such as a shulker box. */
interface BlockStateMeta : ItemMeta {
    fun hasBlockState(): Boolean
    /** Get: a copy; set: stores a copy of its inventory contents. */
    var blockState: BlockState
}

interface BundleMeta : ItemMeta {
    var items: List<ItemStack>
}

// Stand-in for the Paper server API: item meta over a copy of an item's components.
package standin

import net.kyori.adventure.text.Component
import net.kyori.adventure.text.minimessage.MiniMessage
import org.bukkit.Material
import org.bukkit.Tag
import org.bukkit.block.BlockState
import org.bukkit.block.ShulkerBox
import org.bukkit.event.inventory.InventoryType
import org.bukkit.inventory.InventoryHolder
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.meta.BlockStateMeta
import org.bukkit.inventory.meta.BundleMeta
import org.bukkit.inventory.meta.ItemMeta

/** Names are kept as MiniMessage strings under minecraft:custom_name and minecraft:item_name. */
open class StandInItemMeta(internal val components: MutableMap<String, Any>) : ItemMeta {
    override fun hasCustomName() = "minecraft:custom_name" in components
    override fun customName() = text("minecraft:custom_name")
    override fun customName(name: Component?) = put("minecraft:custom_name", name)
    override fun hasItemName() = "minecraft:item_name" in components
    override fun itemName() = text("minecraft:item_name") ?: Component.empty()
    override fun itemName(name: Component?) = put("minecraft:item_name", name)
    override fun hasEquippable() = "minecraft:equippable" in components

    /**
     * Names are stored as MiniMessage strings, whereas the game stores custom_name and item_name
     * as text components, so only what MiniMessage can express survives.
     */
    private fun text(key: String) = (components[key] as? String)?.let(MINI::deserialize)

    private fun put(key: String, name: Component?) {
        if (name == null) components.remove(key) else components[key] = MINI.serialize(name)
    }

    /** Encodes [items] as a list under [key], or removes [key] when the list is empty. */
    protected fun putList(key: String, items: List<Any>) {
        if (items.isEmpty()) components.remove(key) else components[key] = items.toMutableList()
    }

    protected fun list(key: String): List<Map<String, Any>> = (components[key] as? List<*>).orEmpty().map(Nbt::compound)

    companion object {
        private val MINI = MiniMessage.miniMessage()

        /** A BlockStateMeta for shulker boxes, a BundleMeta for bundles, else a plain meta. */
        fun of(type: Material, components: MutableMap<String, Any>): ItemMeta = when {
            Tag.SHULKER_BOXES.isTagged(type) -> ShulkerMeta(type, components)
            type == Material.BUNDLE -> Bundle(components)
            else -> StandInItemMeta(components)
        }
    }
}

/** The shulker contents are minecraft:container, a list of {slot: int, item: compound}. */
private class ShulkerMeta(private val type: Material, components: MutableMap<String, Any>) : StandInItemMeta(components), BlockStateMeta {
    override fun hasBlockState() = "minecraft:container" in components

    override var blockState: BlockState
        get() = Box(type).also { box ->
            list("minecraft:container").forEach { box.inventory.setItem((it["slot"] as Number).toInt(), ItemStack.fromNbt(Nbt.compound(it["item"]))) }
        }
        set(state) {
            // A state that is not an InventoryHolder fails here with ClassCastException, whereas
            // Bukkit throws IllegalArgumentException for a state of the wrong kind.
            val contents = (state as InventoryHolder).inventory.contents
            putList("minecraft:container", contents.indices.mapNotNull { slot ->
                contents[slot]?.takeUnless(ItemStack::isEmpty)?.let { linkedMapOf("slot" to slot, "item" to it.toNbt()) }
            })
        }
}

private class Box(override val type: Material) : ShulkerBox {
    override val inventory = StandInInventory(InventoryType.SHULKER_BOX, 27, this)
}

/** The bundle items are minecraft:bundle_contents, a list of item compounds. */
private class Bundle(components: MutableMap<String, Any>) : StandInItemMeta(components), BundleMeta {
    override var items: List<ItemStack>
        get() = list("minecraft:bundle_contents").map(ItemStack::fromNbt)
        set(value) = putList("minecraft:bundle_contents", value.filterNot(ItemStack::isEmpty).map(ItemStack::toNbt))
}

// Stand-in for the Paper server API: an item stack, its data kept as item components (NBT).
package org.bukkit.inventory

import java.util.function.Consumer
import org.bukkit.Material
import org.bukkit.inventory.meta.ItemMeta
import org.bukkit.persistence.PersistentDataContainer
import org.bukkit.persistence.PersistentDataContainerView
import standin.Nbt
import standin.StandInItemMeta
import standin.StandInPdc

/**
 * A stack of [amount] items of [type]. Its data is held as the components compound of the
 * item's NBT (custom name, item name, custom data, container, bundle contents, ...).
 */
class ItemStack @JvmOverloads constructor(var type: Material, var amount: Int = 1) {
    /**
     * No equals or hashCode is overridden here, so == compares identity. In Paper, two stacks are
     * equal when they are similar and have the same amount.
     */
    internal var components: MutableMap<String, Any> = LinkedHashMap()

    /** AIR, or no items. */
    val isEmpty: Boolean get() = type.isAir || amount <= 0
    val maxStackSize: Int get() = type.maxStackSize

    /** A deep copy. */
    fun clone(): ItemStack = ItemStack(type, amount).also { it.components = Nbt.compound(Nbt.copy(components)) }

    /** Same type and same data, whatever the amounts. */
    fun isSimilar(other: ItemStack?): Boolean = other != null && other.type == type && Nbt.same(components, other.components)

    fun hasItemMeta(): Boolean = components.isNotEmpty()

    /** Get: a fresh copy (null for AIR); set: stores a copy. */
    var itemMeta: ItemMeta?
        get() = if (type.isAir) null else StandInItemMeta.of(type, Nbt.compound(Nbt.copy(components)))
        set(meta) {
            components = (meta as StandInItemMeta?)?.let { Nbt.compound(Nbt.copy(it.components)) } ?: LinkedHashMap()
        }

    /** Edits the meta and sets it back; false when the meta is not a [metaClass]. */
    fun <M : ItemMeta> editMeta(metaClass: Class<M>, consumer: Consumer<in M>): Boolean {
        val meta = itemMeta
        if (!metaClass.isInstance(meta)) return false
        consumer.accept(metaClass.cast(meta))
        itemMeta = meta
        return true
    }

    val persistentDataContainer: PersistentDataContainerView get() = StandInPdc(components)

    fun editPersistentDataContainer(consumer: Consumer<PersistentDataContainer>) = consumer.accept(StandInPdc(components))

    /** NBT {id, count, components} (components left out when empty). */
    fun serializeAsBytes(): ByteArray = Nbt.write(toNbt())

    internal fun toNbt(): MutableMap<String, Any> = linkedMapOf<String, Any>("id" to "minecraft:" + type.name.lowercase(), "count" to amount)
        .also { if (components.isNotEmpty()) it["components"] = Nbt.copy(components) }

    /** For example `SHULKER_BOX x1`. */
    override fun toString() = "$type x$amount"

    companion object {
        @JvmStatic
        fun deserializeBytes(bytes: ByteArray): ItemStack = fromNbt(Nbt.read(bytes))

        /** AIR x0. */
        @JvmStatic
        fun empty() = ItemStack(Material.AIR, 0)

        internal fun fromNbt(tag: Map<String, Any>) =
            ItemStack(Material.valueOf((tag["id"] as String).substringAfter(':').uppercase()), (tag["count"] as Number).toInt())
                .also { item -> tag["components"]?.let { item.components = Nbt.compound(Nbt.copy(it)) } }
    }
}

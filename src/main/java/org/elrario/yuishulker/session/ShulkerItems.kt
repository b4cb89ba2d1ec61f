package org.elrario.yuishulker.session

import net.kyori.adventure.text.Component
import org.bukkit.NamespacedKey
import org.bukkit.Tag
import org.bukkit.block.ShulkerBox
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.meta.BlockStateMeta
import org.bukkit.inventory.meta.BundleMeta
import org.bukkit.persistence.PersistentDataType
import org.elrario.yuishulker.core.ItemFacts
import org.elrario.yuishulker.plainText

/**
 * Bukkit facade for shulker-item identity, contents, and readable titles.
 *
 * The session token lives in a namespaced PersistentDataContainer entry under
 * [tokenKey]; the 27-slot contents are read and written through the shulker's
 * BlockState.
 */
class ShulkerItems(val tokenKey: NamespacedKey) {
    /**
     * An item is a portable shulker when its material is in [Tag.SHULKER_BOXES]
     * and it carries no equippable component.
     */
    fun isShulker(item: ItemStack?): Boolean {
        if (item == null || item.isEmpty) return false
        val taggedShulker = Tag.SHULKER_BOXES.isTagged(item.type)
        return isPortableShulker(taggedShulker, item.isEquippable())
    }

    /**
     * hasItemMeta is checked first so plain stacks skip the meta lookup.
     */
    private fun ItemStack.isEquippable(): Boolean =
        hasItemMeta() && itemMeta?.hasEquippable() == true

    /** The session token stored on [item], or null when absent. */
    fun tokenOf(item: ItemStack?): String? {
        if (item == null || item.isEmpty) return null
        return item.persistentDataContainer.get(tokenKey, PersistentDataType.STRING)
    }

    fun facts(item: ItemStack?): ItemFacts? = item?.facts(nestedBundleDepth = 0)

    private fun ItemStack.facts(nestedBundleDepth: Int): ItemFacts? {
        if (isEmpty) return null
        // Depth 0 is the top item, so bundles at depths 0 to 7 are expanded; at depth 8 nested is
        // always empty, which bounds the recursion.
        val bundle = if (nestedBundleDepth < MAX_BUNDLE_DEPTH && hasItemMeta()) itemMeta as? BundleMeta else null
        return ItemFacts(
            material = type.name,
            amount = amount,
            isShulker = isShulker(this),
            plainName = plainName(),
            token = tokenOf(this),
            // Bundle contents are described recursively, up to MAX_BUNDLE_DEPTH levels.
            contained = bundle?.items?.mapNotNull { it.facts(nestedBundleDepth + 1) } ?: emptyList(),
        )
    }

    private fun ItemStack.plainName(): String? {
        if (!hasItemMeta()) return null
        val meta = itemMeta ?: return null
        return when {
            // A custom name wins over the item name.
            meta.hasCustomName() -> meta.customName()?.plainText()
            meta.hasItemName() -> meta.itemName().plainText()
            else -> null
        }
    }

    fun setToken(
        item: ItemStack,
        token: String,
    ) {
        item.editPersistentDataContainer {
            it.set(tokenKey, PersistentDataType.STRING, token)
        }
    }

    fun removeToken(item: ItemStack): Boolean {
        // Without a token the container is left unedited and false is returned.
        if (tokenOf(item) == null) return false
        item.editPersistentDataContainer {
            it.remove(tokenKey)
        }
        return true
    }

    /**
     * Reads the shulker contents out of [item]'s BlockState, fixed at [SIZE] slots.
     * Non-shulker meta yields an all-null array.
     */
    fun readContents(item: ItemStack): Array<ItemStack?> {
        val state = (item.itemMeta as? BlockStateMeta)?.blockState as? ShulkerBox ?: return arrayOfNulls(SIZE)
        val source = state.inventory.contents
        // Pads with nulls or truncates the source to SIZE, maps empty stacks to null, and clones
        // each stack so the array shares no instances with the state.
        return Array(SIZE) { index -> source.getOrNull(index)?.takeUnless(ItemStack::isEmpty)?.clone() }
    }

    /**
     * Writes [contents] back into [item]'s shulker BlockState, then commits it.
     * No-op for a non-shulker base.
     */
    fun writeContents(
        item: ItemStack,
        contents: Array<ItemStack?>,
    ) {
        item.editMeta(BlockStateMeta::class.java) { meta ->
            val state = meta.blockState as? ShulkerBox ?: return@editMeta
            val inventory = state.inventory
            // Sized to the inventory, not SIZE: missing slots become empty, extra entries are
            // dropped, and stored stacks are clones of the input.
            inventory.contents =
                Array(inventory.size) { slot ->
                    contents.getOrNull(slot)?.takeUnless(ItemStack::isEmpty)?.clone()
                }
            // Changes to the state are kept only once it is assigned back to the meta; without
            // this the contents write is lost.
            meta.blockState = state
        }
    }

    /** The custom name of [item], if any. */
    fun customTitle(item: ItemStack): Component? {
        if (!item.hasItemMeta()) return null
        val meta = item.itemMeta ?: return null
        return if (meta.hasCustomName()) meta.customName() else null
    }

    companion object {
        /** Standard single-slot shulker capacity. */
        const val SIZE = 27

        /** Maximum bundle nesting depth described by [facts]. */
        private const val MAX_BUNDLE_DEPTH = 8

        internal fun isPortableShulker(
            taggedShulker: Boolean,
            equippable: Boolean,
        ): Boolean {
            return taggedShulker && !equippable
        }
    }
}

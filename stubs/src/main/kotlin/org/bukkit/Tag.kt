// Stand-in for the Paper server API: material tags.
package org.bukkit

/** A named group of values. */
interface Tag<T> {
    fun isTagged(item: T): Boolean
    val values: Set<T>

    companion object {
        /** The plain shulker box and its 16 colours. */
        val SHULKER_BOXES: Tag<Material> = SetTag(Material.entries.filter { it.name.endsWith("SHULKER_BOX") }.toSet())
    }
}

private class SetTag<T>(override val values: Set<T>) : Tag<T> {
    override fun isTagged(item: T) = item in values
}

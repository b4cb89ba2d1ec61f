// Stand-in for the Paper server API: namespaced custom data on an item.
package org.bukkit.persistence

import org.bukkit.NamespacedKey

/** Read access to the container. */
interface PersistentDataContainerView {
    fun <P, C> get(key: NamespacedKey, type: PersistentDataType<P, C>): C?
    fun has(key: NamespacedKey): Boolean
    val keys: Set<NamespacedKey>
}

interface PersistentDataContainer : PersistentDataContainerView {
    fun <P, C : Any> set(key: NamespacedKey, type: PersistentDataType<P, C>, value: C)
    fun remove(key: NamespacedKey)
}

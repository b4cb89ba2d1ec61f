// Stand-in for the Paper server API: a persistent data container over an item's components.
package standin

import org.bukkit.NamespacedKey
import org.bukkit.persistence.PersistentDataContainer
import org.bukkit.persistence.PersistentDataType

/** Values live in components -> minecraft:custom_data -> PublicBukkitValues, keyed "namespace:key". */
class StandInPdc(private val components: MutableMap<String, Any>) : PersistentDataContainer {
    private fun values(create: Boolean): MutableMap<String, Any>? {
        if (!create && CUSTOM_DATA !in components) return null
        val data = Nbt.compound(components.getOrPut(CUSTOM_DATA) { LinkedHashMap<String, Any>() })
        if (!create && BUKKIT !in data) return null
        return Nbt.compound(data.getOrPut(BUKKIT) { LinkedHashMap<String, Any>() })
    }

    /**
     * A stored value of another class gives null, whereas Bukkit throws IllegalArgumentException;
     * fromPrimitive is never called.
     */
    override fun <P, C> get(key: NamespacedKey, type: PersistentDataType<P, C>): C? =
        values(false)?.get(key.toString())?.takeIf(type.complexType::isInstance)?.let(type.complexType::cast)

    override fun has(key: NamespacedKey) = values(false)?.containsKey(key.toString()) == true

    override val keys: Set<NamespacedKey>
        get() = values(false)?.keys?.mapTo(LinkedHashSet(), NamespacedKey::fromString).orEmpty()

    override fun <P, C : Any> set(key: NamespacedKey, type: PersistentDataType<P, C>, value: C) {
        // The value is stored as given, and toPrimitive is not called.
        values(true)!![key.toString()] = value
    }

    /** Empty PublicBukkitValues and custom_data compounds are dropped. */
    override fun remove(key: NamespacedKey) {
        val values = values(false) ?: return
        values.remove(key.toString())
        val data = Nbt.compound(components[CUSTOM_DATA])
        if (values.isEmpty()) data.remove(BUKKIT)
        if (data.isEmpty()) components.remove(CUSTOM_DATA)
    }

    companion object {
        const val CUSTOM_DATA = "minecraft:custom_data"
        const val BUKKIT = "PublicBukkitValues"
    }
}

// Stand-in for the Paper server API: the types a persistent data container stores.
package org.bukkit.persistence

/** Stored as [P], read back as [C]; the stand-in keeps values as NBT values of [complexType]. */
interface PersistentDataType<P, C> {
    val complexType: Class<C>

    companion object {
        val STRING: PersistentDataType<String, String> = object : PersistentDataType<String, String> {
            override val complexType = String::class.java
        }
    }
}

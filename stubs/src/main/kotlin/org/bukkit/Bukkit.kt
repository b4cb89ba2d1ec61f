// Stand-in for the Paper server API: static access to the running server.
package org.bukkit

import net.kyori.adventure.text.Component
import org.bukkit.event.inventory.InventoryType
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.InventoryHolder
import standin.StandInInventory

object Bukkit {
    /** Set by the stand-in server when it is created. */
    internal var current: Server? = null

    /**
     * With no server set this throws, unlike Bukkit, where getServer() returns null.
     */
    @JvmStatic fun getServer(): Server = current ?: error("no server is running")
    @JvmStatic fun getName(): String = getServer().name
    @JvmStatic fun getMinecraftVersion(): String = getServer().minecraftVersion

    /** A chest-type inventory owned by [owner], shown with [title]. */
    @JvmStatic fun createInventory(owner: InventoryHolder?, size: Int, title: Component): Inventory =
        StandInInventory(InventoryType.CHEST, size, owner, null, title)
}

/*
 * Pairs a player and a ShulkerSession with a new Bukkit inventory whose holder is this object.
 */
package org.elrario.yuishulker.session

import net.kyori.adventure.text.Component
import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.InventoryHolder
import org.elrario.yuishulker.core.SessionHandle
import org.elrario.yuishulker.core.ShulkerSession

/**
 * Owner of one session's 27-slot view; listeners tell session views apart by this holder.
 */
class ShulkerInventoryHolder(
    val player: Player,
    override val session: ShulkerSession,
    title: Component,
) : InventoryHolder, SessionHandle {
    /**
     * Created with this as holder, so getHolder on the view returns this session; the view starts
     * empty.
     */
    override val inventory: Inventory = Bukkit.createInventory(this, ShulkerItems.SIZE, title)
}

// Stand-in for the Paper server API: entities, players and dropped items.
package org.bukkit.entity

import io.papermc.paper.threadedregions.scheduler.EntityScheduler
import java.util.UUID
import org.bukkit.GameMode
import org.bukkit.World
import org.bukkit.command.CommandSender
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.InventoryHolder
import org.bukkit.inventory.InventoryView
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.PlayerInventory
import org.bukkit.plugin.Plugin

interface Entity {
    val uniqueId: UUID
    val world: World
}

/** A dropped item entity. */
interface Item : Entity {
    val itemStack: ItemStack
}

interface HumanEntity : Entity, InventoryHolder {
    override val inventory: PlayerInventory
    /** This player's own 27-slot ender chest. */
    val enderChest: Inventory
    /** The view on screen: a container's, or the 2×2 crafting view when none is open. */
    val openInventory: InventoryView
    val gameMode: GameMode

    /** Opens [inventory]; an open container first gets a close with reason OPEN_NEW. */
    fun openInventory(inventory: Inventory): InventoryView?
    /** Closes the open view with reason PLUGIN. */
    fun closeInventory()
}

interface Player : HumanEntity, CommandSender {
    val isSneaking: Boolean
    val isOnline: Boolean
    val isDead: Boolean
    /** Runs tasks for this player on a later tick. */
    val scheduler: EntityScheduler

    /** Sends [message] on [channel], which [source] must have registered as outgoing. */
    fun sendPluginMessage(source: Plugin, channel: String, message: ByteArray)
}

// Stand-in for the Paper server API: a player on the stand-in server.
package standin

import io.papermc.paper.threadedregions.scheduler.EntityScheduler
import io.papermc.paper.threadedregions.scheduler.ScheduledTask
import java.util.UUID
import java.util.function.Consumer
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer
import org.bukkit.GameMode
import org.bukkit.World
import org.bukkit.entity.Player
import org.bukkit.event.inventory.InventoryCloseEvent
import org.bukkit.event.inventory.InventoryType
import org.bukkit.event.player.PlayerDropItemEvent
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.InventoryView
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.PlayerInventory
import org.bukkit.plugin.Plugin

/** Prints messages as `[NAME] text` and action bars as `[NAME action bar] text`. */
class StandInPlayer(private val server: StandInServer, override val name: String, var isOp: Boolean) : Player {
    override val uniqueId: UUID = UUID.nameUUIDFromBytes("OfflinePlayer:$name".toByteArray())
    override var world: World = server.world("world")
    var x = 0.0
    override var isSneaking = false
    override var isOnline = true
    override var isDead = false
    /**
     * Always survival here, whereas a real player's game mode can be changed.
     */
    override val gameMode = GameMode.SURVIVAL
    /** Nodes set one by one; they win over the defaults. */
    val permissions = mutableMapOf<String, Boolean>()
    override val inventory: PlayerInventory = StandInPlayerInventory(this)
    override val enderChest: Inventory = StandInInventory(InventoryType.ENDER_CHEST, 27, this)
    private val crafting = InventoryView(this, StandInInventory(InventoryType.CRAFTING, 5, this), inventory, "Crafting")
    override var openInventory: InventoryView = crafting
        private set
    private var closing: InventoryView? = null
    /** The last item this player dropped. */
    var lastDrop: DroppedItem? = null

    override val scheduler = object : EntityScheduler {
        override fun run(plugin: Plugin, task: Consumer<ScheduledTask>, retired: Runnable?): ScheduledTask? =
            if (!isOnline) null else StandInServer.Task(this@StandInPlayer, task, retired).also(server::schedule)
    }

    /** Whether a container (not the player's own crafting view) is open. */
    val containerOpen get() = openInventory !== crafting

    override fun hasPermission(name: String) = permissions[name] ?: server.permissionDefault(name, isOp)

    override fun sendMessage(message: Component) = server.out.println("[$name] ${plain(message)}")

    override fun sendActionBar(message: Component) = server.out.println("[$name action bar] ${plain(message)}")

    override fun sendPluginMessage(source: Plugin, channel: String, message: ByteArray) {
        // This throws IllegalArgumentException, whereas Bukkit throws
        // ChannelNotRegisteredException; no size limit is checked as Bukkit does, and the message
        // is printed without asking whether the client registered the channel.
        require(server.messenger.isOutgoing(source, channel)) { "${source.name} has not registered outgoing channel $channel" }
        server.out.println("[$name plugin message] $channel ${message.size} bytes")
    }

    override fun openInventory(inventory: Inventory): InventoryView {
        if (containerOpen) close(InventoryCloseEvent.Reason.OPEN_NEW) else returnCursor(crafting)
        val title = (inventory as? StandInInventory)?.title?.let(::plain)
            ?: inventory.type.name.lowercase().split('_').joinToString(" ") { it.replaceFirstChar(Char::uppercase) }
        return InventoryView(this, inventory, this.inventory, title).also { openInventory = it }
    }

    override fun closeInventory() = close(InventoryCloseEvent.Reason.PLUGIN)

    /** Fires InventoryCloseEvent for the open view, then shows the crafting view and returns the cursor. */
    fun close(reason: InventoryCloseEvent.Reason) {
        val view = openInventory
        if (closing === view) return
        closing = view
        try {
            server.fire(InventoryCloseEvent(view, reason))
        } finally {
            closing = null
        }
        if (openInventory === view) openInventory = crafting
        returnCursor(view)
    }

    private fun returnCursor(view: InventoryView) {
        val cursor = view.cursor
        view.cursor = ItemStack.empty()
        if (!cursor.isEmpty) give(cursor)
    }

    /** Puts [item] into hotbar and main slots; what does not fit is dropped. */
    fun give(item: ItemStack) {
        val left = moveInto(item, inventory, 0..35)
        if (!left.isEmpty) drop(left)
    }

    /** Turns [item] into an item entity on the ground, unasked. */
    private fun drop(item: ItemStack) {
        lastDrop = DroppedItem(item, world)
        server.out.println("$name dropped ${describe(item)}")
    }

    /** Drops [item] as the player does: fires PlayerDropItemEvent; false when it is cancelled. */
    fun tryDrop(item: ItemStack): Boolean {
        if (!server.fire(PlayerDropItemEvent(this, DroppedItem(item, world)))) return false
        drop(item)
        return true
    }

    companion object {
        fun plain(c: Component) = PlainTextComponentSerializer.plainText().serialize(c)
    }
}

// Stand-in for the server: the console that reads lines and does the server's part.
package standin

import java.io.File
import java.io.FileDescriptor
import java.io.FileOutputStream
import java.io.PrintStream
import java.nio.ByteBuffer
import net.kyori.adventure.text.Component
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.NamespacedKey
import org.bukkit.World
import org.bukkit.command.CommandSender
import org.bukkit.event.Event
import org.bukkit.event.block.Action
import org.bukkit.event.block.BlockDispenseEvent
import org.bukkit.event.block.BlockPlaceEvent
import org.bukkit.event.entity.EntityDamageEvent
import org.bukkit.event.entity.PlayerDeathEvent
import org.bukkit.event.inventory.ClickType
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryCloseEvent.Reason
import org.bukkit.event.inventory.InventoryDragEvent
import org.bukkit.event.player.PlayerArmorStandManipulateEvent
import org.bukkit.event.player.PlayerChangedWorldEvent
import org.bukkit.event.player.PlayerCommandPreprocessEvent
import org.bukkit.event.player.PlayerInteractAtEntityEvent
import org.bukkit.event.player.PlayerInteractEntityEvent
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.event.player.PlayerKickEvent
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.event.player.PlayerPortalEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.event.player.PlayerSwapHandItemsEvent
import org.bukkit.inventory.EquipmentSlot
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.meta.ItemMeta
import org.bukkit.persistence.PersistentDataType

/** `java -jar standin-console.jar PLUGIN.jar`: runs standard input's lines until `stop` or its end. */
fun main(args: Array<String>) {
    val out = PrintStream(FileOutputStream(FileDescriptor.out), true, "UTF-8")
    val server = StandInServer(File("."), out)
    server.load(File(args[0]))
    val console = Console(server)
    val echo = System.console() == null
    for (text in System.`in`.bufferedReader().lineSequence()) {
        if (echo) out.println("> $text")
        console.line(text)
        if (text.trim() == "stop") return
    }
    server.stop()
}

/**
 * Runs lines: a verb for a player (`join Steve op`, `click Steve 0 LEFT`, ...) or else a console
 * command (`yuishulker status`). Each line is followed by the scheduled tasks it made due.
 */
class Console(val server: StandInServer) {
    private val out get() = server.out
    private val console = object : CommandSender {
        override val name = "CONSOLE"
        override fun hasPermission(name: String) = true
        override fun sendMessage(message: Component) = out.println("[Console] ${StandInPlayer.plain(message)}")
    }

    private class Bad(message: String) : Exception(message)

    /** Runs [text], then the due tasks; a failure is printed as `error: …`. */
    fun line(text: String) {
        val t = text.trim()
        try {
            if (t.isNotEmpty()) run(t, t.split(Regex("\\s+")))
        } catch (e: Exception) {
            out.println("error: ${if (e is Bad) e.message else e}")
            if (e !is Bad && e !is IllegalArgumentException && e !is IndexOutOfBoundsException) e.printStackTrace(out)
        }
        server.runTasks()
    }

    private fun run(t: String, w: List<String>) {
        fun p() = server.players[w[1]]?.takeIf { it.isOnline } ?: throw Bad("${w[1]} is not online")
        fun rest(n: Int) = t.split(Regex("\\s+"), n + 1).getOrElse(n) { "" }
        when (w[0]) {
            "join" -> join(w[1], w.getOrNull(2) == "op")
            "perm" -> p().permissions[w[2]] = w[3].toBooleanStrict()
            "give" -> give(p(), ItemStack(material(w[2]), w.getOrNull(3)?.toInt() ?: 1), w.getOrNull(4)?.toInt())
            "name" -> edit(p(), w[2].toInt()) { it.editMeta(ItemMeta::class.java) { m -> m.customName(Component.text(rest(3))) } }
            "tag" -> edit(p(), w[2].toInt()) {
                it.editPersistentDataContainer { c -> c.set(NamespacedKey.fromString(w[3]), PersistentDataType.STRING, rest(4)) }
            }
            "hold" -> p().inventory.heldItemSlot = w[2].toInt()
            "sneak" -> p().isSneaking = w[2].toBooleanStrict()
            "use" -> use(p(), w[2] == "block", w.getOrNull(3)?.takeIf { it != "offhand" }?.let(::material), "offhand" in w)
            "chat" -> chat(p(), rest(2))
            "tab" -> tab(p(), rest(2))
            "enderchest" -> p().let { it.openInventory(it.enderChest) }
            "chest" -> p().openInventory(server.chest.inventory)
            "click" -> click(p(), w[2].toInt(), ClickType.valueOf(w[3].uppercase()), w.getOrNull(4)?.toInt() ?: -1)
            "drag" -> drag(p(), w.drop(2).map(String::toInt))
            "close" -> p().close(Reason.PLAYER)
            "inv" -> inv(p())
            "move" -> move(p())
            "world" -> changeWorld(p(), server.world(w[2]))
            "portal" -> portal(p())
            "die" -> die(p())
            "quit" -> quit(p())
            "kick" -> p().let { if (server.fire(PlayerKickEvent(it))) quit(it) }
            "drop" -> drop(p())
            "damage" -> damage(p())
            "swap" -> swap(p())
            "place" -> place(p(), EquipmentSlot.HAND)
            "dispense" -> dispense(material(w[1]))
            "entity" -> entity(p())
            "packet" -> packet(p(), w[2].toInt())
            "stop" -> server.stop()
            else -> dispatch(console, t.removePrefix("/"))
        }
    }

    private fun material(name: String) = Material.valueOf(name.uppercase())

    private fun join(name: String, op: Boolean) {
        val p = server.players.getOrPut(name) { StandInPlayer(server, name, op) }
        p.isOp = op
        p.isOnline = true
        out.println("$name joined")
    }

    private fun give(p: StandInPlayer, item: ItemStack, slot: Int?) = if (slot == null) p.give(item) else p.inventory.setItem(slot, item)

    private fun edit(p: StandInPlayer, slot: Int, change: (ItemStack) -> Unit) {
        val item = p.inventory.getItem(slot) ?: throw Bad("slot $slot of ${p.name} is empty")
        change(item)
        p.inventory.setItem(slot, item)
    }

    /** A right click; unless denied, it uses the block (opening a chest or ender chest) or places the held block. */
    private fun use(p: StandInPlayer, onBlock: Boolean, type: Material?, offhand: Boolean) {
        val hand = if (offhand) EquipmentSlot.OFF_HAND else EquipmentSlot.HAND
        val item = if (offhand) p.inventory.itemInOffHand else p.inventory.itemInMainHand
        val block = if (onBlock) ServerBlock(type ?: throw Bad("which block?")) else null
        val e = PlayerInteractEvent(p, if (onBlock) Action.RIGHT_CLICK_BLOCK else Action.RIGHT_CLICK_AIR, item.takeUnless { it.isEmpty }, block, hand)
        server.fire(e)
        val useItem = e.useItemInHand() != Event.Result.DENY
        val useBlock = block != null && e.useInteractedBlock() != Event.Result.DENY
        if (!useItem || (block != null && !useBlock)) {
            out.println("event PlayerInteractEvent useItemInHand=${e.useItemInHand()} useInteractedBlock=${e.useInteractedBlock()}")
        }
        when {
            // Only the item in the hand being used is checked here; the game skips the block's own
            // use when the player sneaks and either hand holds an item.
            useBlock && block!!.type.isInteractable && !(p.isSneaking && !item.isEmpty) -> when (block.type) {
                Material.CHEST -> p.openInventory(server.chest.inventory)
                Material.ENDER_CHEST -> p.openInventory(p.enderChest)
                else -> out.println("${p.name} used ${block.type}")
            }
            useItem && block != null && item.type.isBlock -> place(p, hand)
        }
    }

    /** BlockPlaceEvent; not cancelled, one item of the hand is used. */
    private fun place(p: StandInPlayer, hand: EquipmentSlot) {
        val slot = if (hand == EquipmentSlot.HAND) p.inventory.heldItemSlot else 40
        val item = p.inventory.getItem(slot)?.takeIf { it.type.isBlock } ?: throw Bad("${p.name} holds no block")
        if (!server.fire(BlockPlaceEvent(ServerBlock(item.type), item, p))) return
        p.inventory.setItem(slot, item.clone().also { it.amount -= 1 })
        out.println("${p.name} placed ${item.type}")
    }

    private fun chat(p: StandInPlayer, message: String) {
        if (!message.startsWith("/")) return out.println("<${p.name}> $message")
        val e = PlayerCommandPreprocessEvent(p, message)
        if (server.fire(e)) dispatch(p, e.message.removePrefix("/"))
    }

    private fun dispatch(sender: CommandSender, line: String) {
        val parts = line.split(" ")
        val command = server.command(parts[0].lowercase()) ?: return sender.sendMessage(Component.text("Unknown command: ${parts[0]}"))
        command.execute(sender, parts[0], parts.drop(1).toTypedArray())
    }

    /** Prints `[NAME tab] [completions]` for `COMMAND ARGS` (no argument completes the first one). */
    private fun tab(p: StandInPlayer, line: String) {
        val parts = line.removePrefix("/").split(" ")
        val args = parts.drop(1).ifEmpty { listOf("") }.toTypedArray()
        out.println("[${p.name} tab] ${server.command(parts[0].lowercase())?.complete(p, parts[0], args) ?: emptyList<String>()}")
    }

    private fun click(p: StandInPlayer, raw: Int, type: ClickType, button: Int) {
        val e = InventoryClickEvent(p.openInventory, raw, type, if (type == ClickType.NUMBER_KEY) button else -1)
        if (server.fire(e)) applyClick(p, e)
    }

    private fun drag(p: StandInPlayer, raws: List<Int>) {
        val view = p.openInventory
        if (view.cursor.isEmpty || raws.isEmpty()) throw Bad("nothing to drag")
        if (server.fire(InventoryDragEvent(view, view.cursor.clone(), raws.toSet()))) applyDrag(view, raws)
    }

    /** The view, the cursor, then each non-empty slot of the top (when a container is open), the inventory and the ender chest. */
    private fun inv(p: StandInPlayer) {
        val v = p.openInventory
        out.println("${p.name} view ${v.topInventory.type} \"${v.title}\" held ${p.inventory.heldItemSlot} world ${p.world.name}")
        out.println("cursor ${if (v.cursor.isEmpty) "empty" else describe(v.cursor)}")
        fun list(label: String, inv: Inventory) =
            (0 until inv.size).forEach { i -> inv.getItem(i)?.let { out.println("$label $i: ${describe(it)}") } }
        if (p.containerOpen) list("top", v.topInventory)
        list("inv", p.inventory)
        list("ender", p.enderChest)
    }

    private fun at(p: StandInPlayer, world: World = p.world, x: Double = p.x) = Location(world, x, 64.0, 0.0)

    private fun move(p: StandInPlayer) {
        if (!server.fire(PlayerMoveEvent(p, at(p), at(p, x = p.x + 1)))) return
        p.x += 1
        out.println("${p.name} moved")
    }

    private fun changeWorld(p: StandInPlayer, world: World) {
        if (world === p.world) return
        val from = p.world
        p.world = world
        out.println("${p.name} is in ${world.name}")
        server.fire(PlayerChangedWorldEvent(p, from))
    }

    /** PlayerPortalEvent between world and world_nether; not cancelled, the world changes. */
    private fun portal(p: StandInPlayer) {
        val e = PlayerPortalEvent(p, at(p), at(p, server.world(if (p.world.name == "world") "world_nether" else "world")))
        if (server.fire(e)) changeWorld(p, e.to.world!!)
    }

    private fun die(p: StandInPlayer) {
        p.isDead = true
        val cursor = p.openInventory.cursor.also { p.openInventory.cursor = ItemStack.empty() }
        val drops = ((0 until p.inventory.size).mapNotNull { p.inventory.getItem(it)?.clone() } + cursor).filterNot { it.isEmpty }.toMutableList()
        server.fire(PlayerDeathEvent(p, drops))
        if (p.containerOpen) p.close(Reason.DEATH)
        // The inventory is cleared whatever listeners did, whereas Bukkit keeps it when a listener
        // sets keepInventory on PlayerDeathEvent.
        p.inventory.clear()
        // The drops are only printed, not spawned as item entities as on a server, so lastDrop
        // does not change.
        out.println("${p.name} died, drops: ${drops.joinToString(", ", "[", "]", transform = ::describe)}")
        p.isDead = false
    }

    private fun quit(p: StandInPlayer) {
        if (p.containerOpen) p.close(Reason.DISCONNECT)
        server.fire(PlayerQuitEvent(p))
        p.isOnline = false
        out.println("${p.name} left")
    }

    private fun drop(p: StandInPlayer) {
        val slot = p.inventory.heldItemSlot
        val item = p.inventory.getItem(slot)?.clone() ?: throw Bad("${p.name} holds nothing")
        p.inventory.setItem(slot, null)
        if (!p.tryDrop(item)) p.inventory.setItem(slot, item)
    }

    private fun damage(p: StandInPlayer) {
        val item = p.lastDrop ?: throw Bad("${p.name} has dropped nothing")
        if (!server.fire(EntityDamageEvent(item))) return
        p.lastDrop = null
        out.println("item ${describe(item.itemStack)} destroyed")
    }

    private fun swap(p: StandInPlayer) {
        val inv = p.inventory
        val e = PlayerSwapHandItemsEvent(p, inv.itemInOffHand.clone(), inv.itemInMainHand.clone())
        if (!server.fire(e)) return
        inv.itemInMainHand = e.mainHandItem
        inv.itemInOffHand = e.offHandItem
        out.println("${p.name} swapped hands")
    }

    private fun dispense(type: Material) {
        val item = ItemStack(type)
        if (server.fire(BlockDispenseEvent(ServerBlock(Material.DISPENSER), item))) out.println("dispenser dispensed ${describe(item)}")
    }

    /** A right click on the armour stand; each event not cancelled leads to the next, then hand and stand swap items. */
    private fun entity(p: StandInPlayer) {
        val stand = server.armorStand
        if (!server.fire(PlayerInteractEntityEvent(p, stand)) || !server.fire(PlayerInteractAtEntityEvent(p, stand)) ||
            !server.fire(PlayerArmorStandManipulateEvent(p, stand))
        ) return
        val held = p.inventory.itemInMainHand
        p.inventory.itemInMainHand = stand.item
        stand.item = held
        out.println("armour stand holds ${if (held.isEmpty) "nothing" else describe(held)}")
    }

    /** The raw slot as four big-endian bytes on the QuickShulker open channel. */
    private fun packet(p: StandInPlayer, raw: Int) {
        val channel = "quickshulker:open_shulker_packet"
        if (!server.messenger.receive(p, channel, ByteBuffer.allocate(4).putInt(raw).array())) out.println("no listener on $channel")
    }
}

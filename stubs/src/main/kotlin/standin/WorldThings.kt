// Stand-in for the Paper server API: the worlds, blocks and non-player entities of the stand-in server.
package standin

import java.util.UUID
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.World
import org.bukkit.block.Block
import org.bukkit.entity.Entity
import org.bukkit.entity.Item
import org.bukkit.event.inventory.InventoryType
import org.bukkit.inventory.BlockInventoryHolder
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack

class ServerWorld(override val name: String) : World

class ServerBlock(override val type: Material) : Block

/** A chest block at [location] with its 27 slots. */
class ChestBlock(location: Location) : BlockInventoryHolder {
    override val inventory: Inventory = StandInInventory(InventoryType.CHEST, 27, this, location)
}

/** An item lying on the ground. */
class DroppedItem(override val itemStack: ItemStack, override val world: World) : Item {
    override val uniqueId: UUID = UUID.randomUUID()
}

/** An armour stand; [item] is what it holds. */
class ArmorStandEntity(override val world: World) : Entity {
    override val uniqueId: UUID = UUID.randomUUID()
    var item: ItemStack = ItemStack.empty()
}

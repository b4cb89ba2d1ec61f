// Stand-in for the Paper server API: the holder of a large chest's inventory.
package org.bukkit.block

import org.bukkit.inventory.Inventory
import org.bukkit.inventory.InventoryHolder

class DoubleChest(override val inventory: Inventory) : InventoryHolder

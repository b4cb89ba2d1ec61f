// Stand-in for the Paper server API: a shulker box state with its 27-slot inventory.
package org.bukkit.block

import org.bukkit.inventory.BlockInventoryHolder

interface ShulkerBox : BlockState, BlockInventoryHolder

// Stand-in for the Paper server API: a block in a world.
package org.bukkit.block

import org.bukkit.Material

interface Block {
    val type: Material
}

// Stand-in for the Paper server API: a snapshot of a block's state.
package org.bukkit.block

import org.bukkit.Material

interface BlockState {
    val type: Material
}

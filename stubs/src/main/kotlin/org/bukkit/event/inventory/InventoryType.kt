// Stand-in for the Paper server API: inventory kinds and slot kinds.
package org.bukkit.event.inventory

enum class InventoryType(val defaultSize: Int) {
    CHEST(27), DISPENSER(9), DROPPER(9), HOPPER(5), BARREL(27), SHULKER_BOX(27), ENDER_CHEST(27),
    PLAYER(41), CRAFTING(5), WORKBENCH(10), ANVIL(3), FURNACE(3), MERCHANT(3);

    enum class SlotType { CONTAINER, QUICKBAR, ARMOR, CRAFTING, RESULT, OUTSIDE }
}

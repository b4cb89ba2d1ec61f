// Stand-in for the Paper server API: the materials the plug-in and its console use.
package org.bukkit

/** An item or block type; [maxStackSize] is the vanilla stack limit. */
enum class Material(val maxStackSize: Int = 64, val isBlock: Boolean = true, val isInteractable: Boolean = false) {
    AIR, STONE, DIRT, COBBLESTONE, OAK_LOG,
    DIAMOND(isBlock = false), IRON_INGOT(isBlock = false), PAPER(isBlock = false), STICK(isBlock = false),
    TNT, ARMOR_STAND(16, false),
    CHEST(isInteractable = true), BARREL(isInteractable = true), DISPENSER(isInteractable = true),
    CRAFTING_TABLE(isInteractable = true), ENDER_CHEST(isInteractable = true), OAK_DOOR(isInteractable = true),
    BUNDLE(1, false),
    SHULKER_BOX(1, true, true), WHITE_SHULKER_BOX(1, true, true), ORANGE_SHULKER_BOX(1, true, true),
    MAGENTA_SHULKER_BOX(1, true, true), LIGHT_BLUE_SHULKER_BOX(1, true, true), YELLOW_SHULKER_BOX(1, true, true),
    LIME_SHULKER_BOX(1, true, true), PINK_SHULKER_BOX(1, true, true), GRAY_SHULKER_BOX(1, true, true),
    LIGHT_GRAY_SHULKER_BOX(1, true, true), CYAN_SHULKER_BOX(1, true, true), PURPLE_SHULKER_BOX(1, true, true),
    BLUE_SHULKER_BOX(1, true, true), BROWN_SHULKER_BOX(1, true, true), GREEN_SHULKER_BOX(1, true, true),
    RED_SHULKER_BOX(1, true, true), BLACK_SHULKER_BOX(1, true, true);

    val isAir: Boolean get() = this == AIR
}

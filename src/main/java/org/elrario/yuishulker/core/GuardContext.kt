package org.elrario.yuishulker.core

/**
 * What [ClickGuard] knows of the session: the anchor's player-inventory slot (null when the
 * anchor is not in the player inventory), its token and what the player may do.
 */
data class GuardContext(
    val anchorSlot: Int?,
    val token: String,
    val canModify: Boolean,
    val bypassBlacklist: Boolean,
    val blacklist: ItemBlacklist,
    val viewingOther: Boolean = false,
    val lockOnly: Boolean = false,
)

package org.elrario.yuishulker.core

/** The container side of a session, as [SessionLifecycle] drives it. */
interface SessionIo {
    /** Slots of the container that holds the anchor. */
    fun containerSize(): Int

    /** Facts of the item in [slot], null when empty. */
    fun factsAt(slot: Int): ItemFacts?

    /** Writes the view's contents into the shulker at [slot]; [final] ends the session. */
    fun writeContents(slot: Int, final: Boolean)

    /** Empties the view, so nothing in it can be taken twice. */
    fun discardGui()

    /** Closes the player's view. */
    fun closeGui()

    /** Tells the player that the session ended because its shulker was gone. */
    fun notifyInvalidated()
}

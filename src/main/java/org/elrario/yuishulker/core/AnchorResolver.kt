package org.elrario.yuishulker.core

/**
 * Pure resolver for the *anchor slot* convention.
 *
 * Each open records the player's hand slot (`anchorSlot`). Normally that slot still holds the
 * opening item; if it does not, the first other slot holding a valid item bound to the same token
 * is used instead.
 */
object AnchorResolver {

    /**
     * Returns the slot to treat as the anchor, or null if there is no valid shulker to anchor.
     * See [valid] for "valid".
     *
     * @param anchorSlot      the hand slot this open was bound to.
     * @param token           the session's identity token.
     * @param size            number of slots to scan in; anything outside [0, size) is ignored.
     * @param factsAt         facts of the item currently in a slot (null = empty).
     */
    fun resolve(
        anchorSlot: Int,
        token: String,
        size: Int,
        factsAt: (Int) -> ItemFacts?,
    ): Int? {
        // Prefer the bound slot; only when it no longer holds the item fall through to the scan.
        if (anchorSlot in 0 until size && valid(token, factsAt(anchorSlot))) return anchorSlot
        for (slot in 0 until size) {
            // The bound slot was already checked above, so it is skipped here. When there are
            // several candidates, the lowest-numbered matching slot wins.
            if (slot != anchorSlot && valid(token, factsAt(slot))) return slot
        }
        // Null when no slot in range holds exactly one shulker with this token, including when
        // size is 0 or less.
        return null
    }

    /** A slot holds a shulker bound to [token] and exactly one of it (never a placed stack). */
    private fun valid(token: String, item: ItemFacts?): Boolean =
        item != null && item.isShulker && item.amount == 1 && item.token == token
}

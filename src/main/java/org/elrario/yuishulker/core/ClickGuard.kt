package org.elrario.yuishulker.core

/**
 * Pure slot-anchor guard: decides whether a click or drag may proceed.
 *
 * Callers map each click / drag to a [ClickInput] and ask [evaluateClick] / [evaluateDrag].
 * Invariants are checked in a fixed order and the FIRST one that triggers decides.
 *
 *  1. Anchor protection — the anchor slot, its number-key, and the offhand slot (when it is the
 *     anchor) are untouchable, as is the bound shulker itself.
 *  2. Read-only — a session that cannot modify allows no change to the top inventory.
 *  3. No nested shulkers — no shulker may be brought into the top inventory.
 *  4. Blacklist — unless the context bypasses it.
 */
object ClickGuard {

    /**
     * Decides a top/bottom-inventory click. [input] must be read from the event **before** any
     * mutation. Container contents are also inspected (depth-capped).
     */
    fun evaluateClick(input: ClickInput, ctx: GuardContext): GuardVerdict {
        // Anchor protection runs before the read-only check, so touching a locked slot reports
        // SLOT_LOCKED even in a read-only session.
        if (touchesAnchor(input, ctx)) return GuardVerdict.deny(DenyReason.SLOT_LOCKED)
        if (!ctx.canModify && touchesTop(input)) return GuardVerdict.deny(DenyReason.READ_ONLY)

        // Incoming items are checked in list order, and the first nested-shulker or banned-item
        // denial decides.
        for (item in incomingItems(input)) {
            itemVerdict(item, ctx)?.let { return it }
        }
        return GuardVerdict.ALLOW
    }

    /**
     * Decides an inventory drag. [dragged] is the item being spread. The drag must not reach the
     * anchor bottom slot and must not spread the bound shulker; a drag confined to the player's own
     * bottom inventory is otherwise free.
     */
    fun evaluateDrag(
        topSlots: Set<Int>,
        bottomSlots: Set<Int>,
        dragged: ItemFacts?,
        ctx: GuardContext,
    ): GuardVerdict {
        val anchor = ctx.anchorSlot
        if (anchor != null && anchor in bottomSlots) return GuardVerdict.deny(DenyReason.SLOT_LOCKED)
        // This runs before the empty-top check, so the bound shulker cannot be spread even within
        // the bottom inventory.
        if (dragged?.token == ctx.token) return GuardVerdict.deny(DenyReason.SLOT_LOCKED)

        // A drag that stays in the bottom inventory skips the read-only and item checks.
        if (topSlots.isEmpty()) return GuardVerdict.ALLOW
        if (!ctx.canModify) return GuardVerdict.deny(DenyReason.READ_ONLY)
        return itemVerdict(dragged, ctx) ?: GuardVerdict.ALLOW
    }

    /** Max recursion into nested containers. */
    private const val MAX_CONTAINER_DEPTH = 8

    /** Nested-shulker + blacklist verdict for one item and everything inside it. */
    private fun itemVerdict(item: ItemFacts?, ctx: GuardContext, depth: Int = 0): GuardVerdict? {
        if (item == null) return null
        // A shulker is refused at any depth, before the blacklist is consulted and before its
        // contents are read.
        if (item.isShulker) return GuardVerdict.deny(DenyReason.NESTED_SHULKER)
        if (!ctx.bypassBlacklist && ctx.blacklist.isBanned(item)) return GuardVerdict.deny(DenyReason.BANNED_ITEM)
        // Items at depth 8 are still checked themselves; only their contents are not opened.
        if (depth >= MAX_CONTAINER_DEPTH) return null
        for (inner in item.contained) {
            itemVerdict(inner, ctx, depth + 1)?.let { return it }
        }
        return null
    }

    /** Whether the click reaches the anchor slot or moves the bound shulker. */
    private fun touchesAnchor(input: ClickInput, ctx: GuardContext): Boolean {
        val anchor = ctx.anchorSlot
        if (anchor != null) {
            if (input.area == ClickArea.BOTTOM && input.slot == anchor) return true
            if (input.kind == ClickKind.NUMBER_KEY && input.hotbarButton == anchor) return true
            // Slot 40 is the offhand in the player inventory numbering, so an offhand anchor is
            // also locked against F-swaps.
            if (input.kind == ClickKind.SWAP_OFFHAND && anchor == 40) return true
        }
        // Independent of the anchor slot: never let THIS shulker move, wherever it was.
        if (input.current?.token == ctx.token || input.cursor?.token == ctx.token) return true
        if (input.kind == ClickKind.NUMBER_KEY && input.hotbarItem?.token == ctx.token) return true
        if (input.kind == ClickKind.SWAP_OFFHAND && input.offhandItem?.token == ctx.token) return true
        // Double-clicking with a shulker on the cursor is refused as well.
        if (input.kind == ClickKind.DOUBLE_CLICK && input.cursor?.isShulker == true) return true
        return false
    }

    /** Does the click modify the top inventory at all? */
    private fun touchesTop(input: ClickInput): Boolean =
        input.area == ClickArea.TOP ||
            (input.area == ClickArea.BOTTOM && input.kind == ClickKind.SHIFT) ||
            input.kind == ClickKind.DOUBLE_CLICK

    /** Items the click would place into the top inventory. */
    private fun incomingItems(input: ClickInput): List<ItemFacts> = when (input.area) {
        ClickArea.TOP -> when (input.kind) {
            ClickKind.LEFT, ClickKind.RIGHT, ClickKind.CREATIVE -> listOfNotNull(input.cursor)
            ClickKind.NUMBER_KEY -> listOfNotNull(input.hotbarItem)
            ClickKind.SWAP_OFFHAND -> listOfNotNull(input.offhandItem)
            // These kinds bring no item into the top inventory, so only the anchor and read-only
            // checks apply to them.
            ClickKind.SHIFT, ClickKind.DROP, ClickKind.CONTROL_DROP,
            ClickKind.MIDDLE, ClickKind.DOUBLE_CLICK -> emptyList()
            // An unrecognised kind checks every item that could be placed: cursor, hotbar and
            // offhand.
            ClickKind.OTHER -> listOfNotNull(input.cursor, input.hotbarItem, input.offhandItem)
        }
        // Shift-clicking the bottom inventory moves an item up into the top.
        ClickArea.BOTTOM -> if (input.kind == ClickKind.SHIFT) listOfNotNull(input.current) else emptyList()
        ClickArea.OUTSIDE -> emptyList()
    }
}

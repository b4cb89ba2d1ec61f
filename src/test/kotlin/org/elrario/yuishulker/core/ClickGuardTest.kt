/*
 * Exercises ClickGuard.evaluateClick and evaluateDrag over clicks in the top view, the player
 * inventory and outside. It shows which item each click kind brings in and the order in which deny
 * reasons win. The default context locks slot 3, uses token T and blacklists paper.
 */
package org.elrario.yuishulker.core

import org.elrario.yuishulker.core.ClickArea.*
import org.elrario.yuishulker.core.ClickKind.*
import org.elrario.yuishulker.core.DenyReason.*
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/**
 * Shared ItemFacts builder for the core tests; the defaults make a single stone with no name,
 * token or contents.
 */
internal fun facts(
    mat: String = "STONE", shulker: Boolean = false, amount: Int = 1,
    token: String? = null, name: String? = null, inner: List<ItemFacts> = emptyList(),
) = ItemFacts(mat, amount, shulker, name, token, inner)

class ClickGuardTest {
    // box is an untokened shulker, bound carries the session token T, and paper is on the
    // blacklist.
    private val box = facts("SHULKER_BOX", true)
    private val bound = facts("SHULKER_BOX", true, token = "T")
    private val paper = facts("PAPER")

    private fun ctx(anchor: Int? = 3, modify: Boolean = true, bypass: Boolean = false) =
        GuardContext(anchor, "T", modify, bypass, ItemBlacklist(listOf(BlacklistEntry("PAPER", null))))

    private fun click(
        area: ClickArea, kind: ClickKind, slot: Int = 0, key: Int = -1, cursor: ItemFacts? = null,
        current: ItemFacts? = null, hotbar: ItemFacts? = null, off: ItemFacts? = null,
    ) = ClickInput(area, slot, kind, key, cursor, current, hotbar, off)

    private fun check(want: DenyReason?, input: ClickInput, c: GuardContext = ctx()) =
        assertEquals(want, ClickGuard.evaluateClick(input, c).reason)

    private fun bundle(vararg i: ItemFacts) = facts("BUNDLE", inner = i.toList())

    @Test
    fun anchorLock() {
        check(SLOT_LOCKED, click(BOTTOM, LEFT, slot = 3))
        // Number key 3 swaps with hotbar slot 3, which is the anchor.
        check(SLOT_LOCKED, click(TOP, NUMBER_KEY, key = 3))
        // With the anchor in slot 40, swapping with the offhand touches it.
        check(SLOT_LOCKED, click(TOP, SWAP_OFFHAND), ctx(40))
        // Without an anchor slot, an item carrying token T is locked wherever it sits: clicked
        // slot, cursor, hotbar or offhand.
        check(SLOT_LOCKED, click(TOP, LEFT, current = bound), ctx(null))
        check(SLOT_LOCKED, click(BOTTOM, LEFT, cursor = bound), ctx(null))
        check(SLOT_LOCKED, click(TOP, NUMBER_KEY, key = 5, hotbar = bound), ctx(null))
        check(SLOT_LOCKED, click(TOP, SWAP_OFFHAND, off = bound), ctx(null))
        // A double click with a shulker on the cursor is refused even in the bottom inventory. An
        // ordinary click placing the shulker in slot 4 passes.
        check(SLOT_LOCKED, click(BOTTOM, DOUBLE_CLICK, cursor = box))
        check(null, click(BOTTOM, LEFT, slot = 4, cursor = box))
    }

    @Test
    fun checkOrder() {
        // The lock wins over read-only, read-only over nesting, and nesting over the blacklist.
        check(SLOT_LOCKED, click(TOP, NUMBER_KEY, key = 3), ctx(modify = false))
        check(READ_ONLY, click(TOP, LEFT, cursor = box), ctx(modify = false))
        // The isShulker flag decides, not the material name.
        check(NESTED_SHULKER, click(TOP, LEFT, cursor = facts("PAPER", true)))
        // Paper comes first inside this bundle, and the verdict is BANNED_ITEM even though a box
        // follows.
        check(BANNED_ITEM, click(TOP, LEFT, cursor = bundle(paper, box)))
    }

    @Test
    fun readOnly() {
        val ro = ctx(modify = false)
        // Read-only refuses middle, shift and double clicks. A right click in the player's own
        // inventory still passes.
        check(READ_ONLY, click(TOP, MIDDLE), ro)
        check(READ_ONLY, click(BOTTOM, SHIFT), ro)
        check(READ_ONLY, click(BOTTOM, DOUBLE_CLICK), ro)
        check(null, click(BOTTOM, RIGHT), ro)
    }

    @Test
    fun incomingItemPerKind() {
        // The incoming item depends on the click kind. A plain click brings the cursor, a number
        // key brings the hotbar item, offhand swap and OTHER bring the offhand item, and a shift
        // click in the bottom brings the clicked item.
        check(NESTED_SHULKER, click(TOP, RIGHT, cursor = box))
        check(NESTED_SHULKER, click(TOP, NUMBER_KEY, key = 5, cursor = paper, hotbar = box))
        check(NESTED_SHULKER, click(TOP, SWAP_OFFHAND, cursor = paper, off = box))
        check(NESTED_SHULKER, click(TOP, OTHER, off = box))
        check(NESTED_SHULKER, click(BOTTOM, SHIFT, current = box))
        // Shift from the top and a click outside are not checked for nesting.
        check(null, click(TOP, SHIFT, cursor = box))
        check(null, click(OUTSIDE, LEFT, cursor = box))
    }

    @Test
    fun nestedAndBlacklist() {
        check(NESTED_SHULKER, click(TOP, LEFT, cursor = bundle(facts(), box)))
        check(BANNED_ITEM, click(TOP, LEFT, cursor = paper))
        // Bypass lifts the blacklist but not the nesting rule.
        check(null, click(TOP, LEFT, cursor = bundle(paper)), ctx(bypass = true))
        check(NESTED_SHULKER, click(TOP, LEFT, cursor = bundle(box)), ctx(bypass = true))
        var deep = box
        // After eight wraps the box is still found; the ninth wrap below puts it out of reach.
        repeat(8) { deep = bundle(deep) }
        check(NESTED_SHULKER, click(TOP, LEFT, cursor = deep))
        // contents below depth 8 are not opened
        check(null, click(TOP, LEFT, cursor = bundle(deep)))
    }

    @Test
    fun drags() {
        fun drag(top: Set<Int>, bottom: Set<Int>, item: ItemFacts?, c: GuardContext = ctx()) =
            ClickGuard.evaluateDrag(top, bottom, item, c).reason
        // Dragging onto bottom slot 3 hits the anchor, and a bound item is locked in any slot.
        assertEquals(SLOT_LOCKED, drag(setOf(), setOf(3), paper))
        assertEquals(SLOT_LOCKED, drag(setOf(), setOf(4), bound))
        // Read-only drags may land only in the bottom inventory, where even a shulker passes.
        // Touching a top slot is refused.
        assertEquals(null, drag(setOf(), setOf(4), box, ctx(modify = false)))
        assertEquals(READ_ONLY, drag(setOf(0), setOf(), paper, ctx(modify = false)))
        assertEquals(BANNED_ITEM, drag(setOf(0), setOf(), paper))
        assertEquals(null, drag(setOf(0), setOf(4), facts()))
    }
}

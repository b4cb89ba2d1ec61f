/*
 * Checks that an edit in an open shulker is in the item at once and written back on close, and
 * that the click guard cancels moving the open shulker, nesting a shulker, a blacklisted item and
 * any edit without yuishulker.modify.
 */
package org.elrario.yuishulker.session

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class GuardTest : StandIn() {
    @Test
    fun `an edit is in the item at once, and closing writes back and removes the token`() {
        openWithDiamonds().lacks("InventoryClickEvent cancelled")
        // While open, slot 0 already carries the token and the five diamonds moved in through the
        // GUI.
        run("inv Steve").has("top 0: DIAMOND x5", "inv 0: SHULKER_BOX x1 pdc{$TOKEN", "} [0: DIAMOND x5]")
        run("close Steve", "inv Steve").has("view CRAFTING", FULL)
    }

    @Test
    fun `the guard denies the locked slot, a nested shulker, a banned item and a read-only view`() {
        config("protection:\n  item-blacklist:\n    - material: TNT\n")
        // In the opened view, raw slots 54 to 56 are hotbar slots 0 to 2, holding the open
        // shulker, a red shulker and TNT.
        run("join Steve", "perm Steve yuishulker.bypass.cooldown true", "give Steve SHULKER_BOX 1 0", "give Steve RED_SHULKER_BOX 1 1", "give Steve TNT 1 2")
        val out = run("use Steve air", "click Steve 54 LEFT", "click Steve 54 NUMBER_KEY 3", "click Steve 55 LEFT", "click Steve 0 LEFT",
            "click Steve 55 LEFT", "click Steve 56 LEFT", "click Steve 0 LEFT", "click Steve 56 LEFT", "close Steve",
            "perm Steve yuishulker.modify false", "use Steve air", "click Steve 56 LEFT", "click Steve 0 LEFT", "close Steve", "inv Steve")
        out.has("打开中的潜影盒不能移动", "潜影盒里不能放入潜影盒", "这个物品不能放进潜影盒", "你只能查看这个潜影盒", "inv 0: SHULKER_BOX x1\n")
        // Five cancels: both clicks on the locked slot 54, the red shulker and the TNT dropped on
        // slot 0, and the TNT again when read-only; picking up and putting back are never
        // cancelled.
        assertEquals(5, Regex("InventoryClickEvent cancelled").findAll(out).count(), out)
    }
}

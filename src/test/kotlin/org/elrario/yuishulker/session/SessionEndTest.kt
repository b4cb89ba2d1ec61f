/*
 * Checks every way a session ends: quitting, changing world and moving (with
 * disable-moving-while-open) must write the contents back and clear the token, death must drop the
 * shulker with its contents and no token, and a shulker that left its slot must end the session
 * without copying the diamonds anywhere.
 */
package org.elrario.yuishulker.session

import org.junit.jupiter.api.Test

class SessionEndTest : StandIn() {
    @Test
    fun `quit, world change and moving end the session with write-back`() {
        config("protection:\n  disable-moving-while-open: true\n")
        openWithDiamonds()
        // Quit rejoins in the same step, so each pass reopens the shulker on a player who is
        // online.
        for (end in listOf("quit Steve\njoin Steve op", "world Steve world_nether", "move Steve")) {
            run("use Steve air", "inv Steve").has("view CHEST", TOKEN)
            run(*end.lines().toTypedArray(), "inv Steve").has("view CRAFTING", FULL)
        }
        run("use Steve air", "move Steve").has("你移动了")
    }

    @Test
    fun `death writes back into the dropped shulker without its token`() {
        openWithDiamonds()
        run("die Steve", "inv Steve").has("drops: [SHULKER_BOX x1 [0: DIAMOND x5]]", "view CRAFTING")
    }

    @Test
    fun `a session whose shulker is gone closes without duplicating the contents`() {
        openWithDiamonds()
        // Stone overwrites slot 0, so the next click finds the shulker gone, is cancelled and
        // counts one block.
        run("give Steve STONE 1 0", "click Steve 5 LEFT", "inv Steve", "yuishulker status")
            .has("潜影盒已不在原处", "event InventoryClickEvent cancelled", "view CRAFTING", "inv 0: STONE x1\n", "已拦截 1")
            .lacks("DIAMOND")
    }
}

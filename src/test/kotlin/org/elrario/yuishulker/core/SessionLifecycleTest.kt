/*
 * Drives SessionLifecycle through sync, validate and finish against a shared registry, a
 * RuntimeStats counter and a recording SessionIo, so every side effect shows up as a string in the
 * log. The first test follows one session from a live write to its final write-back and then
 * checks that any later call is skipped. The second test gives an empty container to three fresh
 * sessions and expects each call to fail closed, unregister its session and count one block.
 */
package org.elrario.yuishulker.core

import org.elrario.yuishulker.core.WritebackOutcome.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import java.util.UUID

class SessionLifecycleTest {
    private class H(override val session: ShulkerSession) : SessionHandle

    /**
     * Answers slot queries from a fixed map and logs each action, so the order of writes,
     * discards, closes and notices can be checked as one list.
     */
    private class Io(val slots: Map<Int, ItemFacts>) : SessionIo {
        val log = mutableListOf<String>()
        override fun containerSize() = 9
        override fun factsAt(slot: Int) = slots[slot]
        override fun writeContents(slot: Int, final: Boolean) { log += "write $slot $final" }
        override fun discardGui() { log += "discard" }
        override fun closeGui() { log += "close" }
        override fun notifyInvalidated() { log += "notify" }
    }

    private val reg = SessionRegistry<H>()
    private val stats = RuntimeStats()
    private val life = SessionLifecycle(reg, stats)

    /**
     * Each call registers a fresh session with two random UUIDs, token "T" and an anchor at player
     * inventory slot 0; the registry is shared, so its size counts every session not yet ended.
     */
    private fun open() = H(ShulkerSession(UUID.randomUUID(), UUID.randomUUID(), "T", Anchor.playerInventory(0), false))
        .also { reg.tryRegister(it) }

    @Test
    fun writeFollowsShulkerAndClosesOnce() {
        val h = open()
        val io = Io(mapOf(3 to facts(shulker = true, token = "T")))
        assertEquals(WRITTEN, life.sync(h, io))
        // The anchor started at slot 0; sync moved it to 3, the slot where the shulker holding
        // token T sits.
        assertEquals(3, h.session.anchor.slot)
        assertTrue(life.validate(h, io))
        assertEquals(WRITTEN, life.finish(h, io))
        assertEquals(SKIPPED, life.finish(h, io))
        assertEquals(SKIPPED, life.sync(h, io))
        // After finish the session has left the registry, so validate fails, and the log below
        // shows it adds no further entry.
        assertFalse(life.validate(h, io))
        // Sync wrote with final false and finish wrote with final true, then discarded the GUI;
        // the skipped calls leave no trace.
        assertEquals(listOf("write 3 false", "write 3 true", "discard"), io.log)
        assertEquals(0, reg.size)
    }

    @Test
    fun failCloseWhenShulkerGone() {
        val io = Io(emptyMap())
        assertFalse(life.validate(open(), io))
        assertEquals(listOf("discard", "close", "notify"), io.log)
        assertEquals(FAILED_CLOSED, life.sync(open(), io))
        io.log.clear()
        assertEquals(FAILED_CLOSED, life.finish(open(), io))
        // Finish logs no close, unlike the failed validate above, and writes nothing back.
        assertEquals(listOf("discard", "notify"), io.log)
        assertEquals(0, reg.size)
        // Three failed sessions, one per call, each counted once as blocked.
        assertEquals(3, stats.blocked.get())
    }
}

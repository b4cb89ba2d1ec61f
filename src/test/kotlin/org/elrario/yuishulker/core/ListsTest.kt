/*
 * Checks parsing and matching of CommandWhitelist, BlacklistEntry and WorldBlacklist, and the
 * cooldown seconds format.
 */
package org.elrario.yuishulker.core

import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class ListsTest {
    @Test
    fun commandWhitelist() {
        // Labels are lowercased and lose the slash and any arguments, and a blank entry is
        // dropped. Matching ignores leading space, case, arguments and a namespace prefix, and
        // checks only the first word.
        val w = CommandWhitelist(listOf("/OpenINV extra", " / ", "tell"))
        assertEquals(setOf("openinv", "tell"), w.labels)
        assertTrue(w.allows(" /OPENINV Steve"))
        assertTrue(w.allows("essentials:tell x"))
        assertFalse(w.allows("/op tell"))
        assertFalse(w.allows("/"))
    }

    @Test
    fun blacklistEntry() {
        val e = BlacklistEntry("minecraft:diamond_sword", " &cBad §lBlade ")
        // Formatting codes in either name and differences of case do not stop a substring match,
        // and the material namespace and case are ignored.
        assertTrue(e.matches(facts("DIAMOND_SWORD", name = "My BAD§x§f§f§0§0§0§0 <#00ff00>BL&#123456ADE")))
        assertFalse(e.matches(facts("STONE", name = "Bad Blade")))
        assertFalse(e.matches(facts("DIAMOND_SWORD")))
        assertFalse(e.matches(facts("DIAMOND_SWORD", name = "Bad Sword")))
        assertTrue(BlacklistEntry(" Paper", null).matches(facts("PAPER")))
        assertTrue(BlacklistEntry("MINECRAFT:PAPER", null).matches(facts("PAPER")))
        // An entry that strips down to nothing matches nothing.
        assertFalse(BlacklistEntry("minecraft:", "&c ").matches(facts("PAPER", name = "x")))
    }

    @Test
    fun worldBlacklist() {
        // Entries are trimmed and compared without case, and the blank entry does not block an
        // empty name.
        val w = WorldBlacklist(listOf(" Nether ", ""))
        assertTrue(w.isBlocked("NETHER"))
        assertFalse(w.isBlocked(""))
        assertFalse(w.isBlocked("world"))
    }

    @Test
    fun formatSeconds() {
        // A remainder under a tenth still shows 0.1, while 1240 ms shows 1.2, not 1.3.
        assertEquals("0.1", CooldownTracker.formatSeconds(40))
        assertEquals("1.2", CooldownTracker.formatSeconds(1240))
    }
}

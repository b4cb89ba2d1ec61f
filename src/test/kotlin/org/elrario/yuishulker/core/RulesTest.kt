/*
 * Checks the OpenRules denial order, AnchorResolver's slot search, and SessionToken parsing and
 * classification.
 */
package org.elrario.yuishulker.core

import org.elrario.yuishulker.core.OpenDenial.*
import org.elrario.yuishulker.core.TokenState.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import java.util.UUID

class RulesTest {
    @Test
    fun openFirstDenialWins() {
        // Starts from a request that fails every check and clears one cause at a time: open
        // session, blocked world, non-shulker, a stack of 2, a 5 ms cooldown and an active token.
        // A STALE token then passes.
        var r = OpenRequest(facts(shulker = true, amount = 2), true, true, 5, ACTIVE)
        assertEquals(ALREADY_OPEN, OpenRules.check(r))
        r = r.copy(hasOpenSession = false)
        assertEquals(BLACKLISTED_WORLD, OpenRules.check(r))
        r = r.copy(worldBlocked = false)
        assertEquals(NOT_SHULKER, OpenRules.check(r.copy(item = null)))
        assertEquals(NOT_SHULKER, OpenRules.check(r.copy(item = facts())))
        assertEquals(STACKED, OpenRules.check(r))
        r = r.copy(item = facts(shulker = true))
        assertEquals(COOLDOWN, OpenRules.check(r))
        r = r.copy(cooldownRemainingMs = 0)
        assertEquals(ACTIVE_TOKEN, OpenRules.check(r))
        assertNull(OpenRules.check(r.copy(tokenState = STALE)))
    }

    @Test
    fun anchorResolve() {
        val ok = facts(shulker = true, token = "T")
        fun at(vararg s: Pair<Int, ItemFacts>) = mapOf(*s)::get
        // Hint slot 2 holds the tokened shulker, so it wins over slot 0.
        assertEquals(2, AnchorResolver.resolve(2, "T", 9, at(0 to ok, 2 to ok)))
        // Slot 2 is empty here, and slots 1, 3 and 4 fail on amount, token and shulker flag, so
        // the first valid slot, 5, is chosen.
        val moved = at(1 to ok.copy(amount = 2), 3 to ok.copy(token = "X"), 4 to facts(token = "T"), 5 to ok, 6 to ok)
        assertEquals(5, AnchorResolver.resolve(2, "T", 9, moved))
        // With size 5, only slots below 5 are searched, and none of them fits.
        assertNull(AnchorResolver.resolve(5, "T", 5, moved))
    }

    @Test
    fun tokens() {
        val id = UUID.randomUUID()
        // Parsing splits at the last colon, so a boot id may itself contain colons.
        assertEquals(SessionToken("a:b", id), SessionToken.parse("a:b:$id"))
        for (bad in listOf(" ", ":$id", "boot:nope")) assertNull(SessionToken.parse(bad), bad)
        val live = { u: UUID -> u == id }
        assertEquals(NONE, TokenClassifier.classify(null, "b", live))
        // Unparseable text and an older boot give STALE; this boot's token is ACTIVE only when its
        // id is live.
        assertEquals(STALE, TokenClassifier.classify("junk", "b", live))
        assertEquals(STALE, TokenClassifier.classify("old:$id", "b", live))
        assertEquals(ACTIVE, TokenClassifier.classify("b:$id", "b", live))
        assertEquals(STALE, TokenClassifier.classify("b:${UUID.randomUUID()}", "b", live))
    }
}

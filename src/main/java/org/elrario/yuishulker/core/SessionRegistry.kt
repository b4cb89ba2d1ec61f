package org.elrario.yuishulker.core

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Rejestr żywych sesji: jedna sesja na gracza (putIfAbsent) oraz zbiór żywych
 * sessionId dla TokenClassifiera.
 */
class SessionRegistry<H : SessionHandle> {
    private val byPlayer = ConcurrentHashMap<UUID, H>()
    private val liveSessions: ConcurrentHashMap.KeySetView<UUID, Boolean> = ConcurrentHashMap.newKeySet()

    val size: Int get() = byPlayer.size

    /** false = gracz ma już sesję. */
    fun tryRegister(handle: H): Boolean {
        // putIfAbsent makes registration atomic: of two racing registrations for one player, only
        // one wins.
        if (byPlayer.putIfAbsent(handle.session.playerId, handle) != null) return false
        // Added only after the player key is won, so a rejected handle never marks its sessionId
        // live.
        liveSessions.add(handle.session.sessionId)
        return true
    }

    operator fun get(playerId: UUID): H? = byPlayer[playerId]

    fun has(playerId: UUID): Boolean = byPlayer.containsKey(playerId)

    fun isLive(sessionId: UUID): Boolean = sessionId in liveSessions

    /** Identity-checked: nie usunie innej sesji tego gracza. */
    fun remove(handle: H): Boolean {
        val removed = byPlayer.remove(handle.session.playerId, handle)
        if (removed) liveSessions.remove(handle.session.sessionId)
        return removed
    }

    /**
     * A copy, so callers can iterate while sessions are removed.
     */
    fun snapshot(): List<H> = byPlayer.values.toList()
}

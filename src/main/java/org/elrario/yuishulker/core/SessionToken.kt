package org.elrario.yuishulker.core

import java.util.UUID

/**
 * Token sesji: `{bootId}:{sessionId}`. Stan żywości siedzi w rejestrze, nie w tokenie.
 */
data class SessionToken(val bootId: String, val sessionId: UUID) {

    fun encode(): String = "$bootId:$sessionId"

    override fun toString(): String = encode()

    companion object {
        /** null dla wadliwego/pustego — wywołujący traktuje jak nieistniejący token. */
        fun parse(raw: String?): SessionToken? {
            if (raw.isNullOrBlank()) return null
            // lastIndexOf lets a bootId containing ':' still parse, since the UUID part has no
            // ':'.
            val idx = raw.lastIndexOf(':')
            // Rejects an empty bootId (":uuid") and an empty sessionId ("boot:").
            if (idx <= 0 || idx == raw.length - 1) return null
            val sessionId = runCatching { UUID.fromString(raw.substring(idx + 1)) }.getOrNull() ?: return null
            return SessionToken(raw.substring(0, idx), sessionId)
        }

        /** Pierwsze 16 znaków hex losowego UUID. */
        fun newBootId(): String = UUID.randomUUID().toString().replace("-", "").take(16)
    }
}

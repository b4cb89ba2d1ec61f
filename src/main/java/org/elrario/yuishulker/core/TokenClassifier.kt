package org.elrario.yuishulker.core

import java.util.UUID

/**
 * NONE bez tokena; ACTIVE, gdy token z bieżącego bootu wskazuje żywą sesję;
 * w pozostałych przypadkach STALE.
 */
object TokenClassifier {
    fun classify(raw: String?, currentBootId: String, isLiveSession: (UUID) -> Boolean): TokenState {
        if (raw == null) return TokenState.NONE
        // A malformed token that is present counts as STALE, not NONE.
        val token = SessionToken.parse(raw) ?: return TokenState.STALE
        // A token from another boot is stale whatever the registry says.
        if (token.bootId != currentBootId) return TokenState.STALE
        return if (isLiveSession(token.sessionId)) TokenState.ACTIVE else TokenState.STALE
    }
}

package org.elrario.yuishulker.core

/** Whether an item carries a session token, and whether that session is live. */
enum class TokenState { NONE, ACTIVE, STALE }

/** Why [OpenRules] refused an open. */
enum class OpenDenial { ALREADY_OPEN, BLACKLISTED_WORLD, NOT_SHULKER, STACKED, COOLDOWN, ACTIVE_TOKEN }

/** Everything [OpenRules] needs to decide one open. */
data class OpenRequest(
    val item: ItemFacts?,
    val hasOpenSession: Boolean,
    val worldBlocked: Boolean,
    val cooldownRemainingMs: Long,
    val tokenState: TokenState,
)

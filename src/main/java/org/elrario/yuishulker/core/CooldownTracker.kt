package org.elrario.yuishulker.core

import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Per-player re-open cooldown, keyed by player id. Times are in milliseconds.
 */
class CooldownTracker {

    /**
     * mark overwrites the previous timestamp, and entries stay until clear or clearAll.
     */
    private val lastOpen = ConcurrentHashMap<UUID, Long>()

    /** Number of players carrying a cooldown timestamp. */
    val size: Int get() = lastOpen.size

    /** Milliseconds left before [playerId] may open again; 0 when ready ([cooldownMs] <= 0 disables). */
    fun remainingMs(playerId: UUID, nowMs: Long, cooldownMs: Long): Long {
        if (cooldownMs <= 0L) return 0L
        val last = lastOpen[playerId] ?: return 0L
        // Example: last 1000, cooldown 3000, now 2500 gives 1500 ms left. Once the window has
        // passed, the result clamps to 0.
        return (last + cooldownMs - nowMs).coerceAtLeast(0L)
    }

    /** Starts the cooldown window for [playerId] at [nowMs]. */
    fun mark(playerId: UUID, nowMs: Long) {
        lastOpen[playerId] = nowMs
    }

    /** Forgets one player's timestamp. */
    fun clear(playerId: UUID) {
        lastOpen.remove(playerId)
    }

    /** Drops every timestamp. */
    fun clearAll() = lastOpen.clear()

    companion object {
        /** Formats milliseconds as seconds with one decimal (at least 0.1), e.g. 1000 -> "1.0". */
        fun formatSeconds(remainingMs: Long): String {
            // Values below 100 ms are raised to 100, so 0 and 40 both print "0.1" and 1240 prints
            // "1.2". Locale.ROOT keeps the decimal point a dot.
            val seconds = remainingMs.coerceAtLeast(100L) / 1000.0
            return String.format(Locale.ROOT, "%.1f", seconds)
        }
    }
}

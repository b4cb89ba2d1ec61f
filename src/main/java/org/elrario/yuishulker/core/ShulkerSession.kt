package org.elrario.yuishulker.core

import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Żywa sesja otwarcia: kto (playerId) + skąd (źródło + anchor).
 */
class ShulkerSession(
    val playerId: UUID,
    val sessionId: UUID,
    val token: String,
    anchor: Anchor,
    val readOnly: Boolean,
    val source: OpenSource = OpenSource.HAND,
) {
    /** Podmieniany przez lifecycle, gdy shulker zmieni slot. */
    @Volatile
    var anchor: Anchor = anchor
        /**
         * Only code in this module can move the anchor.
         */
        internal set

    private val closed = AtomicBoolean(false)
    /**
     * Allows at most one pending write per session until consumeWrite.
     */
    private val writePending = AtomicBoolean(false)

    val isClosed: Boolean get() = closed.get()

    /** true tylko dla pierwszego wywołania. */
    fun tryClose(): Boolean = closed.compareAndSet(false, true)

    /** Rezerwuje zapis; false, gdy sesja zamknięta albo zapis już oczekuje. */
    fun requestWrite(): Boolean = !isClosed && writePending.compareAndSet(false, true)

    /** Zdejmuje rezerwację zapisu. */
    fun consumeWrite() {
        // Clears the reservation even after close; requestWrite still refuses closed sessions.
        writePending.set(false)
    }
}

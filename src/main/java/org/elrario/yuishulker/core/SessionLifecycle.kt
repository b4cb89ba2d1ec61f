package org.elrario.yuishulker.core

/**
 * Lifecycle sesji z fail-close: write-back następuje tylko, gdy anchor nadal wskazuje
 * shulkera; w przeciwnym razie sesja jest zamykana i unieważniana.
 *
 * tryClose jest PIERWSZE, potem cleanup — drugi równoczesny close dostaje tryClose=false
 * i nie ruszy stanu.
 */
class SessionLifecycle<H : SessionHandle>(
    private val registry: SessionRegistry<H>,
    private val stats: RuntimeStats,
) {
    /** True = sesja żywa; false = sesja zamknięta albo właśnie unieważniona. */
    fun validate(handle: H, io: SessionIo): Boolean {
        val session = handle.session
        // A closed session is reported dead without touching the container.
        if (session.isClosed) return false
        if (locate(session, io) != null) return true
        // The shulker is gone from its slot, so the session is closed and invalidated instead of
        // staying open.
        failClose(handle, io)
        return false
    }

    fun sync(handle: H, io: SessionIo): WritebackOutcome {
        val session = handle.session
        if (session.isClosed) return WritebackOutcome.SKIPPED
        val slot = locate(session, io)
        return if (slot != null) {
            // A mid-session write keeps the session open; only finish passes true.
            io.writeContents(slot, false)
            WritebackOutcome.WRITTEN
        } else {
            // Returns SKIPPED if another caller already closed the session.
            failClose(handle, io)
        }
    }

    fun finish(handle: H, io: SessionIo): WritebackOutcome {
        val session = handle.session
        // tryClose PRZED writem+cleanupem: drugi konkurencyjny finish dostaje false.
        if (!session.tryClose()) return WritebackOutcome.SKIPPED
        val wrote = try {
            val slot = locate(session, io)
            if (slot != null) {
                io.writeContents(slot, true)
                WritebackOutcome.WRITTEN
            } else {
                // Shulkera nie ma na miejscu — metryka, ale sesja i tak zamknięta.
                stats.blocked.incrementAndGet()
                WritebackOutcome.FAILED_CLOSED
            }
        } finally {
            // Zawsze: porzucenie GUI i zwolnienie rejestracji.
            io.discardGui()
            registry.remove(handle)
        }
        // Runs after cleanup and outside the finally, so it is skipped if the write-back threw.
        if (wrote == WritebackOutcome.FAILED_CLOSED) io.notifyInvalidated()
        return wrote
    }

    private fun failClose(handle: H, io: SessionIo): WritebackOutcome {
        // Bez tryClose cleanup-state drugiego concurrent failera nie może dotknąć.
        if (!handle.session.tryClose()) return WritebackOutcome.SKIPPED
        try {
            io.discardGui()
            stats.blocked.incrementAndGet()
        } finally {
            registry.remove(handle)
        }
        // The GUI is closed and the player notified only after the registry entry is gone.
        io.closeGui()
        io.notifyInvalidated()
        return WritebackOutcome.FAILED_CLOSED
    }

    /** Szuka slotu shulkera przez AnchorResolver; gdy się przesunął, podmienia anchor. */
    private fun locate(session: ShulkerSession, io: SessionIo): Int? {
        val anchor = session.anchor
        // The token and current container size let the resolver find a shulker that moved.
        val slot = AnchorResolver.resolve(anchor.slot, session.token, io.containerSize(), io::factsAt)
        if (slot == null) return null
        // The anchor follows the shulker, so later lookups start from its new slot.
        if (slot != anchor.slot) session.anchor = anchor.copy(slot = slot)
        return slot
    }
}

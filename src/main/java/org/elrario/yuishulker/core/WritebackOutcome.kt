package org.elrario.yuishulker.core

/** What a write-back did: wrote the item, did nothing, or closed a session whose shulker was gone. */
enum class WritebackOutcome { WRITTEN, SKIPPED, FAILED_CLOSED }

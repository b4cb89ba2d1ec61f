/*
 * Atomic counters; SessionLifecycle increments blocked whenever a session fails closed.
 */
package org.elrario.yuishulker.core

import java.util.concurrent.atomic.AtomicLong

class RuntimeStats {
    val opens = AtomicLong()
    val blocked = AtomicLong()
}

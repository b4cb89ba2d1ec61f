/*
 * Exposes a ShulkerSession, from which SessionRegistry takes its playerId and sessionId keys.
 */
package org.elrario.yuishulker.core

interface SessionHandle {
    val session: ShulkerSession
}

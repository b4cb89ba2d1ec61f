/*
 * Encodes a guard outcome as an optional DenyReason, with one shared ALLOW instance and a deny
 * factory.
 */
package org.elrario.yuishulker.core

/** Why the guard refused a click or drag. */
enum class DenyReason { SLOT_LOCKED, READ_ONLY, NESTED_SHULKER, BANNED_ITEM }

/** The guard's answer: a null [reason] allows. */
data class GuardVerdict(val reason: DenyReason?) {
    companion object {
        val ALLOW = GuardVerdict(null)

        fun deny(reason: DenyReason) = GuardVerdict(reason)
    }
}

/*
 * Checks an open request against conditions in a fixed order and returns the first denial, or null
 * to allow it.
 */
package org.elrario.yuishulker.core

object OpenRules {
    /**
     * Decyzja o otwarciu. Zwraca pierwszą odmowę albo `null` = można otworzyć.
     */
    fun check(request: OpenRequest): OpenDenial? {
        val item = request.item
        return when {
            request.hasOpenSession -> OpenDenial.ALREADY_OPEN
            request.worldBlocked -> OpenDenial.BLACKLISTED_WORLD
            item == null || !item.isShulker -> OpenDenial.NOT_SHULKER
            // The previous branch rules out null, so amount is read directly; an amount of 2 gives
            // STACKED.
            item.amount != 1 -> OpenDenial.STACKED
            request.cooldownRemainingMs > 0 -> OpenDenial.COOLDOWN
            request.tokenState == TokenState.ACTIVE -> OpenDenial.ACTIVE_TOKEN
            else -> null
        }
    }
}

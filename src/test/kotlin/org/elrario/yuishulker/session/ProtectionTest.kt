/*
 * Checks the protection flags at their defaults and after a reload with each flipped, then the
 * guards on an open shulker: dropping, swapping and placing it are cancelled, and commands are
 * held back unless whitelisted or the player holds the bypass permission.
 */
package org.elrario.yuishulker.session

import org.junit.jupiter.api.Test

class ProtectionTest : StandIn() {
    @Test
    fun `the flags guard dispensing, dropped shulkers and placing`() {
        run("join Steve", "give Steve SHULKER_BOX 1 0", "give Steve SHULKER_BOX 1 1")
        // By default a shulker can't be dispensed and a dropped one takes no damage, while placing
        // is allowed; dispensing other items is untouched.
        run("dispense SHULKER_BOX", "dispense DIAMOND", "drop Steve", "damage Steve", "hold Steve 1", "place Steve")
            .has("event BlockDispenseEvent cancelled", "dispensed DIAMOND", "event EntityDamageEvent cancelled", "placed SHULKER_BOX")
        config("protection:\n  disable-shulker-placing: true\n  disable-shulker-dispensing: false\n  undestroyable-shulkers: false\n")
        // With the flags flipped, placing is refused, dispensing goes through and a dropped
        // shulker is destroyed by damage.
        run("yuishulker reload", "give Steve SHULKER_BOX 1 0", "hold Steve 0", "place Steve", "dispense SHULKER_BOX", "drop Steve", "damage Steve")
            .has("本服务器禁止放置潜影盒", "event BlockPlaceEvent cancelled", "dispensed SHULKER_BOX", "SHULKER_BOX x1 destroyed")
    }

    @Test
    fun `an open shulker cannot be dropped, swapped or placed, and commands wait unless whitelisted`() {
        config("enabled: true\n")
        run("join Steve", "give Steve SHULKER_BOX 1 0", "use Steve air")
        run("drop Steve", "swap Steve", "place Steve", "inv Steve").has(
            "PlayerDropItemEvent cancelled", "PlayerSwapHandItemsEvent cancelled", "BlockPlaceEvent cancelled", "inv 0: SHULKER_BOX x1 pdc{$TOKEN",
        ).lacks("禁止放置")
        run("chat Steve /spawn").has("打开潜影盒时不能执行命令", "PlayerCommandPreprocessEvent cancelled")
        // Both commands reach the server, which answers Unknown command, so they pass the guard
        // even in namespaced form.
        run("chat Steve /msg Alex hi", "chat Steve /minecraft:tell Alex hi").has("Unknown command: msg", "Unknown command: minecraft:tell")
        run("perm Steve yuishulker.bypass.commands true", "chat Steve /spawn").has("Unknown command: spawn")
    }
}

// Stand-in for the Paper server API: entity events.
package org.bukkit.event.entity

import org.bukkit.entity.Entity
import org.bukkit.entity.Player
import org.bukkit.event.Cancellable
import org.bukkit.event.Event
import org.bukkit.inventory.ItemStack

/** [entity] takes damage; not cancelled, a dropped item is destroyed. */
class EntityDamageEvent(val entity: Entity) : Event(), Cancellable {
    override var isCancelled = false
}

/** An entity other than a player goes through a portal. */
class EntityPortalEvent(val entity: Entity) : Event(), Cancellable {
    override var isCancelled = false
}

/** [player] died; [drops] are what falls to the ground. */
class PlayerDeathEvent(val player: Player, val drops: MutableList<ItemStack>) : Event()

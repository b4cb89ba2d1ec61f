// Stand-in for the Paper server API: a position in a world.
package org.bukkit

/**
 * Immutable and without yaw or pitch, unlike Bukkit's Location.
 */
data class Location(val world: World?, val x: Double, val y: Double, val z: Double)

// Stand-in for the Paper server API: equipment slots.
package org.bukkit.inventory

enum class EquipmentSlot { HAND, OFF_HAND, FEET, LEGS, CHEST, HEAD }

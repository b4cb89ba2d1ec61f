// Stand-in for the Paper server API: game modes.
package org.bukkit

enum class GameMode { SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR }

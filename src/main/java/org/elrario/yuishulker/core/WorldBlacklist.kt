package org.elrario.yuishulker.core

/**
 * Nazwy światów blokujące otwarcie; listę normalizuje konstruktor
 * (trim + lowercase), match niezależny od wielkości liter.
 */
class WorldBlacklist(worlds: Collection<String>) {
    val worlds: Set<String> = worlds.map { it.trim().lowercase() }.filter { it.isNotEmpty() }.toSet()
    /**
     * Only the query is lowercased, not trimmed, so " nether" does not match.
     */
    fun isBlocked(world: String): Boolean = world.lowercase() in worlds
}

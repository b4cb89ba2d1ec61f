package org.elrario.yuishulker.core

/**
 * Płaska czarna lista przedmiotów blokująca otwarcie. Puste wpisy w konstruktorze są
 * odfiltrowywane.
 */
class ItemBlacklist(entries: Collection<BlacklistEntry>) {
    /**
     * Filtered once here, so isBanned only ever checks non-empty entries.
     */
    val entries: List<BlacklistEntry> = entries.filterNot { it.isEmpty }

    /**
     * A null item is never banned, and with no entries nothing is.
     */
    fun isBanned(item: ItemFacts?): Boolean = item != null && entries.any { it.matches(item) }

    companion object {
        val EMPTY = ItemBlacklist(emptyList())

        /** Usuwa kody kolorów (prefiks §/& i `<#RRGGBB>`), żeby match był na widocznym tekście. */
        fun stripColors(text: String): String = text.replace(COLOR_CODES, "")

        // Kształty kodów: §/&x§R§R… ((?i) obsługuje też &X/§X), §#RRGGBB, <#RRGGBB>
        // oraz §/& <znak>.
        private val COLOR_CODES = Regex("(?i)[§&]x(?:[§&][0-9a-f]){6}|[§&]#[0-9a-f]{6}|<#[0-9a-f]{6}>|[§&][0-9a-fk-or]")
    }
}

/*
 * Builds item documents through NbtCodec with one component of custom data, then checks that
 * LegacyTagCleaner finds and removes configured keys, both at the top of custom data and inside
 * PublicBukkitValues, and returns null when nothing matched.
 */
package org.elrario.yuishulker.legacy

import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class LegacyTagCleanerTest {
    /**
     * Keys are padded, in other case than the data and one is blank; the tests expect matching to
     * ignore case and spaces, a blank-only list to leave the cleaner inactive, and both
     * minecraft:custom_data and bare custom_data to count.
     */
    private val cleaner = LegacyTagCleaner(listOf(" oldkey ", "PLUGIN:OLD", " "))
    private val one = NbtByte(1)

    private fun item(key: String, data: NbtCompound) =
        NbtCodec.write(NbtDocument("", c("id" to NbtString("box"), "components" to c(key to data)), false))

    private fun components(bytes: ByteArray) = (NbtCodec.read(bytes).root as NbtCompound).entries["components"]

    @Test
    fun stripsTopLevelAndPdc() {
        val top = item("minecraft:custom_data", c("OldKey" to one, "keep" to one))
        assertTrue(cleaner.hasLegacyTags(top))
        val out = cleaner.strip(top)!!
        assertEquals(listOf("keep"), ((components(out) as NbtCompound).entries["minecraft:custom_data"] as NbtCompound).entries.keys.toList())
        assertFalse(cleaner.hasLegacyTags(out))

        val pdc = item("custom_data", c("PublicBukkitValues" to c("Plugin:Old" to one)))
        assertTrue(cleaner.hasLegacyTags(pdc))
        // emptied compounds are dropped up to components itself
        assertNull(components(cleaner.strip(pdc)!!))
    }

    @Test
    fun nullWhenNothingMatched() {
        val keep = item("custom_data", c("keep" to one, "PublicBukkitValues" to c("other" to one)))
        assertNull(cleaner.strip(keep))
        assertFalse(cleaner.hasLegacyTags(keep))
        assertFalse(LegacyTagCleaner(listOf(" ")).isActive)
    }
}

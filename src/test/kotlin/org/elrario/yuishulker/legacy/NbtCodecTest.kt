/*
 * Checks that NbtCodec round trips every tag type and rejects malformed input with a telling
 * error. The round trip writes one compound, with arrays thousands of elements long, both plain
 * and gzip, reads it back and requires a rewrite of the read document to give identical bytes. The
 * rejection test hand-writes broken streams with DataOutputStream and expects an IOException whose
 * class name or message holds the case's key.
 */
package org.elrario.yuishulker.legacy

import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.IOException

/**
 * Builds a compound in the order given; being internal, it also serves LegacyTagCleanerTest in the
 * same package.
 */
internal fun c(vararg e: Pair<String, NbtTag>) = NbtCompound(linkedMapOf(*e))

class NbtCodecTest {
    @Test
    fun roundTripPlainAndGzip() {
        val root = c(
            "b" to NbtByte(-1), "s" to NbtShort(2), "i" to NbtInt(3), "l" to NbtLong(4), "f" to NbtFloat(5f),
            "d" to NbtDouble(6.5), "ba" to NbtByteArray(ByteArray(9000) { it.toByte() }), "str" to NbtString("hé"),
            "e" to NbtList(0, mutableListOf()), "li" to NbtList(10, mutableListOf(c("x" to NbtInt(7)))),
            "ia" to NbtIntArray(IntArray(20000) { it }), "la" to NbtLongArray(LongArray(9000) { it * 3L }),
        )
        for (gz in listOf(false, true)) {
            val bytes = NbtCodec.write(NbtDocument("r", root, gz))
            // Gzip output starts with the gzip magic byte 0x1F; plain output begins with the
            // root's tag type byte instead.
            assertEquals(gz, bytes[0] == 0x1F.toByte())
            val doc = NbtCodec.read(bytes)
            assertEquals(gz, doc.compressed)
            assertArrayEquals(bytes, NbtCodec.write(doc))
            val e = (doc.root as NbtCompound).entries
            assertEquals("r hé 6.5", "${doc.rootName} ${(e["str"] as NbtString).value} ${(e["d"] as NbtDouble).value}")
            // Last values traced: the int array holds its index, so 19999; the long array holds
            // index times 3, so 8999 × 3 = 26997; byte 8999 truncates to 8999 − 35 × 256 = 39.
            assertEquals(19999, (e["ia"] as NbtIntArray).value.last())
            assertEquals(26997L, (e["la"] as NbtLongArray).value.last())
            assertEquals(39.toByte(), (e["ba"] as NbtByteArray).value[8999])
            assertEquals(7, (((e["li"] as NbtList).items[0] as NbtCompound).entries["x"] as NbtInt).value)
        }
    }

    // DataOutputStream writes big-endian numbers and writeUTF's two-byte length prefix, the layout
    // NBT uses for names.
    private fun bytes(w: DataOutputStream.() -> Unit) =
        ByteArrayOutputStream().also { DataOutputStream(it).use(w) }.toByteArray()

    @Test
    fun eachRejection() {
        // Tag id 7 is a byte array and 9 a list. Invalid declares 16,777,217 (2^24 + 1) bytes, EOF
        // declares 100,000 but supplies 10, empty is a list of TAG_End with one element, deep
        // nests 600 one-element lists, and Trailing appends a zero byte to a valid document.
        val cases = mapOf(
            "TAG_End" to bytes { writeByte(0); writeUTF("") },
            "Unknown" to bytes { writeByte(13); writeUTF("") },
            "Invalid" to bytes { writeByte(7); writeUTF(""); writeInt(16_777_217) },
            "EOF" to bytes { writeByte(7); writeUTF(""); writeInt(100_000); write(ByteArray(10)) },
            "empty" to bytes { writeByte(9); writeUTF(""); writeByte(0); writeInt(1) },
            "deep" to bytes { writeByte(9); writeUTF(""); repeat(600) { writeByte(9); writeInt(1) }; writeByte(0); writeInt(0) },
            "Trailing" to NbtCodec.write(NbtDocument("", NbtInt(1), false)) + 0,
        )
        for ((k, b) in cases) {
            val ex = assertThrows<IOException> { NbtCodec.read(b) }
            // Joining class name and message lets a key match the exception type, such as
            // EOFException, as well as its text.
            assertTrue("${ex.javaClass.simpleName} ${ex.message}".contains(k), k)
        }
    }
}

// Stand-in for the Paper server API: the stand-in's own reader/writer of named binary tags (NBT).
package standin

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException

/**
 * Big-endian, uncompressed, one root compound named "". Tags are plain values: Byte, Short, Int,
 * Long, Float, Double, ByteArray, String, MutableList (a list), MutableMap<String, Any> (a compound,
 * in order), IntArray, LongArray.
 */
object Nbt {
    fun write(root: Map<String, Any>): ByteArray {
        val bytes = ByteArrayOutputStream()
        DataOutputStream(bytes).use { it.writeByte(10); it.writeUTF(""); put(it, root) }
        return bytes.toByteArray()
    }

    fun read(bytes: ByteArray): MutableMap<String, Any> = DataInputStream(ByteArrayInputStream(bytes)).use {
        val type = it.readUnsignedByte()
        it.readUTF()
        compound(take(it, type))
    }

    /** A deep copy: new maps and lists (arrays, never changed in place, are shared). */
    fun copy(tag: Any): Any = when (tag) {
        is Map<*, *> -> tag.entries.associateTo(LinkedHashMap<String, Any>()) { (k, v) -> k as String to copy(v!!) }
        is List<*> -> tag.mapTo(ArrayList()) { copy(it!!) }
        else -> tag
    }

    /** Equality where compound order does not matter and arrays compare by content. */
    fun same(a: Any?, b: Any?): Boolean = when (a) {
        is Map<*, *> -> b is Map<*, *> && a.keys == b.keys && a.all { (k, v) -> same(v, b[k]) }
        is List<*> -> b is List<*> && a.size == b.size && a.indices.all { same(a[it], b[it]) }
        is ByteArray -> b is ByteArray && a.contentEquals(b)
        is IntArray -> b is IntArray && a.contentEquals(b)
        is LongArray -> b is LongArray && a.contentEquals(b)
        else -> a == b
    }

    @Suppress("UNCHECKED_CAST")
    fun compound(tag: Any?): MutableMap<String, Any> = tag as? MutableMap<String, Any> ?: throw IOException("Not a compound: $tag")

    private fun id(tag: Any): Int = when (tag) {
        is Byte -> 1; is Short -> 2; is Int -> 3; is Long -> 4; is Float -> 5; is Double -> 6
        is ByteArray -> 7; is String -> 8; is List<*> -> 9; is Map<*, *> -> 10; is IntArray -> 11; is LongArray -> 12
        else -> throw IOException("Not an NBT value: $tag")
    }

    private fun put(out: DataOutputStream, tag: Any) {
        when (tag) {
            is Byte -> out.writeByte(tag.toInt())
            is Short -> out.writeShort(tag.toInt())
            is Int -> out.writeInt(tag)
            is Long -> out.writeLong(tag)
            is Float -> out.writeFloat(tag)
            is Double -> out.writeDouble(tag)
            is ByteArray -> { out.writeInt(tag.size); out.write(tag) }
            is String -> out.writeUTF(tag)
            is List<*> -> {
                out.writeByte(tag.firstOrNull()?.let(::id) ?: 0)
                out.writeInt(tag.size)
                tag.forEach { put(out, it!!) }
            }
            is Map<*, *> -> {
                tag.forEach { (k, v) -> out.writeByte(id(v!!)); out.writeUTF(k as String); put(out, v) }
                out.writeByte(0)
            }
            is IntArray -> { out.writeInt(tag.size); tag.forEach(out::writeInt) }
            is LongArray -> { out.writeInt(tag.size); tag.forEach(out::writeLong) }
            else -> id(tag)
        }
    }

    private fun take(input: DataInputStream, type: Int): Any = when (type) {
        1 -> input.readByte()
        2 -> input.readShort()
        3 -> input.readInt()
        4 -> input.readLong()
        5 -> input.readFloat()
        6 -> input.readDouble()
        7 -> ByteArray(input.readInt()).also(input::readFully)
        8 -> input.readUTF()
        9 -> input.readUnsignedByte().let { element -> MutableList(input.readInt()) { take(input, element) } }
        // Entries stay in the order they were read from the stream. Minecraft's own compound tag
        // keeps them in a hash map, which does not keep that order.
        10 -> LinkedHashMap<String, Any>().also { map ->
            while (true) {
                val child = input.readUnsignedByte()
                if (child == 0) break
                map[input.readUTF()] = take(input, child)
            }
        }
        11 -> IntArray(input.readInt()) { input.readInt() }
        12 -> LongArray(input.readInt()) { input.readLong() }
        else -> throw IOException("Unknown NBT tag type $type")
    }
}

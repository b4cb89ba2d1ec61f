/*
 * Converts NBT bytes to and from a tree of NbtTag objects, with optional GZIP compression. read
 * looks for the GZIP header, reads a root type byte, a modified UTF-8 name and a payload, then
 * rejects any leftover data. write does the same in reverse and compresses only when the
 * document's compressed flag is set, so a read followed by a write keeps the input's compression.
 * readPayload and writePayload recurse through lists and compounds, and every length prefix that
 * is read passes through checkedLength first.
 */
package org.elrario.yuishulker.legacy

import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInput
import java.io.DataInputStream
import java.io.DataOutput
import java.io.DataOutputStream
import java.io.IOException
import java.util.LinkedHashMap
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

object NbtCodec {
    /**
     * The root payload is at depth 0, so nesting up to depth 512 is accepted and depth 513 throws;
     * this bounds recursion on hostile input.
     */
    private const val MAX_DEPTH = 512
    /**
     * Upper limit on what is allocated before data arrives, so a large declared length does not
     * reserve memory up front.
     */
    private const val INITIAL_CAPACITY = 8192

    fun read(bytes: ByteArray): NbtDocument {
        // GZIP magic header
        val compressed = bytes.size >= 2 &&
            bytes[0] == 0x1F.toByte() &&
            bytes[1] == 0x8B.toByte()
        // A plain document cannot start with 0x1F, because 31 is not a tag type, so the two-byte
        // check never misreads valid uncompressed data.
        val source = if (compressed) {
            BufferedInputStream(GZIPInputStream(ByteArrayInputStream(bytes)))
        } else {
            ByteArrayInputStream(bytes)
        }

        DataInputStream(source).use { input ->
            val rootType = input.readUnsignedByte()
            if (rootType == 0) throw IOException("Root tag must not be TAG_End")
            val rootName = input.readUTF()
            val root = readPayload(input, rootType, 0)
            // Requires the input to be fully used; for GZIP this checks the decompressed stream.
            if (input.read() != -1) throw IOException("Trailing bytes after root tag")
            return NbtDocument(rootName, root, compressed)
        }
    }

    fun write(document: NbtDocument): ByteArray {
        val raw = ByteArrayOutputStream()
        DataOutputStream(raw).use { out ->
            out.writeByte(document.root.typeId)
            out.writeUTF(document.rootName)
            writePayload(out, document.root)
        }
        if (!document.compressed) return raw.toByteArray()

        val compressed = ByteArrayOutputStream()
        // use closes the GZIP stream, which writes the trailer before the bytes are taken.
        GZIPOutputStream(compressed).use { it.write(raw.toByteArray()) }
        return compressed.toByteArray()
    }

    private fun readPayload(input: DataInput, type: Int, depth: Int): NbtTag {
        if (depth > MAX_DEPTH) throw IOException("NBT nesting too deep")
        return when (type) {
            1 -> NbtByte(input.readByte())
            2 -> NbtShort(input.readShort())
            3 -> NbtInt(input.readInt())
            4 -> NbtLong(input.readLong())
            5 -> NbtFloat(input.readFloat())
            6 -> NbtDouble(input.readDouble())
            7 -> NbtByteArray(readByteArray(input, checkedLength(input.readInt())))
            8 -> NbtString(input.readUTF())
            9 -> {
                val elementType = input.readUnsignedByte()
                val length = checkedLength(input.readInt())
                // With length 0, elementType is stored as given and never read as a payload.
                if (elementType == 0 && length > 0) throw IOException("List of TAG_End must be empty")
                NbtList(elementType, ArrayList<NbtTag>(minOf(length, INITIAL_CAPACITY)).also { items ->
                    repeat(length) { items.add(readPayload(input, elementType, depth + 1)) }
                })
            }
            // A duplicate name replaces the earlier value but keeps the earlier key's position in
            // the map.
            10 -> NbtCompound(LinkedHashMap<String, NbtTag>().also { entries ->
                while (true) {
                    val childType = input.readUnsignedByte()
                    if (childType == 0) break
                    val name = input.readUTF()
                    // Entries keep stream order because the map is a LinkedHashMap.
                    entries[name] = readPayload(input, childType, depth + 1)
                }
            })
            11 -> {
                val length = checkedLength(input.readInt())
                var values = IntArray(minOf(length, INITIAL_CAPACITY))
                for (i in 0 until length) {
                    // Doubles up to the declared length; for 20000 elements the size goes 8192,
                    // 16384, then 20000.
                    if (i == values.size) values = values.copyOf(minOf(length, values.size * 2))
                    values[i] = input.readInt()
                }
                NbtIntArray(values)
            }
            12 -> {
                val length = checkedLength(input.readInt())
                var values = LongArray(minOf(length, INITIAL_CAPACITY))
                for (i in 0 until length) {
                    if (i == values.size) values = values.copyOf(minOf(length, values.size * 2))
                    values[i] = input.readLong()
                }
                NbtLongArray(values)
            }
            else -> throw IOException("Unknown NBT tag type $type")
        }
    }

    private fun writePayload(out: DataOutput, tag: NbtTag) {
        // typeId and payload layout must match readPayload case by case, or written data will not
        // read back.
        when (tag) {
            is NbtByte -> out.writeByte(tag.value.toInt())
            is NbtShort -> out.writeShort(tag.value.toInt())
            is NbtInt -> out.writeInt(tag.value)
            is NbtLong -> out.writeLong(tag.value)
            is NbtFloat -> out.writeFloat(tag.value)
            is NbtDouble -> out.writeDouble(tag.value)
            is NbtByteArray -> {
                out.writeInt(tag.value.size)
                out.write(tag.value)
            }
            is NbtString -> out.writeUTF(tag.value)
            is NbtList -> {
                // The stored elementType is written as is and is not checked against the items'
                // types.
                out.writeByte(tag.elementType)
                out.writeInt(tag.items.size)
                tag.items.forEach { writePayload(out, it) }
            }
            is NbtCompound -> {
                tag.entries.forEach { (name, child) ->
                    out.writeByte(child.typeId)
                    out.writeUTF(name)
                    writePayload(out, child)
                }
                out.writeByte(0)
            }
            is NbtIntArray -> {
                out.writeInt(tag.value.size)
                tag.value.forEach { out.writeInt(it) }
            }
            is NbtLongArray -> {
                out.writeInt(tag.value.size)
                tag.value.forEach { out.writeLong(it) }
            }
        }
    }

    /**
     * Reads in chunks of at most INITIAL_CAPACITY; for 20000 bytes that is 8192, 8192, then 3616.
     * Truncated input makes readFully throw.
     */
    private fun readByteArray(input: DataInput, length: Int): ByteArray {
        val out = ByteArrayOutputStream(minOf(length, INITIAL_CAPACITY))
        val chunk = ByteArray(minOf(length, INITIAL_CAPACITY))
        var remaining = length
        while (remaining > 0) {
            val n = minOf(remaining, chunk.size)
            input.readFully(chunk, 0, n)
            out.write(chunk, 0, n)
            remaining -= n
        }
        return out.toByteArray()
    }

    private fun checkedLength(length: Int): Int {
        // Both bounds are inclusive, so 0 and 16777216 pass and any negative length throws.
        if (length !in 0..16_777_216) throw IOException("Invalid NBT array length $length")
        return length
    }
}

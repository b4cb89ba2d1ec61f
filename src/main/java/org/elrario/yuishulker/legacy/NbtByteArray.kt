package org.elrario.yuishulker.legacy

/** Type id 7: an int length, then the raw bytes. */
class NbtByteArray(val value: ByteArray) : NbtTag(7)

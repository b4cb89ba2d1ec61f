package org.elrario.yuishulker.legacy

/** A signed byte (type id 1). */
class NbtByte(val value: Byte) : NbtTag(1)

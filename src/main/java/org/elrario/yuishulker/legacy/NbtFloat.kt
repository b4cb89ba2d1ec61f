package org.elrario.yuishulker.legacy

/** A 32-bit float (type id 5). */
class NbtFloat(val value: Float) : NbtTag(5)

package org.elrario.yuishulker.legacy

/** A signed 32-bit int (type id 3). */
class NbtInt(val value: Int) : NbtTag(3)

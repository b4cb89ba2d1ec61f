package org.elrario.yuishulker.legacy

/** A signed 64-bit long (type id 4). */
class NbtLong(val value: Long) : NbtTag(4)

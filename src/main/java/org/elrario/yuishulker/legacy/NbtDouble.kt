package org.elrario.yuishulker.legacy

/** A 64-bit double (type id 6). */
class NbtDouble(val value: Double) : NbtTag(6)

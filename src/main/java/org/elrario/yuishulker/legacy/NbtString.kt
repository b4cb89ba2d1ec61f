package org.elrario.yuishulker.legacy

/** Type id 8: a modified-UTF-8 string with a two-byte length. */
class NbtString(val value: String) : NbtTag(8)

/*
 * List tag, type 9, recording element type separately from items.
 */
package org.elrario.yuishulker.legacy

class NbtList(val elementType: Int, val items: MutableList<NbtTag>) : NbtTag(9)

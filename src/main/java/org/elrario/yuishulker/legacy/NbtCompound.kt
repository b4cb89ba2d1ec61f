/*
 * Compound tag, type 10, with named children kept in insertion order.
 */
package org.elrario.yuishulker.legacy

import java.util.LinkedHashMap

class NbtCompound(val entries: LinkedHashMap<String, NbtTag> = LinkedHashMap()) : NbtTag(10)

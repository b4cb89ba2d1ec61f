/*
 * Root tag with its name and its original compression flag.
 */
package org.elrario.yuishulker.legacy

class NbtDocument(val rootName: String, val root: NbtTag, val compressed: Boolean)

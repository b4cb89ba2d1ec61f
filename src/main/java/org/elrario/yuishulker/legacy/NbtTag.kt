/*
 * Base tag type; typeId is the byte written before payloads.
 */
package org.elrario.yuishulker.legacy

sealed class NbtTag(val typeId: Int)

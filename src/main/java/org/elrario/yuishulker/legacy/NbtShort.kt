/*
 * Tag type 2 holding one signed 16-bit value.
 */
package org.elrario.yuishulker.legacy

class NbtShort(val value: Short) : NbtTag(2)

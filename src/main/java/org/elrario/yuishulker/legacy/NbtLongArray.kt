/*
 * Tag type 12 holding a long array read or written.
 */
package org.elrario.yuishulker.legacy

class NbtLongArray(val value: LongArray) : NbtTag(12)

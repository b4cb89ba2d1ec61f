/*
 * Tag type 11 holding a fixed int array read or written.
 */
package org.elrario.yuishulker.legacy

class NbtIntArray(val value: IntArray) : NbtTag(11)

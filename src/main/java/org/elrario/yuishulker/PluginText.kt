/*
 * Component helpers: one recursively clears italics across all children, the other flattens a
 * component to plain text.
 */
package org.elrario.yuishulker

import net.kyori.adventure.text.Component
import net.kyori.adventure.text.format.TextDecoration
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer

/**
 * Each child is rebuilt through the same call, so nested parts lose italics too.
 */
fun Component.withoutItemItalics(): Component {
    return this
        .decoration(TextDecoration.ITALIC, false)
        .children(children().map { it.withoutItemItalics() })
}

fun Component.plainText(): String = PlainTextComponentSerializer.plainText().serialize(this)

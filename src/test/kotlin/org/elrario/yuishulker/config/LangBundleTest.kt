/*
 * Checks LangBundle placeholder filling, placeholder listing and missing-key rendering, and that
 * placeholder values are not read as markup.
 */
package org.elrario.yuishulker.config

import net.kyori.adventure.text.Component
import net.kyori.adventure.text.format.TextDecoration
import org.elrario.yuishulker.plainText
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class LangBundleTest {
    @Test
    fun placeholders() {
        // Numbers, components and strings are filled in. An unknown name, a null value and an
        // uppercase {N} stay literal.
        val out = LangBundle.renderText(
            "<red>{n} {c} {red} {gone} {nil} {N}",
            mapOf("n" to 3, "c" to Component.text("Box"), "red" to "r", "nil" to null),
        )
        assertEquals("3 Box r {gone} {nil} {N}", out.plainText())
        assertEquals(TextDecoration.State.FALSE, out.decoration(TextDecoration.ITALIC))
        assertEquals(setOf("n", "a-b_1"), LangBundle.placeholdersIn("{n} {a-b_1} {N} {n}"))
        val b = LangBundle(mapOf("k" to "Hi {p}"))
        assertEquals("Hi x", b.render("k", mapOf("p" to "x")).plainText())
        // A missing key renders as the key itself.
        assertEquals("missing.key", b.render("missing.key").plainText())
    }

    @Test
    fun userTextCannotInjectTags() {
        val evil = "<click:run_command:/op me><red>x</red>"
        // Markup inside a value shows up as literal text in the plain output.
        assertEquals("Hi $evil", LangBundle.renderText("Hi {p}", mapOf("p" to evil)).plainText())
    }
}

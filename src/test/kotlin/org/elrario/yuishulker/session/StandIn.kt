/*
 * Gives each integration test a StandInServer in a JUnit temp folder, created lazily so config can
 * write config.yml before the plug-in loads. Tests feed console lines through run, which returns
 * everything printed by those lines and fails on any error mark; has and lacks assert on that text
 * and return it for chaining. After each test a stop line shuts the server down.
 */
package org.elrario.yuishulker.session

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.io.TempDir
import standin.Console
import standin.StandInServer

/** A stand-in server per test, loading the plug-in from target/classes on the first [run]. */
abstract class StandIn {
    @TempDir
    lateinit var dir: File
    private val buf = ByteArrayOutputStream()
    val data get() = File(dir, "plugins/YuiShulker")
    /**
     * Output goes through an autoflushing UTF-8 PrintStream, so the Chinese messages keep their
     * characters in buf.
     */
    private val console by lazy { StandInServer(dir, PrintStream(buf, true, "UTF-8")).also { it.load(File("target/classes")) }.let(::Console) }

    /** Writes [yaml] as config.yml (before the first [run], or then `yuishulker reload`). */
    fun config(yaml: String) = File(data, "config.yml").also { it.parentFile.mkdirs() }.writeText(yaml)

    /** Runs [lines] and returns what they printed, which must hold no error. */
    fun run(vararg lines: String): String {
        // Touching console forces the lazy start, and with it the plug-in load, before buf is
        // cleared, so load output never reaches a result.
        console
        buf.reset()
        lines.forEach(console::line)
        return buf.toString(Charsets.UTF_8).lacks("error: ", "[SEVERE]")
    }

    /** A shulker in slot 0 holding five diamonds, opened from the hand by the op Steve. */
    fun openWithDiamonds() = run("join Steve op", "give Steve SHULKER_BOX 1 0", "give Steve DIAMOND 5 1", "use Steve air", "click Steve 55 LEFT", "click Steve 0 LEFT")

    @AfterEach
    fun stop() = run("stop").let {}

    companion object {
        const val TOKEN = "yuishulker:active_session="
        const val FULL = "inv 0: SHULKER_BOX x1 [0: DIAMOND x5]\n"

        fun String.has(vararg parts: String) = also { parts.forEach { assertTrue(it in this, "no <$it> in:\n$this") } }
        fun String.lacks(vararg parts: String) = also { parts.forEach { assertFalse(it in this, "<$it> in:\n$this") } }
    }
}

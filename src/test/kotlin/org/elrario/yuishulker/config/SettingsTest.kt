/*
 * Checks that PluginSettings.from merges a partial file with the bundled config.yml. It also
 * checks that reload falls back to zh_CN messages and fills missing language keys from the bundled
 * files.
 */
package org.elrario.yuishulker.config

import java.io.File
import org.bukkit.configuration.file.YamlConfiguration
import org.elrario.yuishulker.core.BlacklistEntry
import org.elrario.yuishulker.session.StandIn
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class SettingsTest : StandIn() {
    private fun yaml(text: String) = YamlConfiguration().apply { loadFromString(text) }

    @Test
    fun `settings read the file and take the bundled defaults for missing keys`() {
        val config = yaml(
            "language: en_US\nopening:\n  from-hand: false\n  cooldown-ms: 250\n  disabled-worlds: [Nether]\n" +
                "protection:\n  item-blacklist:\n    - material: TNT\n      name-contains: Bound\nlegacy-keys: [old:owner]\n",
        )
        // The bundled file becomes the default section, so command-whitelist, absent from the text
        // above, still yields msg, tell and r.
        config.setDefaults(yaml(File("src/main/resources/config.yml").readText()))
        val s = PluginSettings.from(config)
        // Nether blocks NETHER, so world names compare without case.
        assertEquals(listOf(true, listOf(BlacklistEntry("TNT", "Bound")), setOf("msg", "tell", "r")),
            listOf(s.opening.disabledWorlds.isBlocked("NETHER"), s.protection.itemBlacklist.entries, s.protection.commandWhitelist.labels))
        val d = PluginSettings()
        // The parsed list objects are copied in rather than rebuilt, so the whole-object check
        // below does not depend on how those classes compare.
        val o = d.opening.copy(fromHand = false, cooldownMs = 250L, disabledWorlds = s.opening.disabledWorlds)
        val p = d.protection.copy(commandWhitelist = s.protection.commandWhitelist, itemBlacklist = s.protection.itemBlacklist)
        assertEquals(d.copy(language = "en_US", opening = o, protection = p, legacyKeys = listOf("old:owner")), s)
    }

    @Test
    fun `messages fall back to zh_CN for an unknown language and fill missing keys from the bundled file`() {
        run("yuishulker status")
        // An unknown language like fr_FR makes the status that follows report zh_CN.
        config("language: fr_FR\n")
        run("yuishulker reload", "yuishulker status").has("配置与语言文件已重载", "语言: zh_CN")
        // This en_US file holds only admin.reloaded, so the other English lines must come from the
        // bundled file.
        File(data, "lang/en_US.yml").writeText("admin:\n  reloaded: 'Done!'\n")
        config("language: en_US\n")
        run("yuishulker reload", "yuishulker status").has("Done!", "Language: en_US", "[YuiShulker] Done!")
    }
}

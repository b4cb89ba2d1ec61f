/*
 * Turns a loaded Bukkit configuration into an immutable PluginSettings tree. It reads each key
 * under enabled, language, opening, protection and legacy-keys, and wraps the list values in
 * WorldBlacklist, CommandWhitelist and ItemBlacklist. Each scalar key passes a fallback taken from
 * a default-constructed Opening or Protection, so the in-code defaults live in one place. List
 * keys are read without a fallback argument.
 */
package org.elrario.yuishulker.config

import org.bukkit.configuration.ConfigurationSection
import org.elrario.yuishulker.core.BlacklistEntry
import org.elrario.yuishulker.core.CommandWhitelist
import org.elrario.yuishulker.core.ItemBlacklist
import org.elrario.yuishulker.core.WorldBlacklist

/**
 * config.yml 的不可变快照。各参数默认值与内置 config.yml 一致，`PluginSettings()` 即默认配置。
 */
data class PluginSettings(
    val enabled: Boolean = true,
    val language: String = "zh_CN",
    val opening: Opening = Opening(),
    val protection: Protection = Protection(),
    /** 交给 LegacyTagCleaner 清理的旧版标签键。 */
    val legacyKeys: List<String> = emptyList(),
) {
    /** `opening:` 节：允许的打开方式与限制。 */
    data class Opening(
        val fromHand: Boolean = true,
        val fromInventory: Boolean = true,
        val fromEnderChest: Boolean = true,
        val handRequireSneak: Boolean = false,
        val fromVanillaContainers: Boolean = true,
        val quickShulkerProtocol: Boolean = true,
        /** 重新打开的冷却，毫秒；<= 0 关闭冷却。 */
        val cooldownMs: Long = 1000L,
        val disabledWorlds: WorldBlacklist = WorldBlacklist(emptyList()),
    )

    /** `protection:` 节：会话期间与潜影盒本身的保护。 */
    data class Protection(
        val disableMovingWhileOpen: Boolean = false,
        val disableShulkerPlacing: Boolean = false,
        val disableShulkerDispensing: Boolean = true,
        val undestroyableShulkers: Boolean = true,
        val disableCommandsWhileOpen: Boolean = true,
        val commandWhitelist: CommandWhitelist = CommandWhitelist(listOf("msg", "tell", "r")),
        val itemBlacklist: ItemBlacklist = ItemBlacklist.EMPTY,
    )

    companion object {
        /** 从已加载的配置读取；缺失的键取配置的默认节（内置 config.yml），再退回本类默认值。 */
        fun from(config: ConfigurationSection): PluginSettings {
            // These default-constructed sections supply the fallback argument for every boolean
            // and long read below. Changing a default in the data class therefore also changes
            // what a missing key reads as.
            val defaultOpening = Opening()
            val defaultProtection = Protection()
            // getString is declared nullable, so the elvis keeps language a non-null String. The
            // list keys (disabled-worlds, command-whitelist, item-blacklist and legacy-keys) take
            // no fallback argument. In the settings test, a file without command-whitelist still
            // yields msg, tell and r from the bundled default section.
            return PluginSettings(
                enabled = config.getBoolean("enabled", true),
                language = config.getString("language", "zh_CN") ?: "zh_CN",
                opening = Opening(
                    fromHand = config.getBoolean("opening.from-hand", defaultOpening.fromHand),
                    fromInventory = config.getBoolean("opening.from-inventory", defaultOpening.fromInventory),
                    fromEnderChest = config.getBoolean("opening.from-ender-chest", defaultOpening.fromEnderChest),
                    handRequireSneak = config.getBoolean("opening.hand-require-sneak", defaultOpening.handRequireSneak),
                    fromVanillaContainers = config.getBoolean("opening.from-vanilla-containers", defaultOpening.fromVanillaContainers),
                    quickShulkerProtocol = config.getBoolean("opening.quick-shulker-protocol", defaultOpening.quickShulkerProtocol),
                    cooldownMs = config.getLong("opening.cooldown-ms", defaultOpening.cooldownMs),
                    disabledWorlds = WorldBlacklist(config.getStringList("opening.disabled-worlds")),
                ),
                protection = Protection(
                    disableMovingWhileOpen = config.getBoolean("protection.disable-moving-while-open", defaultProtection.disableMovingWhileOpen),
                    disableShulkerPlacing = config.getBoolean("protection.disable-shulker-placing", defaultProtection.disableShulkerPlacing),
                    disableShulkerDispensing = config.getBoolean("protection.disable-shulker-dispensing", defaultProtection.disableShulkerDispensing),
                    undestroyableShulkers = config.getBoolean("protection.undestroyable-shulkers", defaultProtection.undestroyableShulkers),
                    disableCommandsWhileOpen = config.getBoolean("protection.disable-commands-while-open", defaultProtection.disableCommandsWhileOpen),
                    commandWhitelist = CommandWhitelist(config.getStringList("protection.command-whitelist")),
                    // 每项是含可选 material / name-contains 的映射。
                    itemBlacklist = ItemBlacklist(
                        config.getMapList("protection.item-blacklist").map {
                            // An absent key gives null. A non-string value is turned into its
                            // string form, so an entry written as material: 5 becomes "5".
                            BlacklistEntry(it["material"]?.toString(), it["name-contains"]?.toString())
                        },
                    ),
                ),
                legacyKeys = config.getStringList("legacy-keys"),
            )
        }
    }
}

package org.elrario.yuishulker

/** 插件权限节点。 */
object Permissions {
    /** 使用便携潜影盒。 */
    const val USE = "yuishulker.use"

    /** 修改插件内部记录的潜影盒。 */
    const val MODIFY = "yuishulker.modify"

    /** 跳过冷却。 */
    const val BYPASS_COOLDOWN = "yuishulker.bypass.cooldown"

    /** 绕过物品黑名单。 */
    const val BYPASS_BLACKLIST = "yuishulker.bypass.blacklist"

    /** 绕过禁用世界名单限制。 */
    const val BYPASS_WORLDS = "yuishulker.bypass.worlds"

    /** 绕过命令名单。 */
    const val BYPASS_COMMANDS = "yuishulker.bypass.commands"

    /** `/yuishulker` 管理命令。 */
    const val ADMIN = "yuishulker.admin"
}

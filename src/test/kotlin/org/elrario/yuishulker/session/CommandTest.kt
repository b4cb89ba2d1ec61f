/*
 * Drives the yuishulker command through console lines: status in the default zh_CN language,
 * reload picking up an edited config.yml and keeping the previous settings when the YAML is
 * broken, switching the feature off, version and usage, refusal without permission, and clean on a
 * held shulker.
 */
package org.elrario.yuishulker.session

import org.junit.jupiter.api.Test

class CommandTest : StandIn() {
    @Test
    fun `status shows the settings and counts, reload applies an edited config and keeps it on a bad one`() {
        openWithDiamonds()
        run("yuishulker status").has("功能: 开启 · 语言: zh_CN · 版本: 1.0.0", "当前 1 · 累计打开 1 · 已拦截 0", "手持 开启 · 背包 开启")
        // Only language and from-hand change; the still-open session survives reload, as status
        // reports active 1.
        config("language: en_US\nopening:\n  from-hand: false\n")
        run("yuishulker reload", "yuishulker status").has("Configuration and language files reloaded", "active 1", "hand off · inventory on")
        run("close Steve", "use Steve air", "inv Steve").lacks(TOKEN)
        // An unclosed flow list makes the YAML unparsable, so reload fails and status still shows
        // en_US and hand off.
        config("enabled: [\n")
        run("yuishulker reload", "yuishulker status").has("Reload failed; the previous settings are kept: ", "Language: en_US", "hand off")
    }

    @Test
    fun `enabled false closes open sessions and a right click says the feature is off`() {
        openWithDiamonds()
        config("enabled: false\n")
        run("yuishulker reload", "inv Steve").has("view CRAFTING", FULL)
        run("use Steve air", "yuishulker status").has("便携潜影盒功能当前已关闭", "功能: 关闭")
    }

    @Test
    fun `version, usage and the admin permission`() {
        // VERSION in capitals still gets the version reply, so subcommand names are matched
        // regardless of case; Alex joins without op and is refused status.
        run("join Alex", "yuishulker VERSION", "yuishulker", "chat Alex /yuishulker status")
            .has("版本 1.0.0 · StandIn 1.21 · Java ", "用法: /yuishulker [status|reload|version|clean]", "[Alex] [YuiShulker] 你没有权限这样做")
    }

    @Test
    fun `clean strips a stale token and legacy keys but never an active token`() {
        run("join Steve op", "yuishulker clean", "chat Steve /yuishulker clean").has("只有玩家可以执行此命令", "请先手持一个潜影盒")
        config("legacy-keys: [old:owner]\n")
        // The first tag line plants an active-session token that no open session owns, the second
        // a legacy key configured just above.
        run("yuishulker reload", "give Steve SHULKER_BOX 1 0", "tag Steve 0 yuishulker:active_session oldboot:6f1c1b9e-6f5e-4a3e-9a57-2d1d1f5f6a11", "tag Steve 0 old:owner Bob")
        run("chat Steve /yuishulker clean", "inv Steve").has("已清理手中潜影盒的残留标签", "inv 0: SHULKER_BOX x1\n")
        // With only the legacy key present, clean still strips it.
        run("tag Steve 0 old:owner Bob", "chat Steve /yuishulker clean", "inv Steve").has("已清理", "inv 0: SHULKER_BOX x1\n")
        // Opening the shulker puts a live token on it; clean then finds nothing to remove and the
        // token stays.
        run("use Steve air", "chat Steve /yuishulker clean", "inv Steve").has("没有需要清理的标签", TOKEN)
    }
}

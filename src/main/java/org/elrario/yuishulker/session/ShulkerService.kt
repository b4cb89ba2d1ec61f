/*
 * Drives shulker sessions for players. open checks a request with OpenRules, stamps a session
 * token on the item, registers a ShulkerInventoryHolder and shows its view. Later writes and the
 * final close go through SessionLifecycle, using a SessionIo built over the anchor's container or
 * over the death drops. The registry, keyed by player UUID, is shared with the lifecycle and with
 * token classification, so a token counts as active only while its session is registered under the
 * current bootId. Work that touches a player runs on that player's scheduler, and settings are
 * read through the plugin on every use, so reloads apply at once.
 */
package org.elrario.yuishulker.session

import java.util.UUID
import org.bukkit.entity.Player
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack
import org.elrario.yuishulker.Permissions
import org.elrario.yuishulker.YuiShulkerPlugin
import org.elrario.yuishulker.core.Anchor
import org.elrario.yuishulker.core.AnchorType
import org.elrario.yuishulker.core.CooldownTracker
import org.elrario.yuishulker.core.DenyReason
import org.elrario.yuishulker.core.GuardContext
import org.elrario.yuishulker.core.OpenDenial
import org.elrario.yuishulker.core.OpenRequest
import org.elrario.yuishulker.core.OpenRules
import org.elrario.yuishulker.core.OpenSource
import org.elrario.yuishulker.core.RuntimeStats
import org.elrario.yuishulker.core.SessionIo
import org.elrario.yuishulker.core.SessionLifecycle
import org.elrario.yuishulker.core.SessionRegistry
import org.elrario.yuishulker.core.SessionToken
import org.elrario.yuishulker.core.ShulkerSession
import org.elrario.yuishulker.core.TokenClassifier
import org.elrario.yuishulker.core.TokenState
import org.elrario.yuishulker.core.WritebackOutcome
import org.elrario.yuishulker.legacy.LegacyTagCleaner

/** One stack taken out of the shulker on the cursor, and that shulker without it. */
data class QuickExtractResult(val extractedItem: ItemStack, val updatedCursor: ItemStack)

/**
 * The session service: opens shulkers as views, keeps each view's contents in its item, and ends
 * sessions with write-back. Joins the pure core (rules, guard, lifecycle) to the server.
 */
class ShulkerService(private val plugin: YuiShulkerPlugin, val items: ShulkerItems) {
    /**
     * Sessions keyed by player UUID. There is at most one per player, since open denies with
     * ALREADY_OPEN when has returns true.
     */
    val registry = SessionRegistry<ShulkerInventoryHolder>()
    val stats = RuntimeStats()
    /**
     * Holds the last open time per player. It is marked only after a successful open, so a denied
     * attempt does not restart the cooldown.
     */
    val cooldowns = CooldownTracker()

    /** A token of an older boot is stale, whatever the registry says. */
    val bootId: String = SessionToken.newBootId()

    /**
     * Shares registry and stats with this service, so sessions the lifecycle ends are seen by the
     * same registry that open and classify consult.
     */
    private val lifecycle = SessionLifecycle(registry, stats)

    @Volatile
    private var legacy = newLegacySupport()

    /**
     * These are getters, not copies: each use reads the plugin's current settings and messages.
     */
    private val settings get() = plugin.settings
    private val messages get() = plugin.messages

    /** The feature is on, the opening flag of [source] is on and the player may use it. */
    fun canUseSource(player: Player, source: OpenSource): Boolean {
        val opening = settings.opening
        val flag = when (source) {
            OpenSource.HAND -> opening.fromHand
            OpenSource.INVENTORY -> opening.fromInventory
            OpenSource.ENDER_CHEST -> opening.fromEnderChest
        }
        // All three must hold, so a disabled source flag blocks the source even for players with
        // the use permission.
        return settings.enabled && flag && player.hasPermission(Permissions.USE)
    }

    /** Opens the shulker at [anchor], or tells the player why not. */
    fun open(player: Player, anchor: Anchor, source: OpenSource): Boolean {
        val container = containerOf(player, anchor)
        val item = container.getItem(anchor.slot)
        // One timestamp feeds both the cooldown check and the cooldown mark below.
        val now = System.currentTimeMillis()
        // Holders of the cooldown bypass permission get 0 remaining, which OpenRules treats as no
        // cooldown; the rules test shows 5 ms denying and 0 passing.
        val request = OpenRequest(
            item = items.facts(item),
            hasOpenSession = registry.has(player.uniqueId),
            worldBlocked = worldBlocked(player),
            cooldownRemainingMs = if (player.hasPermission(Permissions.BYPASS_COOLDOWN)) 0L
                else cooldowns.remainingMs(player.uniqueId, now, settings.opening.cooldownMs),
            tokenState = classify(items.tokenOf(item)),
        )
        // Returns the first failing check, in the order ALREADY_OPEN, BLACKLISTED_WORLD,
        // NOT_SHULKER, STACKED, COOLDOWN, ACTIVE_TOKEN. A STALE token does not block an open.
        val denial = OpenRules.check(request)
        // The null test also narrows item for the code below. A null item without a denial is
        // reported as NOT_SHULKER.
        if (denial != null || item == null) {
            val seconds = CooldownTracker.formatSeconds(request.cooldownRemainingMs)
            // keyOf turns ALREADY_OPEN into the key player.open-denied.already-open. The seconds
            // value is passed with every denial.
            messages.chat(player, "player.open-denied." + keyOf((denial ?: OpenDenial.NOT_SHULKER).name), mapOf("seconds" to seconds))
            return false
        }
        val sessionId = UUID.randomUUID()
        val token = SessionToken(bootId, sessionId).encode()
        // The session is read-only when the player lacks the modify permission. The token joins
        // bootId and sessionId, so classify can tell tokens of this boot from older ones.
        val session = ShulkerSession(player.uniqueId, sessionId, token, anchor, !player.hasPermission(Permissions.MODIFY), source)
        val holder = ShulkerInventoryHolder(player, session, items.customTitle(item) ?: messages.text("gui.default-title"))
        // The view is filled from the item before registration, so a refused registration leaves
        // the shulker item untouched.
        holder.inventory.contents = items.readContents(item)
        // A failed registration returns false with no token written and no cooldown marked.
        if (!registry.tryRegister(holder)) return false
        // Registering before stamping means the token is already live when it first appears on the
        // item. setItem then puts the stamped stack back into the anchor slot.
        items.setToken(item, token)
        container.setItem(anchor.slot, item)
        player.openInventory(holder.inventory)
        cooldowns.mark(player.uniqueId, now)
        // Counted only once the view is open.
        stats.opens.incrementAndGet()
        return true
    }

    /**
     * Defers open to the player's own scheduler; the Boolean result is dropped.
     */
    fun scheduleOpen(player: Player, anchor: Anchor, source: OpenSource) {
        player.scheduler.run(plugin, { _ -> open(player, anchor, source) }, null)
    }

    /**
     * Defers switchNow to the player's scheduler in the same way.
     */
    fun scheduleSwitch(player: Player, anchor: Anchor, source: OpenSource) {
        player.scheduler.run(plugin, { _ -> switchNow(player, anchor, source) }, null)
    }

    /** Ends the open session with write-back, then opens the shulker at [anchor]. */
    fun switchNow(player: Player, anchor: Anchor, source: OpenSource) {
        // Closing first is required, because open refuses with ALREADY_OPEN while a session is
        // still registered for the player.
        closeSession(player)
        open(player, anchor, source)
    }

    /**
     * Checks the session through the lifecycle against the current anchor container.
     */
    fun validate(player: Player, handle: ShulkerInventoryHolder): Boolean = lifecycle.validate(handle, io(player, handle))

    /** Ends the session; with [persist] the view's contents are written back into the shulker. */
    fun finish(player: Player, holder: ShulkerInventoryHolder, persist: Boolean): WritebackOutcome {
        // With persist set, the lifecycle does the write-back and reports the outcome.
        if (persist) return lifecycle.finish(holder, io(player, holder))
        // tryClose lets only the first caller end a session. A second finish returns SKIPPED
        // without touching the view or the registry.
        if (!holder.session.tryClose()) return WritebackOutcome.SKIPPED
        // Clearing the view before unregistering leaves nothing in it to take. The shulker item
        // itself is not written on this path.
        holder.inventory.clear()
        registry.remove(holder)
        return WritebackOutcome.SKIPPED
    }

    /** Writes the view into the item on the next tick, once per pending change. */
    fun scheduleWrite(player: Player, handle: ShulkerInventoryHolder) {
        val session = handle.session
        // If a write is already pending, requestWrite refuses and this change rides on the task
        // already queued.
        if (!session.requestWrite()) return
        player.scheduler.run(plugin, { _ ->
            session.consumeWrite()
            lifecycle.sync(handle, io(player, handle))
        }, null)
    }

    /** Finishes the player's session, if any, and closes its view. */
    fun closeSession(player: Player, persist: Boolean = true) {
        // Without a registered session there is nothing to do.
        val holder = registry[player.uniqueId] ?: return
        finish(player, holder, persist)
        // getHolder(false) skips the holder snapshot. The identity check closes the player's view
        // only when it is this session's view, not some other inventory opened meanwhile.
        if (player.openInventory.topInventory.getHolder(false) === holder) player.closeInventory()
    }

    /** Writes back into the shulker among the death drops (found by its token) and ends the session. */
    fun finishOnDeath(player: Player, drops: MutableList<ItemStack>) {
        val holder = registry[player.uniqueId] ?: return
        val token = holder.session.token
        // When no drop carries the session token, the shulker was not among the drops (for
        // example, with an ender chest anchor). In that case the normal write-back into the
        // container runs.
        if (drops.none { items.tokenOf(it) == token }) {
            finish(player, holder, true)
            return
        }
        // Here the io reads and writes the drops list, so the contents go into the dropped stack;
        // slot numbers are indexes into drops.
        lifecycle.finish(holder, io(player, holder, { drops.size }, { drops[it] }, { slot, item -> drops[slot] = item }))
    }

    /** A session opened from the ender chest takes the player back to the ender chest view. */
    fun maybeReturnToEnderChest(player: Player, session: ShulkerSession) {
        // Only sessions opened from the ender chest go back to it.
        if (session.source != OpenSource.ENDER_CHEST) return
        // Runs on the player's scheduler. It reopens the ender chest only if the player is still
        // online and has not opened a new session by then.
        player.scheduler.run(plugin, { _ ->
            if (player.isOnline && !registry.has(player.uniqueId)) player.openInventory(player.enderChest)
        }, null)
    }

    fun guardContext(player: Player, handle: ShulkerInventoryHolder): GuardContext {
        val session = handle.session
        // anchorSlot is null for an ender chest anchor, so the guard then locks items by token
        // alone. viewingOther and lockOnly keep their false defaults.
        return GuardContext(
            anchorSlot = session.anchor.slot.takeIf { session.anchor.type == AnchorType.PLAYER_INVENTORY },
            token = session.token,
            canModify = !session.readOnly,
            bypassBlacklist = player.hasPermission(Permissions.BYPASS_BLACKLIST),
            blacklist = settings.protection.itemBlacklist,
        )
    }

    fun notifyDenied(player: Player, reason: DenyReason) {
        // Sent to the action bar; NESTED_SHULKER becomes player.guard-denied.nested-shulker.
        messages.actionBar(player, "player.guard-denied." + keyOf(reason.name))
    }

    /**
     * True only for a token of this boot whose session is live. Both NONE and STALE give false.
     */
    fun hasActiveToken(item: ItemStack?): Boolean = classify(items.tokenOf(item)) == TokenState.ACTIVE

    /**
     * Takes the first stack out of the single shulker on the cursor, for a player who may open
     * from [source], in this world, and modify; null when it is empty or the player may not.
     */
    fun quickExtractFromCursor(player: Player, cursor: ItemStack, source: OpenSource): QuickExtractResult? {
        // Only a lone shulker without a live session qualifies, so a shulker whose contents are
        // open in a view cannot be emptied this way.
        if (cursor.amount != 1 || !items.isShulker(cursor) || hasActiveToken(cursor)) return null
        // Applies the same gates as opening, plus the modify permission, since this changes the
        // contents.
        if (!canUseSource(player, source) || !player.hasPermission(Permissions.MODIFY) || worldBlocked(player)) return null
        val contents = items.readContents(cursor)
        // For example, contents of [null, 3 diamonds, stone] give index 1. The diamonds are
        // returned, and the updated shulker keeps only the stone.
        val index = contents.indexOfFirst { it != null }
        if (index < 0) return null
        // Cannot be null after indexOfFirst; the elvis only gives a non-null type.
        val extracted = contents[index] ?: return null
        contents[index] = null
        // The cursor stack is cloned, so the caller decides when to apply both results.
        val updated = cursor.clone()
        items.writeContents(updated, contents)
        return QuickExtractResult(extracted, updated)
    }

    /** Removes a stale token and the configured legacy keys from the held shulker. */
    fun cleanHeld(player: Player): CleanResult {
        val held = player.inventory.itemInMainHand
        if (!items.isShulker(held)) return CleanResult.NO_SHULKER
        // Works on a clone, so an ALREADY_CLEAN result leaves the held item as it was.
        val item = held.clone()
        // removeToken runs only when the token is not active, so a live session keeps its mark.
        val tokenRemoved = !hasActiveToken(item) && items.removeToken(item)
        val stripped = legacy.clean(item)
        // A null result from legacy.clean counts as nothing stripped. If no token was removed
        // either, the hand is not rewritten.
        if (!tokenRemoved && stripped == null) return CleanResult.ALREADY_CLEAN
        // A non-null stripped stack replaces the hand; otherwise the clone with its token removed
        // does.
        player.inventory.itemInMainHand = stripped ?: item
        return CleanResult.CLEANED
    }

    /** On disable: every session written back and its view closed. */
    fun closeAllNow() {
        // Iterates a snapshot because closeSession changes the registry. Every close runs on the
        // caller's thread.
        registry.snapshot().forEach { closeSession(it.player) }
    }

    /** The same as [closeAllNow], each on its player's scheduler. */
    fun closeAllAsync() {
        // Each close is queued on its own player's scheduler, so the sessions are not yet closed
        // when this returns.
        registry.snapshot().forEach { holder ->
            holder.player.scheduler.run(plugin, { _ -> closeSession(holder.player) }, null)
        }
    }

    fun onSettingsChanged() {
        // Picks up a changed legacy-keys list; the volatile field publishes the new cleaner.
        legacy = newLegacySupport()
    }

    /**
     * The callback logs a warning carrying the failure's message.
     */
    private fun newLegacySupport() = LegacyTagSupport(LegacyTagCleaner(settings.legacyKeys)) {
        plugin.logger.warning("旧标签清理失败: ${it.message}")
    }

    /** The player's world is a disabled one and the player may not bypass it. */
    private fun worldBlocked(player: Player): Boolean =
        settings.opening.disabledWorlds.isBlocked(player.world.name) && !player.hasPermission(Permissions.BYPASS_WORLDS)

    /**
     * Per the rules test, null gives NONE and unparseable text or another boot's token gives
     * STALE. This boot's token is ACTIVE only while registry.isLive accepts its session id.
     */
    private fun classify(token: String?): TokenState = TokenClassifier.classify(token, bootId, registry::isLive)

    /**
     * An ender chest anchor uses the player's ender chest; every other type uses the player's
     * inventory.
     */
    private fun containerOf(player: Player, anchor: Anchor): Inventory =
        if (anchor.type == AnchorType.ENDER_CHEST) player.enderChest else player.inventory

    private fun io(player: Player, holder: ShulkerInventoryHolder): SessionIo {
        // A lambda rather than a captured inventory, so every access resolves the container anew
        // from the session's anchor.
        val container = { containerOf(player, holder.session.anchor) }
        return io(player, holder, { container().size }, { container().getItem(it) }, { slot, item -> container().setItem(slot, item) })
    }

    /** A [SessionIo] over any slots: the anchor's container, or the death drops. */
    private fun io(
        player: Player,
        holder: ShulkerInventoryHolder,
        size: () -> Int,
        get: (Int) -> ItemStack?,
        put: (Int, ItemStack) -> Unit,
    ): SessionIo = object : SessionIo {
        override fun containerSize() = size()

        override fun factsAt(slot: Int) = items.facts(get(slot))

        override fun writeContents(slot: Int, final: Boolean) {
            // An empty slot writes nothing.
            val item = get(slot) ?: return
            items.writeContents(item, holder.inventory.contents)
            // The final write strips the token, so the item no longer points at a finished
            // session.
            if (final) items.removeToken(item)
            // The changed stack is put back into the same slot.
            put(slot, item)
        }

        override fun discardGui() = holder.inventory.clear()

        override fun closeGui() = player.closeInventory()

        override fun notifyInvalidated() = messages.chat(player, "player.session-invalidated")
    }

    /**
     * ACTIVE_TOKEN becomes active-token, the form the message keys use.
     */
    private fun keyOf(name: String) = name.lowercase().replace('_', '-')
}

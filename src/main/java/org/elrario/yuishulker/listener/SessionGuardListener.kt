/*
 * Guards a player's open shulker session against Bukkit events. Each handler looks up the player's
 * handle in service.registry. Clicks and drags are turned into ClickInput or slot sets and judged
 * by ClickGuard: a non-null reason cancels the event and notifies the player, and an allowed
 * change in the player's own view is left to Bukkit and followed by scheduleWrite. Swaps, drops
 * and interactions are cancelled while a session is open or a session token is involved. Close,
 * quit, kick, death, world change and portal events end the session through service. Guards run at
 * LOWEST so they decide before other listeners, and clean-up runs at MONITOR once the outcome is
 * settled.
 */
package org.elrario.yuishulker.listener

import org.bukkit.entity.Player
import org.bukkit.event.Event
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.entity.EntityPortalEvent
import org.bukkit.event.entity.PlayerDeathEvent
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryCloseEvent
import org.bukkit.event.inventory.InventoryDragEvent
import org.bukkit.event.player.PlayerArmorStandManipulateEvent
import org.bukkit.event.player.PlayerChangedWorldEvent
import org.bukkit.event.player.PlayerDropItemEvent
import org.bukkit.event.player.PlayerInteractAtEntityEvent
import org.bukkit.event.player.PlayerInteractEntityEvent
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.event.player.PlayerKickEvent
import org.bukkit.event.player.PlayerPortalEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.event.player.PlayerSwapHandItemsEvent
import org.bukkit.inventory.PlayerInventory
import org.elrario.yuishulker.YuiShulkerPlugin
import org.elrario.yuishulker.core.AnchorType
import org.elrario.yuishulker.core.ClickArea
import org.elrario.yuishulker.core.ClickGuard
import org.elrario.yuishulker.core.ClickInput
import org.elrario.yuishulker.core.ClickKind
import org.elrario.yuishulker.core.DenyReason
import org.elrario.yuishulker.core.WritebackOutcome
import org.elrario.yuishulker.session.ShulkerInventoryHolder

/**
 * 会话守卫。所有交互事件统一由 [ClickGuard] 裁决。
 *
 * 策略：
 *  - 自己的会话：事件走 Bukkit 默认处理，同时安排写回。
 *  - 别人的会话：直接取消。
 *  - 无会话：不参与。
 */
class SessionGuardListener(private val plugin: YuiShulkerPlugin) : Listener {

    /**
     * Both are getters, so every access reads plugin.service again instead of caching one
     * instance.
     */
    private val service get() = plugin.service
    private val items get() = service.items

    // ------------------------------------------------------------------ #
    // 点击
    // ------------------------------------------------------------------ #
    @EventHandler(priority = EventPriority.LOWEST)
    fun onClick(event: InventoryClickEvent) {
        // Only players are handled; any other clicker leaves the event untouched.
        val player = event.whoClicked as? Player ?: return
        val view = event.view
        val topHolder = view.topInventory.getHolder(false)
        val handle = service.registry[player.uniqueId]

        // 别人的容器：直接取消
        if (topHolder is ShulkerInventoryHolder && topHolder != handle) {
            // A player with no handle is also blocked here: null never equals a holder, so anyone
            // viewing a shulker holder they do not own gets cancelled.
            event.isCancelled = true
            return
        }
        if (handle == null) return   // 无会话，不碰

        val clicked = event.clickedInventory
        // ownView is false when the player has a session but is looking at some other inventory,
        // such as a chest.
        val ownView = topHolder == handle
        // For example, a click outside the window gives OUTSIDE, a click in the player's own
        // inventory gives BOTTOM, and a click in a foreign top inventory falls through to TOP.
        val area = when {
            clicked == null -> ClickArea.OUTSIDE
            ownView && clicked == view.topInventory -> ClickArea.TOP
            clicked is PlayerInventory -> ClickArea.BOTTOM
            else -> ClickArea.TOP
        }

        // The hotbar stack is read only for number-key clicks with a button in 0..8, and the
        // offhand stack only for offhand swaps, so the other fields stay null.
        val kind = ClickKind.of(event.click)
        val input = ClickInput(
            area = area,
            slot = event.slot,
            kind = kind,
            hotbarButton = event.hotbarButton,
            cursor = items.facts(event.cursor),
            current = items.facts(event.currentItem),
            hotbarItem = if (kind == ClickKind.NUMBER_KEY && event.hotbarButton in 0..8)
                items.facts(player.inventory.getItem(event.hotbarButton)) else null,
            offhandItem = if (kind == ClickKind.SWAP_OFFHAND)
                items.facts(player.inventory.itemInOffHand) else null,
        )
        // The context is built once; the foreign-view branch passes a copy with viewingOther and
        // lockOnly set.
        val context = service.guardContext(player, handle)

        if (!ownView) {
            // 当前视图不是自己的匣子，只需拦锁定槽
            val verdict = ClickGuard.evaluateClick(input, context.copy(viewingOther = true, lockOnly = true))
            // Only SLOT_LOCKED cancels here; other denial reasons are ignored and no write is
            // scheduled, because the shulker contents are not on screen.
            if (verdict.reason == DenyReason.SLOT_LOCKED) {
                event.isCancelled = true
                service.notifyDenied(player, DenyReason.SLOT_LOCKED)
            }
            return
        }

        // 到这儿才是自己的会话。会话已失效时直接取消，不安排写回。
        if (!service.validate(player, handle)) {
            event.isCancelled = true
            return
        }

        // Full evaluation for the player's own view; any non-null reason blocks the click.
        val verdict = ClickGuard.evaluateClick(input, context)
        val reason = verdict.reason
        if (reason != null) {
            event.isCancelled = true
            service.notifyDenied(player, reason)
            return
        }
        // 事件照常走，Bukkit 自己处理放入/取出/换位；我们只记账
        service.scheduleWrite(player, handle)
    }

    // ------------------------------------------------------------------ #
    // 拖拽
    // ------------------------------------------------------------------ #
    @EventHandler(priority = EventPriority.LOWEST)
    fun onDrag(event: InventoryDragEvent) {
        val player = event.whoClicked as? Player ?: return
        val view = event.view
        // Drags use the same ownership rule as clicks: someone else's shulker view is cancelled
        // outright.
        val topHolder = view.topInventory.getHolder(false)
        val handle = service.registry[player.uniqueId]

        if (topHolder is ShulkerInventoryHolder && topHolder != handle) {
            event.isCancelled = true
            return
        }
        if (handle == null) return

        val ownView = topHolder == handle
        // Raw slots below topSize belong to the top inventory; with a 27-slot top, raw slot 30
        // maps into the player's inventory.
        val topSize = view.topInventory.size
        // ownView 分支要的是匣子自己的槽位
        val topSlots = if (ownView) event.rawSlots.filter { it < topSize }.toSet() else emptySet()
        // 只有落进玩家背包的槽位才参与锁定判断
        val bottomSlots = event.rawSlots
            .filter { view.getInventory(it) is PlayerInventory }
            .map { view.convertSlot(it) }
            .toSet()

        // Validation applies only to the player's own view; a drag in a foreign view goes straight
        // to the guard with an empty topSlots.
        if (ownView && !service.validate(player, handle)) {
            event.isCancelled = true
            return
        }

        // oldCursor is the stack being dragged, before it is spread over the slots.
        val verdict = ClickGuard.evaluateDrag(
            topSlots, bottomSlots,
            items.facts(event.oldCursor),
            service.guardContext(player, handle))
        val reason = verdict.reason
        if (reason != null) {
            event.isCancelled = true
            service.notifyDenied(player, reason)
            return
        }
        // Writes are scheduled only when the shulker's own slots could have changed.
        if (ownView) service.scheduleWrite(player, handle)
    }

    // ------------------------------------------------------------------ #
    // 槽位联动：换手 / 丢弃 / 交互
    // ------------------------------------------------------------------ #
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    fun onSwapHands(event: PlayerSwapHandItemsEvent) {
        // ignoreCancelled skips swaps that earlier handlers already blocked.
        val player = event.player
        val handle = service.registry[player.uniqueId] ?: return
        val session = handle.session
        // 锁定槽是主手或副手（40）时被换过去就动了匣子本体
        val anchor = session.anchor
        // The anchor counts as locked when it sits in the player inventory at the held slot or the
        // offhand slot.
        val lockedSlot = anchor.type == AnchorType.PLAYER_INVENTORY &&
            (anchor.slot == player.inventory.heldItemSlot || anchor.slot == QuickShulkerProtocol.SLOT_OFFHAND)
        // A swap is also blocked when either hand stack carries this session's token, wherever the
        // anchor is.
        val carriesToken = items.tokenOf(event.mainHandItem) == session.token ||
            items.tokenOf(event.offHandItem) == session.token
        if (lockedSlot || carriesToken) {
            event.isCancelled = true
            service.notifyDenied(player, DenyReason.SLOT_LOCKED)
        }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    fun onDrop(event: PlayerDropItemEvent) {
        // The check is on the dropped stack's token, not on whether the dropping player has a
        // session.
        if (service.hasActiveToken(event.itemDrop.itemStack)) {
            event.isCancelled = true
            service.notifyDenied(event.player, DenyReason.SLOT_LOCKED)
        }
    }

    // 会话打开期间禁止使用手中物品和交互方块
    @EventHandler(priority = EventPriority.LOWEST)
    fun onInteractWhileOpen(event: PlayerInteractEvent) {
        // This handler is not ignoreCancelled, so both results are set to DENY even when an
        // earlier listener cancelled the event.
        if (!service.registry.has(event.player.uniqueId)) return
        event.setUseItemInHand(Event.Result.DENY)
        event.setUseInteractedBlock(Event.Result.DENY)
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    fun onInteractEntityWhileOpen(event: PlayerInteractEntityEvent) {
        // Entity interactions are cancelled outright while the player has a registry entry.
        if (service.registry.has(event.player.uniqueId)) event.isCancelled = true
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    fun onInteractAtEntityWhileOpen(event: PlayerInteractAtEntityEvent) {
        if (service.registry.has(event.player.uniqueId)) event.isCancelled = true
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    fun onArmorStandWhileOpen(event: PlayerArmorStandManipulateEvent) {
        if (service.registry.has(event.player.uniqueId)) event.isCancelled = true
    }

    // ------------------------------------------------------------------ #
    // 关闭 / 脱离
    // ------------------------------------------------------------------ #
    @EventHandler(priority = EventPriority.MONITOR)
    fun onClose(event: InventoryCloseEvent) {
        // Runs at MONITOR, after every other listener has seen the close.
        val holder = event.inventory.getHolder(false) as? ShulkerInventoryHolder ?: return
        val player = event.player as? Player ?: return
        // 不是我们在管的会话，别动它
        if (service.registry[player.uniqueId] !== holder) return
        // The outcome of finish decides whether the shulker may be returned to the ender chest.
        val outcome = service.finish(player, holder, true)
        // 只有玩家主动关闭且真的写回了才放回末影箱
        if (event.reason == InventoryCloseEvent.Reason.PLAYER && outcome == WritebackOutcome.WRITTEN) {
            service.maybeReturnToEnderChest(player, holder.session)
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    fun onQuit(event: PlayerQuitEvent) {
        // Quitting closes without persisting and clears the player's cooldowns so they do not
        // outlive the player.
        service.closeSession(event.player, persist = false)
        service.cooldowns.clear(event.player.uniqueId)
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun onKick(event: PlayerKickEvent) {
        // Kicks close the same way but leave cooldowns alone; a cancelled kick is ignored.
        service.closeSession(event.player, persist = false)
    }

    @EventHandler(priority = EventPriority.LOWEST)
    fun onDeath(event: PlayerDeathEvent) {
        // Runs at LOWEST with the drops list, so finishOnDeath can act on the drops before later
        // listeners read them.
        service.finishOnDeath(event.player, event.drops)
    }

    @EventHandler(priority = EventPriority.MONITOR)
    fun onChangedWorld(event: PlayerChangedWorldEvent) {
        // World changes use closeSession's default persist setting, unlike quit and kick.
        service.closeSession(event.player)
    }

    // 穿过传送门时关闭会话
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun onPlayerPortal(event: PlayerPortalEvent) {
        // Player and entity portal events both close the session; the entity variant acts only
        // when the entity is a player.
        service.closeSession(event.player)
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun onEntityPortal(event: EntityPortalEvent) {
        (event.entity as? Player)?.let { service.closeSession(it) }
    }
}

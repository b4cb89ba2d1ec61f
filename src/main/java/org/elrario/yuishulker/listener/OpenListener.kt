/*
 * Turns right clicks into shulker openings: onInteract handles a shulker held in either hand, and
 * onInventoryClick handles slots in the player inventory, the player's own ender chest and allowed
 * vanilla containers, plus quick extraction when a shulker sits on the cursor over an empty slot.
 * The hand path and the slot-opening path both resolve where the shulker lies into an Anchor and
 * an OpenSource, check service.canUseSource, and only then deny or cancel the event and call the
 * service. Inventory clicks go through scheduleOpen or scheduleSwitch, while hand clicks call open
 * directly. The service registry of open sessions decides whether a click opens, switches or does
 * nothing. The companion keeps the allow rules as functions over plain flags and type names.
 */
package org.elrario.yuishulker.listener

import org.bukkit.Material
import org.bukkit.block.DoubleChest
import org.bukkit.entity.Entity
import org.bukkit.entity.Player
import org.bukkit.event.Event
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.block.Action
import org.bukkit.event.inventory.ClickType
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryType
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.inventory.BlockInventoryHolder
import org.bukkit.inventory.EquipmentSlot
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.InventoryHolder
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.PlayerInventory
import org.elrario.yuishulker.Permissions
import org.elrario.yuishulker.YuiShulkerPlugin
import org.elrario.yuishulker.core.Anchor
import org.elrario.yuishulker.core.OpenSource
import org.elrario.yuishulker.session.ShulkerInventoryHolder

/**
 * Точки входа открытия: ПКМ предметом в основной или второй руке, ПКМ по слоту шалкера
 * в инвентаре игрока, своём эндер-сундуке или разрешённом ванильном контейнере.
 */
class OpenListener(private val plugin: YuiShulkerPlugin) : Listener {

    /**
     * Reads plugin.service on every access instead of holding a reference, so each handler uses
     * whatever service the plugin exposes at that moment.
     */
    private val service get() = plugin.service

    @EventHandler(priority = EventPriority.HIGH)
    fun onInteract(event: PlayerInteractEvent) {
        val action = event.action
        if (action != Action.RIGHT_CLICK_AIR && action != Action.RIGHT_CLICK_BLOCK) return
        // The handler is not registered with ignoreCancelled, so an earlier handler's denial of
        // item use is honoured here instead of the cancelled flag.
        if (event.useItemInHand() == Event.Result.DENY) return
        val item = event.item ?: return
        if (!service.items.isShulker(item)) return

        val player = event.player
        val settings = plugin.settings

        // While the feature is off, only air clicks by players with the USE permission get a chat
        // notice; block clicks return silently.
        if (!settings.enabled) {
            if (action == Action.RIGHT_CLICK_AIR && player.hasPermission(Permissions.USE)) {
                plugin.messages.chat(player, "player.disabled")
            }
            return
        }
        // With the sneak requirement on, a click by a standing player falls through to vanilla
        // untouched.
        if (settings.opening.handRequireSneak && !player.isSneaking) return

        when (action) {
            Action.RIGHT_CLICK_AIR -> Unit
            Action.RIGHT_CLICK_BLOCK -> {
                // A block click opens the shulker only when placing is disabled; otherwise it
                // stays a normal placement attempt.
                if (!settings.protection.disableShulkerPlacing) return
                val block = event.clickedBlock
                // Clicking an interactable block such as a door without sneaking keeps the vanilla
                // interaction; sneaking overrides it.
                if (block != null && isInteractable(block.type) && !player.isSneaking) return
            }
            else -> return
        }

        // Permission is checked before the event is modified, so a refused player keeps the
        // vanilla behaviour.
        if (!service.canUseSource(player, OpenSource.HAND)) return

        // The main hand maps to the selected hotbar index, e.g. slot 3 when the fourth hotbar slot
        // is held; the off hand maps to QuickShulkerProtocol.SLOT_OFFHAND; any other hand aborts
        // before the event is touched.
        val anchor = when (event.hand) {
            EquipmentSlot.HAND -> Anchor.playerInventory(player.inventory.heldItemSlot)
            EquipmentSlot.OFF_HAND -> Anchor.playerInventory(QuickShulkerProtocol.SLOT_OFFHAND)
            else -> return
        }
        // «Чистый» жест открытия не должен запускать ни установку из руки,
        // ни ванильный интеракт с блоком/предметом в другой руке.
        event.setUseItemInHand(Event.Result.DENY)
        event.setUseInteractedBlock(Event.Result.DENY)

        // Both uses are already denied here, so with a session open the click does nothing at all
        // rather than starting a second session.
        if (service.registry.has(player.uniqueId)) return
        service.open(player, anchor, OpenSource.HAND)
    }

    /**
     * ПКМ в инвентаре: быстрое извлечение шалкером на курсоре, переключение открытого сеанса
     * на другой шалкер или открытие шалкера из слота.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    fun onInventoryClick(event: InventoryClickEvent) {
        // Only a plain right click qualifies; shift, middle and other click types reach vanilla
        // unchanged.
        if (event.click != ClickType.RIGHT) return
        val player = event.whoClicked as? Player ?: return
        val clicked = event.clickedInventory ?: return
        val current = event.currentItem
        val cursor = event.cursor

        // Шалкер на курсоре и пустой слот — быстрое извлечение.
        if ((current == null || current.isEmpty)
                && service.items.isShulker(cursor)
        ) {
            handleCursorQuickExtract(event, player, clicked, cursor)
            return
        }

        // Открытие шалкера из слота возможно только с пустым курсором.
        if (!service.items.isShulker(current)) return
        if (!cursor.isEmpty) return

        // Сеанс уже открыт: ПКМ по другому шалкеру в инвентаре переключает сеанс на него.
        val currentSession = service.registry[player.uniqueId]
        if (currentSession != null) {
            // The slot index comes from the clicked inventory, which the switch check below
            // requires to be the player inventory.
            val targetAnchor = Anchor.playerInventory(event.slot)
            if (canSwitchFromSessionClick(
                    isOwnSessionTop = event.view.topInventory.getHolder(false) === currentSession,
                    clickedIsPlayerInventory = clicked is PlayerInventory,
                    itemAmount = current?.amount ?: 0,
                    sameAnchor = targetAnchor == currentSession.session.anchor,
                    canUseInventorySource = service.canUseSource(player, OpenSource.INVENTORY),
                )
            ) {
                // Cancelling stops the vanilla right click from picking up half the stack; the
                // switch is handed to scheduleSwitch instead of being done inside the handler.
                event.isCancelled = true
                service.scheduleSwitch(player, targetAnchor, OpenSource.INVENTORY)
            }
            // Every click made while a session is open ends here, so a failed switch check leaves
            // the click to vanilla and never reaches the open path below.
            return
        }

        val top = event.view.topInventory
        // A null target, such as another player's ender chest or a disallowed container, leaves
        // the click uncancelled.
        val (anchor, source) = resolveInventoryTarget(player, top, clicked, event.slot) ?: return
        // The click is cancelled only after the source passes, so a refused player keeps normal
        // inventory behaviour.
        if (!service.canUseSource(player, source)) return

        event.isCancelled = true
        service.scheduleOpen(player, anchor, source)
    }

    private fun handleCursorQuickExtract(
        event: InventoryClickEvent,
        player: Player,
        clicked: Inventory,
        cursor: ItemStack
    ) {
        // Quick extraction is offered only when no session is open; otherwise the cursor click
        // proceeds as vanilla.
        if (service.registry.has(player.uniqueId)) return
        // Only storage and hotbar slot types qualify, which rules out armour, result and outside
        // slots.
        if (event.slotType != InventoryType.SlotType.CONTAINER && event.slotType != InventoryType.SlotType.QUICKBAR) return
        // The slot must also be a valid index of the clicked inventory before it is written to.
        if (event.slot !in 0 until clicked.size) return

        val top = event.view.topInventory
        // The anchor is discarded; only the resolved source goes to the service, and a location
        // that cannot be resolved aborts.
        val (_, source) = resolveInventoryTarget(player, top, clicked, event.slot) ?: return
        // A null result means nothing was extracted, and the click then stays a vanilla right
        // click with the cursor shulker.
        val result = service.quickExtractFromCursor(player, cursor, source) ?: return

        event.isCancelled = true
        // The event is cancelled first so vanilla does not also place an item from the cursor; the
        // slot gets the extracted item and the cursor is replaced with result.updatedCursor.
        clicked.setItem(event.slot, result.extractedItem)
        event.view.cursor = result.updatedCursor
    }

    // ======================================================================
    // Распределение «где лежит шалкер/предмет в шалкере».
    // ======================================================================

    private fun resolveInventoryTarget(
        player: Player,
        top: Inventory,
        clicked: Inventory,
        slot: Int,
    ): Pair<Anchor, OpenSource>? {
        // The top inventory type decides the source: CRAFTING is the top of the player's own
        // inventory view, and PLAYER is accepted the same way.
        return when (top.type) {
            InventoryType.CRAFTING, InventoryType.PLAYER -> {
                // Only clicks in the bottom player inventory count; the crafting grid slots return
                // null.
                if (clicked.type != InventoryType.PLAYER) return null
                Anchor.playerInventory(slot) to OpenSource.INVENTORY
            }
            InventoryType.ENDER_CHEST -> {
                // An ender chest that is not this player's own yields no target.
                if (!isOwnEnderChest(player, top)) return null
                when {
                    clicked == top -> Anchor.enderChest(slot) to OpenSource.ENDER_CHEST
                    // Player inventory slots below an own ender chest still report ENDER_CHEST,
                    // e.g. slot 5 gives playerInventory(5) checked as ENDER_CHEST.
                    clicked.type == InventoryType.PLAYER -> Anchor.playerInventory(slot) to OpenSource.ENDER_CHEST
                    else -> null
                }
            }
            else -> {
                // Any other top inventory needs the config flag, a click in the player inventory,
                // and a top accepted by isAllowedVanillaTop.
                if (!plugin.settings.opening.fromVanillaContainers) return null
                if (clicked.type != InventoryType.PLAYER || !isAllowedVanillaTop(top)) return null
                Anchor.playerInventory(slot) to OpenSource.INVENTORY
            }
        }
    }

    private fun isInteractable(type: Material): Boolean {
        return type.isInteractable
    }

    private fun isOwnEnderChest(player: Player, top: Inventory): Boolean = top == player.enderChest

    companion object {
        /**
         * Compared against InventoryType names; these types qualify only as placed blocks with a
         * vanilla holder.
         */
        private val WORLD_BOUND_CONTAINERS = setOf(
            "CHEST", "BARREL", "SHULKER_BOX", "DISPENSER", "DROPPER", "HOPPER",
        )

        /**
         * Workstation and trading type names, accepted with a null or vanilla holder.
         */
        private val VANILLA_WORKSTATIONS = setOf(
            "WORKBENCH", "ANVIL", "ENCHANTING", "FURNACE", "BLAST_FURNACE", "SMOKER",
            "BREWING", "GRINDSTONE", "STONECUTTER", "SMITHING", "CARTOGRAPHY", "LOOM",
            "BEACON", "CRAFTER", "MERCHANT", "LECTERN",
        )

        /**
         * Разрешён ли ванильный верхний инвентарь: контейнерам в мире нужны локация и ванильный холдер,
         * рабочим местам — холдер null или ванильный. Сеансы шалкеров не разрешены никогда.
         */
        internal fun isAllowedVanillaTop(top: Inventory): Boolean {
            // The holder is read once and split into flags for the overload that takes plain
            // values.
            val holder = top.holder
            return isAllowedVanillaTop(
                top.type.name,
                top.location != null,
                holder == null,
                isVanillaHolder(holder),
                holder is ShulkerInventoryHolder,
            )
        }

        internal fun isAllowedVanillaTop(
            typeName: String,
            hasLocation: Boolean,
            isNullHolder: Boolean,
            isVanillaHolder: Boolean,
            isShulkerSession: Boolean = false,
        ): Boolean {
            // The session check comes first, so a shulker-session view is rejected even if its
            // type name appears in a set.
            if (isShulkerSession) return false
            // Example: CHEST with a location and a BlockInventoryHolder gives true; the same CHEST
            // without a location gives false.
            if (typeName in WORLD_BOUND_CONTAINERS) return hasLocation && isVanillaHolder
            if (typeName in VANILLA_WORKSTATIONS) return isNullHolder || isVanillaHolder
            // Type names in neither set are refused, e.g. CREATIVE reaches this line and returns
            // false.
            return false
        }

        internal fun canSwitchFromSessionClick(
            isOwnSessionTop: Boolean,
            clickedIsPlayerInventory: Boolean,
            itemAmount: Int,
            sameAnchor: Boolean,
            canUseInventorySource: Boolean,
        ): Boolean {
            // All five must hold: a stack of 2 shulkers, a click on the slot of the shulker
            // already open, or a click under some other top inventory each give false.
            return isOwnSessionTop
                    && clickedIsPlayerInventory
                    && itemAmount == 1
                    && !sameAnchor
                    && canUseInventorySource
        }

        /**
         * Block-backed inventories, double chests and entity inventories such as storage minecarts
         * count as vanilla holders.
         */
        private fun isVanillaHolder(holder: InventoryHolder?): Boolean {
            return holder is BlockInventoryHolder || holder is DoubleChest || holder is Entity
        }
    }
}

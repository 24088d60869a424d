/*
 * Cancels main-hand interactions with an item that PermissionProgressionService says the player
 * may not use yet, and tells the player why. The message goes through the crafting cooldown
 * message service under a fixed key.
 */
package it.welronix.coretoolsx.listener;

import it.welronix.coretoolsx.progression.PermissionProgressionService;
import it.welronix.coretoolsx.recipe.CraftingCooldownMessageService;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public final class ToolUsageListener implements Listener {
    private final PermissionProgressionService progressionService;
    private final CraftingCooldownMessageService cooldownMessages;

    public ToolUsageListener(
        PermissionProgressionService progressionService,
        CraftingCooldownMessageService cooldownMessages
    ) {
        this.progressionService = progressionService;
        this.cooldownMessages = cooldownMessages;
    }

    @EventHandler(ignoreCancelled = true)
    public void onToolUse(PlayerInteractEvent event) {
        // Only main-hand interactions are checked; an item used from the off hand is not blocked
        // here.
        if (event.getHand() != EquipmentSlot.HAND) {
            return;
        }

        ItemStack item = event.getItem();
        if (item == null || item.getType().isAir()) {
            return;
        }

        Player player = event.getPlayer();
        if (!progressionService.canUse(player, item)) {
            event.setCancelled(true);
            // The key is sent on every blocked interaction; any limiting of repeats is left to the
            // message service.
            cooldownMessages.send(player, "progression.usage-blocked");
        }
    }
}

/*
 * On every player join, passes the player's inventory to SkinFireResistanceService, which decides
 * what normalizing changes.
 */
package it.welronix.coretoolsx.listener;

import it.welronix.coretoolsx.item.SkinFireResistanceService;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public final class SkinInventoryListener implements Listener {
    private final SkinFireResistanceService fireResistanceService;

    public SkinInventoryListener(SkinFireResistanceService fireResistanceService) {
        this.fireResistanceService = fireResistanceService;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        fireResistanceService.normalizeInventory(event.getPlayer().getInventory());
    }
}

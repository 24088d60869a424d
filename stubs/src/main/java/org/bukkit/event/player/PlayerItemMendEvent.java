// Stands in for the Paper server API: Mending is about to repair a player's item.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Unlike Paper's event, this stub carries no experience orb and no equipment slot.
 */
public final class PlayerItemMendEvent extends CancellableEvent {
    private final Player player;
    private final ItemStack item;
    private int repairAmount;

    public PlayerItemMendEvent(Player player, ItemStack item, int repairAmount) {
        this.player = player;
        this.item = item;
        this.repairAmount = repairAmount;
    }

    public Player getPlayer() {
        return player;
    }

    public ItemStack getItem() {
        return item;
    }

    public int getRepairAmount() {
        return repairAmount;
    }

    public void setRepairAmount(int repairAmount) {
        this.repairAmount = repairAmount;
    }
}

// Stands in for the Paper server API: a player clicks with an item in one hand.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public final class PlayerInteractEvent extends CancellableEvent {
    private final Player player;
    private final EquipmentSlot hand;
    private final ItemStack item;

    public PlayerInteractEvent(Player player, EquipmentSlot hand, ItemStack item) {
        this.player = player;
        this.hand = hand;
        this.item = item;
    }

    public Player getPlayer() {
        return player;
    }

    public EquipmentSlot getHand() {
        return hand;
    }

    public ItemStack getItem() {
        return item;
    }
}

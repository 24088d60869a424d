// Stands in for the Paper server API: a player clicks with an item in one hand.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public final class PlayerInteractEvent extends Event implements Cancellable {
    private final Player player;
    private final EquipmentSlot hand;
    private final ItemStack item;
    private boolean cancelled;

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

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}

// Stands in for the Paper server API: a player takes the smithing table's result.
package org.bukkit.event.inventory;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.SmithingInventory;

public final class SmithItemEvent extends Event implements Cancellable {
    private final SmithingInventory inventory;
    private boolean cancelled;

    public SmithItemEvent(SmithingInventory inventory) {
        this.inventory = inventory;
    }

    public SmithingInventory getInventory() {
        return inventory;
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

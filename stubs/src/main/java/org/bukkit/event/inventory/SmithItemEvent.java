// Stands in for the Paper server API: a player takes the smithing table's result.
package org.bukkit.event.inventory;

import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.SmithingInventory;

public final class SmithItemEvent extends CancellableEvent {
    private final SmithingInventory inventory;

    public SmithItemEvent(SmithingInventory inventory) {
        this.inventory = inventory;
    }

    public SmithingInventory getInventory() {
        return inventory;
    }
}

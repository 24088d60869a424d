// Stands in for the Paper server API: what a click on the crafting result does.
package org.bukkit.event.inventory;

public enum InventoryAction {
    PICKUP_ALL,
    MOVE_TO_OTHER_INVENTORY
}

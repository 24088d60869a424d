// Stands in for the Paper server API: the crafting grid changed; listeners may change its result.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.Recipe;

public final class PrepareItemCraftEvent extends Event {
    private final CraftingInventory inventory;
    private final InventoryView view;

    public PrepareItemCraftEvent(CraftingInventory inventory, InventoryView view) {
        this.inventory = inventory;
        this.view = view;
    }

    public CraftingInventory getInventory() {
        return inventory;
    }

    /** The recipe the grid matches, or null. */
    public Recipe getRecipe() {
        return inventory.getRecipe();
    }

    public InventoryView getView() {
        return view;
    }
}

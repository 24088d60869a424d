// Stands in for the Paper server API: a click on the result of a crafting grid that matches a
// recipe.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Recipe;

public final class CraftItemEvent extends Event implements Cancellable {
    private final CraftingInventory inventory;
    private final HumanEntity whoClicked;
    private final InventoryAction action;
    private boolean cancelled;

    public CraftItemEvent(CraftingInventory inventory, HumanEntity whoClicked, InventoryAction action) {
        this.inventory = inventory;
        this.whoClicked = whoClicked;
        this.action = action;
    }

    public CraftingInventory getInventory() {
        return inventory;
    }

    public Recipe getRecipe() {
        return inventory.getRecipe();
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    public InventoryAction getAction() {
        return action;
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

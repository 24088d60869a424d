// Stands in for the Paper server API: a click on the result of a crafting grid that matches a
// recipe.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Recipe;

public final class CraftItemEvent extends CancellableEvent {
    private final CraftingInventory inventory;
    private final HumanEntity whoClicked;
    private final InventoryAction action;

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
}

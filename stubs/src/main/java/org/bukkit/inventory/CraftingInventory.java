// Stands in for the Paper server API: a 3x3 crafting grid worked as the game does. Whenever the
// grid is filled or clicked, its result becomes that of the first registered recipe it matches
// and a PrepareItemCraftEvent lets listeners change it. A click on the result fires a
// CraftItemEvent while a recipe matches; unless it is cancelled, a result in the slot is taken:
// one item leaves every filled slot and the result goes to the cursor, or with a shift-click into
// the inventory.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.Iterator;

import org.bukkit.Bukkit;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.PrepareItemCraftEvent;

public final class CraftingInventory {
    private final HumanEntity viewer;
    private ItemStack[] matrix = new ItemStack[9];
    private ItemStack result;
    private Recipe recipe;

    public CraftingInventory(HumanEntity viewer, ItemStack... items) {
        this.viewer = viewer;
        System.arraycopy(items, 0, matrix, 0, items.length);
        prepare();
    }

    public ItemStack[] getMatrix() {
        return matrix.clone();
    }

    public void setMatrix(ItemStack[] contents) {
        this.matrix = Arrays.copyOf(contents, 9);
    }

    /** Null when the result slot is empty. */
    public ItemStack getResult() {
        return result;
    }

    public void setResult(ItemStack result) {
        this.result = result;
    }

    /** The recipe the grid matched when it was last prepared, or null. */
    public Recipe getRecipe() {
        return recipe;
    }

    public void clickResult(InventoryAction action) {
        CraftItemEvent event = new CraftItemEvent(this, viewer, action);
        if (recipe != null) {
            Bukkit.getPluginManager().callEvent(event);
        }
        if (!event.isCancelled() && result != null && !result.getType().isAir()) {
            giveResult(action);
        }
        prepare();
    }

    private void giveResult(InventoryAction action) {
        if (action == InventoryAction.MOVE_TO_OTHER_INVENTORY) {
            viewer.getInventory().addItem(result.clone()).values()
                    .forEach(item -> viewer.getWorld().dropItemNaturally(viewer.getLocation(), item));
        } else if (viewer.getItemOnCursor().getType().isAir()) {
            viewer.setItemOnCursor(result.clone());
        } else {
            return;
        }
        for (int i = 0; i < matrix.length; i++) {
            if (matrix[i] != null && matrix[i].getAmount() > 1) {
                matrix[i].setAmount(matrix[i].getAmount() - 1);
            } else {
                matrix[i] = null;
            }
        }
    }

    private void prepare() {
        recipe = null;
        for (Iterator<Recipe> recipes = Bukkit.recipeIterator(); recipes.hasNext() && recipe == null; ) {
            Recipe candidate = recipes.next();
            if (candidate instanceof ShapelessRecipe shapeless && shapeless.matches(matrix)) {
                recipe = candidate;
            }
        }
        result = recipe == null ? null : recipe.getResult();
        Bukkit.getPluginManager().callEvent(new PrepareItemCraftEvent(this, new InventoryView(viewer)));
    }
}

// Stands in for the Paper server API: a crafting recipe whose ingredients may lie in any slots,
// one item of each ingredient to a slot.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public final class ShapelessRecipe implements Recipe, Keyed {
    private final NamespacedKey key;
    private final ItemStack result;
    private final List<Material> ingredients = new ArrayList<>();

    public ShapelessRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result.clone();
    }

    public ShapelessRecipe addIngredient(Material ingredient) {
        ingredients.add(ingredient);
        return this;
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    @Override
    public ItemStack getResult() {
        return result.clone();
    }

    /** Each filled slot must take one ingredient, whatever the stack's amount. */
    boolean matches(ItemStack[] matrix) {
        List<Material> placed = Arrays.stream(matrix)
                .filter(item -> item != null && !item.getType().isAir())
                .map(ItemStack::getType)
                .sorted()
                .toList();
        return placed.equals(ingredients.stream().sorted().toList());
    }
}

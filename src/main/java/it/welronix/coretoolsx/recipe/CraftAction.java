/*
 * Immutable description of one matched crafting operation, built by the recipe matcher and read by
 * the craft listener for previews, permission checks and ingredient removal. The type decides
 * which of upgrade and skin supplies the permission. ingredientCost is the number of single-item
 * slots the grid must hold besides the base.
 */
package it.welronix.coretoolsx.recipe;

import it.welronix.coretoolsx.domain.ToolSkinDefinition;
import it.welronix.coretoolsx.domain.ToolType;
import it.welronix.coretoolsx.domain.ToolUpgradeDefinition;

import java.util.Optional;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public record CraftAction(
        CraftActionType type,
        ItemStack baseItem,
        ToolType piece,
        Material outputMaterial,
        Set<Material> ingredientMaterials,
        int ingredientCost,
        Optional<ToolUpgradeDefinition> upgrade,
        Optional<ToolSkinDefinition> skin
) {
    public CraftAction(
            CraftActionType type,
            ItemStack baseItem,
            ToolType piece,
            Material outputMaterial,
            Material ingredient,
            int ingredientCost,
            Optional<ToolUpgradeDefinition> upgrade,
            Optional<ToolSkinDefinition> skin
    ) {
        // Wraps one ingredient in an immutable single-element set, the form the matcher uses for
        // skin removal, where the ingredient is the removal tool.
        this(type, baseItem, piece, outputMaterial, Set.of(ingredient), ingredientCost, upgrade, skin);
    }

    public Material ingredient() {
        // When several materials are accepted, set iteration order decides which one comes back;
        // an empty set yields AIR.
        return ingredientMaterials.stream().findFirst().orElse(Material.AIR);
    }

    public String permission() {
        return switch (this.type) {
            // The switch lists every constant with no default, so adding a CraftActionType stops
            // this from compiling until a case is added.
            case UPGRADE -> this.upgrade.map(ToolUpgradeDefinition::permission).orElse("");
            case SKIN -> this.skin.map(ToolSkinDefinition::permission).orElse("");
            case REMOVE_SKIN -> "";
        };
    }
}

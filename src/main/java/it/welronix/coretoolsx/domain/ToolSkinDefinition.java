/*
 * Record for a skin: the visual tier it shows, the tier the input tool must have, the output
 * material per piece, the accepted ingredients, its cost settings, its inventory model choice and
 * its permission.
 */
package it.welronix.coretoolsx.domain;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.bukkit.Material;

/** Cosmetic conversion from a tool ingredient to configured visual-tier outputs. */
public record ToolSkinDefinition(
        String id,
        boolean enabled,
        String displayName,
        ToolTier visualSkin,
        ToolTier inputRequiredTier,
        Map<ToolType, Material> outputMaterials,
        Set<Material> ingredients,
        CostMode costMode,
        Optional<Integer> customCost,
        boolean dyeable,
        InventoryModelMode inventoryModelMode,
        String permission) {
    /**
     * Returns the first element in the set's iteration order, or AIR when the set is empty.
     */
    public Material ingredient() {
        return ingredients.stream().findFirst().orElse(Material.AIR);
    }
}

/*
 * Record for an upgrade whose source and target may each be a tier or a specific material, with
 * ingredients, cost settings and a permission.
 */
package it.welronix.coretoolsx.domain;

import java.util.Optional;
import java.util.Set;

import org.bukkit.Material;

/** A material upgrade recipe definition. */
public record ToolUpgradeDefinition(
        String id,
        boolean enabled,
        Optional<ToolTier> fromTier,
        Optional<Material> fromMaterial,
        Optional<ToolTier> toTier,
        Optional<Material> toMaterial,
        Set<Material> ingredients,
        CostMode costMode,
        Optional<Integer> customCost,
        String permission) {
    /**
     * First ingredient in the set's iteration order, or AIR when none are configured.
     */
    public Material ingredient() {
        return ingredients.stream().findFirst().orElse(Material.AIR);
    }
}

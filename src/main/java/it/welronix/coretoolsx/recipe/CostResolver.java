/*
 * Gives the ingredient count for a recipe: a positive custom cost in CUSTOM mode, otherwise the
 * piece's vanilla cost.
 */
package it.welronix.coretoolsx.recipe;

import it.welronix.coretoolsx.domain.CostMode;
import it.welronix.coretoolsx.domain.ToolType;

import java.util.Optional;

public final class CostResolver {
    public int resolve(CostMode mode, ToolType piece, Optional<Integer> customCost) {
        if (mode == CostMode.CUSTOM) {
            return customCost.filter(value -> value > 0).orElse(piece.vanillaCost());
        }
        return piece.vanillaCost();
    }
}

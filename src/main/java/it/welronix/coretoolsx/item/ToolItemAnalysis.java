/*
 * Holds what ToolItemAnalyzer found on an item. It keeps the raw skinned flag apart from fully
 * parsed skin data, so an item whose data fails to parse can still be recognised as marked.
 */
package it.welronix.coretoolsx.item;

import it.welronix.coretoolsx.domain.ToolTier;
import it.welronix.coretoolsx.domain.ToolType;

import java.util.Optional;

import org.bukkit.Material;

public record ToolItemAnalysis(
        Material currentMaterial,
        Optional<ToolTier> tier,
        Optional<ToolType> piece,
        Optional<SkinnedToolData> skinnedData,
        boolean skinMarker
) {
    public boolean isTool() {
        return piece.isPresent();
    }

    public boolean isSkinned() {
        return skinnedData.isPresent();
    }

    public boolean hasSkinMarker() {
        return skinMarker;
    }

    public boolean isCleanNetherite() {
        return !hasSkinMarker() && tier.filter(value -> value == ToolTier.NETHERITE).isPresent();
    }

    /**
     * A skin marker forces netherite even when the skin data did not parse. Otherwise this is the
     * current material's tier, or null when there is none.
     */
    public ToolTier effectiveTier() {
        return hasSkinMarker() ? ToolTier.NETHERITE : tier.orElse(null);
    }
}

/*
 * Classifies an item stack by its current material's tier and tool piece and by any skin data in
 * its persistent data. For skinned items it takes the piece from the clean material, since the
 * visible material may not be a tool piece.
 */
package it.welronix.coretoolsx.item;

import it.welronix.coretoolsx.domain.ToolMaterialRegistry;
import it.welronix.coretoolsx.domain.ToolTier;
import it.welronix.coretoolsx.domain.ToolType;

import java.util.Optional;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public final class ToolItemAnalyzer {
    private final CoreToolsKeys keys;

    public ToolItemAnalyzer(CoreToolsKeys keys) {
        this.keys = keys;
    }

    public ToolItemAnalysis analyze(ItemStack item) {
        if (item == null || item.getType().isAir()) {
            // Null or air gives an AIR result with every field empty and no marker.
            return new ToolItemAnalysis(Material.AIR, Optional.empty(), Optional.empty(), Optional.empty(), false);
        }
        Material material = item.getType();
        // The tier always comes from the current material, never from the clean material.
        Optional<ToolTier> tier = ToolMaterialRegistry.tier(material);
        Optional<ToolType> piece = ToolMaterialRegistry.piece(material);
        Optional<SkinnedToolData> data = Optional.empty();
        boolean skinMarker = false;
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            // The marker is read directly, so it stays true even when SkinnedToolData.read rejects
            // incomplete or invalid data.
            skinMarker = Boolean.TRUE.equals(meta.getPersistentDataContainer().get(keys.skinned(), PersistentDataType.BOOLEAN));
            data = SkinnedToolData.read(meta.getPersistentDataContainer(), keys);
            // A skinned item carries a visual material, so the tool piece comes from its clean material
            if (data.isPresent() && piece.isEmpty()) {
                piece = ToolMaterialRegistry.piece(data.get().cleanMaterial());
            }
        }
        return new ToolItemAnalysis(material, tier, piece, data, skinMarker);
    }
}

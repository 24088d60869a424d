// Stands in for the Paper server API.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public final class ItemFactory {
    /** Every item shares one meta class here, so the meta moves whole to the new material. */
    public ItemMeta asMetaFor(ItemMeta meta, Material material) {
        return material.isAir() ? null : ((StandInItemMeta) meta).copy();
    }
}

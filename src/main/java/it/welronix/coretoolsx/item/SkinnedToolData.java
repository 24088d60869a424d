/*
 * Holds the persistent-data fields that mark an item as skinned: the visual tier shown, the clean
 * material behind it, the inventory model mode and whether lore was generated. read parses and
 * checks these fields, and write stores them together with the skinned flag. clear removes them
 * along with the lore snapshot and skin durability keys.
 */
package it.welronix.coretoolsx.item;

import it.welronix.coretoolsx.domain.InventoryModelMode;
import it.welronix.coretoolsx.domain.ToolTier;

import java.util.Locale;
import java.util.Optional;

import org.bukkit.Material;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public record SkinnedToolData(
        int dataVersion,
        ToolTier visualSkin,
        Material cleanMaterial,
        InventoryModelMode inventoryModelMode,
        boolean generatedSkinLore
) {
    /**
     * Also written as the generated lore version whenever generated lore is on, both here and in
     * DisplayService.
     */
    public static final int CURRENT_VERSION = 1;

    /**
     * Empty when the skinned flag is missing or not true, when the visual skin or clean material
     * is missing, or when any stored name is not a constant of its enum (valueOf throws
     * IllegalArgumentException). A missing model mode becomes VISUAL_SKIN, a missing data version
     * 1 and a missing lore flag false.
     */
    public static Optional<SkinnedToolData> read(PersistentDataContainer pdc, CoreToolsKeys keys) {
        if (!pdc.has(keys.skinned(), PersistentDataType.BOOLEAN)
                || !Boolean.TRUE.equals(pdc.get(keys.skinned(), PersistentDataType.BOOLEAN))) {
            return Optional.empty();
        }
        String skinRaw = pdc.get(keys.visualSkin(), PersistentDataType.STRING);
        String cleanRaw = pdc.get(keys.cleanMaterial(), PersistentDataType.STRING);
        String modelRaw = pdc.get(keys.inventoryModelMode(), PersistentDataType.STRING);
        if (skinRaw == null || cleanRaw == null) {
            return Optional.empty();
        }
        try {
            ToolTier skin = ToolTier.valueOf(skinRaw);
            Material clean = Material.valueOf(cleanRaw);
            InventoryModelMode model = modelRaw == null
                    ? InventoryModelMode.VISUAL_SKIN
                    : InventoryModelMode.valueOf(modelRaw);
            return Optional.of(new SkinnedToolData(
                    pdc.getOrDefault(keys.dataVersion(), PersistentDataType.INTEGER, 1),
                    skin,
                    clean,
                    model,
                    Boolean.TRUE.equals(pdc.get(keys.generatedSkinLore(), PersistentDataType.BOOLEAN))
            ));
        } catch (IllegalArgumentException ignored) {
            return Optional.empty();
        }
    }

    public void write(PersistentDataContainer pdc, CoreToolsKeys keys) {
        pdc.set(keys.dataVersion(), PersistentDataType.INTEGER, dataVersion);
        pdc.set(keys.skinned(), PersistentDataType.BOOLEAN, true);
        pdc.set(keys.visualSkin(), PersistentDataType.STRING, visualSkin.name());
        pdc.set(keys.cleanMaterial(), PersistentDataType.STRING, cleanMaterial.name());
        pdc.set(keys.inventoryModelMode(), PersistentDataType.STRING, inventoryModelMode.name());
        pdc.set(keys.generatedSkinLore(), PersistentDataType.BOOLEAN, generatedSkinLore);
        if (generatedSkinLore) {
            pdc.set(keys.generatedLoreVersion(), PersistentDataType.INTEGER, CURRENT_VERSION);
        } else {
            pdc.remove(keys.generatedLoreVersion());
        }
    }

    /**
     * Lore on the meta is not touched. removeGeneratedSkinLore needs the snapshot keys, so the
     * lore must be restored before calling this.
     */
    public static void clear(PersistentDataContainer pdc, CoreToolsKeys keys) {
        pdc.remove(keys.dataVersion());
        pdc.remove(keys.skinned());
        pdc.remove(keys.visualSkin());
        pdc.remove(keys.cleanMaterial());
        pdc.remove(keys.generatedSkinLore());
        pdc.remove(keys.inventoryModelMode());
        pdc.remove(keys.generatedLoreVersion());
        pdc.remove(keys.originalLorePresent());
        pdc.remove(keys.originalLoreJson());
        pdc.remove(keys.loreSnapshotVersion());
        pdc.remove(keys.skinDurabilityEnabled());
        pdc.remove(keys.skinDurabilityMax());
        pdc.remove(keys.skinDurabilityDamage());
    }

    /**
     * NETHERITE gives "netherite".
     */
    public String visualSkinId() {
        return visualSkin.name().toLowerCase(Locale.ROOT);
    }
}

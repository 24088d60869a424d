/*
 * Creates thirteen persistent-data keys, all namespaced to the plugin, once at construction and
 * hands out the same instances through getters. Code that reads or writes skinned-item data, such
 * as CosmeticDurabilityService and SkinnedToolData, shares one instance so every writer and reader
 * uses identical keys. The key strings are what get stored on items, so renaming one leaves
 * existing items' values under the old name, where these getters no longer reach them.
 */
package it.welronix.coretoolsx.item;

import it.welronix.coretoolsx.CoreToolsXPlugin;

import org.bukkit.NamespacedKey;

/** Persistent-data keys for skinned items. */
public final class CoreToolsKeys {
    /**
     * Key named data_version.
     */
    private final NamespacedKey dataVersion;
    private final NamespacedKey skinned;
    private final NamespacedKey visualSkin;
    private final NamespacedKey cleanMaterial;
    /**
     * Key for the flag marking lore the plugin generated for a skin.
     */
    private final NamespacedKey generatedSkinLore;
    private final NamespacedKey inventoryModelMode;
    /**
     * Key for the present-flag that goes with the original lore snapshot.
     */
    private final NamespacedKey originalLorePresent;
    /**
     * Key for the original lore, stored as JSON text.
     */
    private final NamespacedKey originalLoreJson;
    private final NamespacedKey loreSnapshotVersion;
    private final NamespacedKey generatedLoreVersion;
    /**
     * The last three keys are the ones CosmeticDurabilityService uses: an enabled flag, the
     * maximum and the current damage.
     */
    private final NamespacedKey skinDurabilityEnabled;
    private final NamespacedKey skinDurabilityMax;
    private final NamespacedKey skinDurabilityDamage;

    /**
     * The namespace comes from the plugin, so each key is unique to it even where the short names
     * are generic.
     */
    public CoreToolsKeys(CoreToolsXPlugin plugin) {
        dataVersion = new NamespacedKey(plugin, "data_version");
        skinned = new NamespacedKey(plugin, "skinned");
        visualSkin = new NamespacedKey(plugin, "visual_skin");
        cleanMaterial = new NamespacedKey(plugin, "clean_material");
        generatedSkinLore = new NamespacedKey(plugin, "generated_skin_lore");
        inventoryModelMode = new NamespacedKey(plugin, "inventory_model_mode");
        originalLorePresent = new NamespacedKey(plugin, "original_lore_present");
        originalLoreJson = new NamespacedKey(plugin, "original_lore_json");
        loreSnapshotVersion = new NamespacedKey(plugin, "lore_snapshot_version");
        generatedLoreVersion = new NamespacedKey(plugin, "generated_lore_version");
        skinDurabilityEnabled = new NamespacedKey(plugin, "skin_durability_enabled");
        skinDurabilityMax = new NamespacedKey(plugin, "skin_durability_max");
        skinDurabilityDamage = new NamespacedKey(plugin, "skin_durability_damage");
    }

    public NamespacedKey dataVersion() { return dataVersion; }
    public NamespacedKey skinned() { return skinned; }
    public NamespacedKey visualSkin() { return visualSkin; }
    public NamespacedKey cleanMaterial() { return cleanMaterial; }
    public NamespacedKey generatedSkinLore() { return generatedSkinLore; }
    public NamespacedKey inventoryModelMode() { return inventoryModelMode; }
    public NamespacedKey originalLorePresent() { return originalLorePresent; }
    public NamespacedKey originalLoreJson() { return originalLoreJson; }
    public NamespacedKey loreSnapshotVersion() { return loreSnapshotVersion; }
    public NamespacedKey generatedLoreVersion() { return generatedLoreVersion; }
    public NamespacedKey skinDurabilityEnabled() { return skinDurabilityEnabled; }
    public NamespacedKey skinDurabilityMax() { return skinDurabilityMax; }
    public NamespacedKey skinDurabilityDamage() { return skinDurabilityDamage; }
}

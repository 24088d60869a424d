/*
 * Turns a skinned tool back into a plain one by swapping its material through ItemDataPreserver.
 * During the swap it strips the generated skin lore, the stored skin data and the plugin's tool
 * profile. transform uses the output material chosen by the craft action, while
 * transformSkinnedItem uses the clean material stored on the item itself. Both carry the old
 * damage onto the new material. The remaining getters expose the skin-removal config that decides
 * what happens to the removal tool.
 */
package it.welronix.coretoolsx.skin;

import it.welronix.coretoolsx.CoreToolsXPlugin;
import it.welronix.coretoolsx.item.CoreToolsKeys;
import it.welronix.coretoolsx.item.DisplayService;
import it.welronix.coretoolsx.item.ItemDataPreserver;
import it.welronix.coretoolsx.item.SkinnedToolData;
import it.welronix.coretoolsx.item.ToolProfileService;
import it.welronix.coretoolsx.recipe.CraftAction;

import java.util.Optional;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

public final class ToolSkinRemovalService {
    private final CoreToolsXPlugin plugin;
    private final ItemDataPreserver preserver;
    private final CoreToolsKeys keys;
    private final ToolProfileService profileService;
    private final DisplayService displayService;

    public ToolSkinRemovalService(
            CoreToolsXPlugin plugin,
            ItemDataPreserver preserver,
            CoreToolsKeys keys,
            ToolProfileService profileService,
            DisplayService displayService
    ) {
        this.plugin = plugin;
        this.preserver = preserver;
        this.keys = keys;
        this.profileService = profileService;
        this.displayService = displayService;
    }

    /**
     * Builds the same stack the real craft produces, so the shown result matches the crafted one.
     */
    public ItemStack preview(CraftAction action) {
        return transform(action);
    }

    /**
     * Damage is read from the base item before the material change and set inside the meta
     * callback, clamped to one below the new material's max durability. Example: damage 300 on a
     * material with max 250 becomes 249, and a material with max 0 gets 0.
     */
    public ItemStack transform(CraftAction action) {
        int damage = currentDamage(action.baseItem());
        ItemStack result = preserver.changeMaterial(action.baseItem(), action.outputMaterial(), meta -> {
            displayService.removeGeneratedSkinLore(meta);
            SkinnedToolData.clear(meta.getPersistentDataContainer(), keys);
            profileService.clearCoreToolsProfile(meta);
            if (meta instanceof Damageable damageable) {
                damageable.setDamage(Math.min(damage, Math.max(0, action.outputMaterial().getMaxDurability() - 1)));
            }
        });
        // The profile is cleared again on the finished stack, in addition to the meta-level clear
        // inside the callback.
        profileService.clearCoreToolsProfile(result);
        return result;
    }

    /**
     * Returns empty when the item has no meta or carries no skin data, which lets callers tell a
     * plain item from a skinned one. The target is the clean material saved when the skin was
     * applied, not a recipe output.
     */
    public Optional<ItemStack> transformSkinnedItem(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return Optional.empty();
        Optional<SkinnedToolData> data = SkinnedToolData.read(meta.getPersistentDataContainer(), keys);
        if (data.isEmpty()) return Optional.empty();
        Material clean = data.get().cleanMaterial();
        int damage = currentDamage(item);
        ItemStack result = preserver.changeMaterial(item, clean, updatedMeta -> {
            displayService.removeGeneratedSkinLore(updatedMeta);
            SkinnedToolData.clear(updatedMeta.getPersistentDataContainer(), keys);
            profileService.clearCoreToolsProfile(updatedMeta);
            if (updatedMeta instanceof Damageable damageable) {
                damageable.setDamage(Math.min(damage, Math.max(0, clean.getMaxDurability() - 1)));
            }
        });
        profileService.clearCoreToolsProfile(result);
        return Optional.of(result);
    }

    public boolean consumeShears() {
        return plugin.configService().config().getBoolean("skin-removal.consume-tool", false);
    }

    public boolean damageShears() {
        return plugin.configService().config().getBoolean("skin-removal.damage-tool", true);
    }

    public int shearsDamageAmount() {
        // Read on each call with a default of 1; the value is not range-checked here.
        return plugin.configService().config().getInt("skin-removal.damage-amount", 1);
    }

    /**
     * Uses the same config key and SHEARS fallback as the recipe registry's removal tool, so both
     * resolve the same material.
     */
    public Material removalTool() {
        String configured = plugin.configService().config().getString("skin-removal.tool", "SHEARS");
        Material material = Material.matchMaterial(configured == null ? "SHEARS" : configured);
        return material == null ? Material.SHEARS : material;
    }

    private int currentDamage(ItemStack item) {
        // An item without Damageable meta or without stored damage counts as 0.
        if (item.getItemMeta() instanceof Damageable damageable && damageable.hasDamage()) return damageable.getDamage();
        return 0;
    }
}

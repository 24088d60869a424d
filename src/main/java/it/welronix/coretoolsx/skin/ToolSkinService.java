/*
 * Applies a skin to a tool during crafting. The base item's material is swapped for the skin's
 * output material, and skin data, cosmetic durability and display are written onto the new meta.
 * The skinned profile is then set on the finished stack. The base item's original material is
 * stored in SkinnedToolData as the clean material, which skin removal later restores.
 */
package it.welronix.coretoolsx.skin;

import it.welronix.coretoolsx.CoreToolsXPlugin;
import it.welronix.coretoolsx.domain.ToolSkinDefinition;
import it.welronix.coretoolsx.item.CoreToolsKeys;
import it.welronix.coretoolsx.item.CosmeticDurabilityService;
import it.welronix.coretoolsx.item.DisplayService;
import it.welronix.coretoolsx.item.ItemDataPreserver;
import it.welronix.coretoolsx.item.SkinnedToolData;
import it.welronix.coretoolsx.item.ToolProfileService;
import it.welronix.coretoolsx.recipe.CraftAction;

import java.util.Optional;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;

public final class ToolSkinService {
    private final CoreToolsXPlugin plugin;
    private final ItemDataPreserver preserver;
    private final CoreToolsKeys keys;
    private final ToolProfileService profileService;
    private final DisplayService displayService;
    private final CosmeticDurabilityService cosmeticDurabilityService;

    public ToolSkinService(
            CoreToolsXPlugin plugin,
            ItemDataPreserver preserver,
            CoreToolsKeys keys,
            ToolProfileService profileService,
            DisplayService displayService,
            CosmeticDurabilityService cosmeticDurabilityService
    ) {
        this.plugin = plugin;
        this.preserver = preserver;
        this.keys = keys;
        this.profileService = profileService;
        this.displayService = displayService;
        this.cosmeticDurabilityService = cosmeticDurabilityService;
    }

    public ItemStack preview(CraftAction action) {
        return transform(action);
    }

    public ItemStack transform(CraftAction action) {
        // Throws NoSuchElementException when the action has no skin, so callers must pass a skin
        // craft.
        ToolSkinDefinition skin = action.skin().orElseThrow();
        // Captured before the swap, because afterwards the stack's type is the skin's output
        // material.
        Material cleanMaterial = action.baseItem().getType();
        int damage = currentDamage(action.baseItem());
        ItemStack result = preserver.changeMaterial(action.baseItem(), action.outputMaterial(), meta -> {
            // Whether lore is shown is read from skins.lore.enabled at craft time and stored in
            // the item's data along with the version, visual skin and inventory model mode.
            SkinnedToolData data = new SkinnedToolData(SkinnedToolData.CURRENT_VERSION, skin.visualSkin(), cleanMaterial, skin.inventoryModelMode(), plugin.configService().config().getBoolean("skins.lore.enabled", true));
            data.write(meta.getPersistentDataContainer(), keys);
            cosmeticDurabilityService.initialize(meta, skin, action.piece());
            displayService.applySkinDisplay(meta, skin, cleanMaterial);
        });
        // The damage read before the change goes to the profile, which is applied to the finished
        // stack and not inside the meta callback.
        profileService.applySkinnedToolProfile(result, action.piece(), damage, skin.visualSkin(), skin.inventoryModelMode());
        return result;
    }

    /**
     * Never produces a stack; every call returns empty whatever the matrix or vanilla result.
     */
    public Optional<ItemStack> refreshDyedPreview(ItemStack[] matrix, ItemStack vanillaResult) {
        return Optional.empty();
    }

    private int currentDamage(ItemStack item) {
        // An item without Damageable meta or without stored damage counts as 0.
        if (item.getItemMeta() instanceof Damageable damageable && damageable.hasDamage()) return damageable.getDamage();
        return 0;
    }
}

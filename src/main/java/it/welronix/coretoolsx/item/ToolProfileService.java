/*
 * Gives a skinned tool the gameplay components of the netherite tool of the same type while it
 * keeps its own material, and can take them off again. applySkinnedToolProfile copies the
 * components in NETHERITE_PROFILE_COMPONENTS from a fresh netherite stack, then edits the meta to
 * cap the stack size, set netherite durability, apply the fire-resistance policy and pick an item
 * model. clearCoreToolsProfile undoes both halves: it resets the same component set and nulls the
 * meta overrides. The fire-resistance outcome depends on the "skin-stripping.enabled" config flag.
 */
package it.welronix.coretoolsx.item;

import io.papermc.paper.datacomponent.DataComponentType;
import io.papermc.paper.datacomponent.DataComponentTypes;

import it.welronix.coretoolsx.CoreToolsXPlugin;
import it.welronix.coretoolsx.domain.InventoryModelMode;
import it.welronix.coretoolsx.domain.ToolMaterialRegistry;
import it.welronix.coretoolsx.domain.ToolTier;
import it.welronix.coretoolsx.domain.ToolType;

import java.util.Locale;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.tag.DamageTypeTags;

public final class ToolProfileService {
    /**
     * Shared by apply and clear, so a component added here is both copied from netherite and reset
     * on clear.
     */
    private static final Set<DataComponentType> NETHERITE_PROFILE_COMPONENTS = Set.of(
        DataComponentTypes.MAX_STACK_SIZE,
        DataComponentTypes.MAX_DAMAGE,
        DataComponentTypes.TOOL,
        DataComponentTypes.ATTRIBUTE_MODIFIERS,
        DataComponentTypes.WEAPON,
        DataComponentTypes.ENCHANTABLE,
        DataComponentTypes.REPAIRABLE,
        DataComponentTypes.DAMAGE_TYPE,
        DataComponentTypes.KINETIC_WEAPON,
        DataComponentTypes.PIERCING_WEAPON,
        DataComponentTypes.ATTACK_RANGE,
        DataComponentTypes.USE_EFFECTS,
        DataComponentTypes.MINIMUM_ATTACK_CHARGE
    );

    private final CoreToolsXPlugin plugin;

    public ToolProfileService(CoreToolsXPlugin plugin) {
        this.plugin = plugin;
    }

    public void applySkinnedToolProfile(
        ItemStack item,
        ToolType type,
        int preservedDamage,
        ToolTier visualTier,
        InventoryModelMode inventoryModelMode
    ) {
        // Throws NoSuchElementException when the registry has no netherite material for this tool
        // type.
        Material netherite = ToolMaterialRegistry.material(ToolTier.NETHERITE, type).orElseThrow();
        // The predicate limits the copy to components in the set, taken from a default netherite
        // stack of the same tool type.
        item.copyDataFrom(ItemStack.of(netherite), NETHERITE_PROFILE_COMPONENTS::contains);
        // Runs after the copy, so the durability and stack-size values set in the meta land on top
        // of the copied components.
        item.editMeta(meta -> applySkinnedToolMeta(meta, type, preservedDamage, visualTier, inventoryModelMode));
    }

    private void applySkinnedToolMeta(
        ItemMeta meta,
        ToolType type,
        int preservedDamage,
        ToolTier visualTier,
        InventoryModelMode inventoryModelMode
    ) {
        // Same lookup as in the caller, and it throws in the same way when no netherite material
        // exists.
        Material netherite = ToolMaterialRegistry.material(ToolTier.NETHERITE, type).orElseThrow();
        meta.setMaxStackSize(1);
        if (meta instanceof Damageable damageable) {
            // Keeps max damage at least 1 even if the material reports 0 durability, so the clamp
            // below never goes negative.
            int maxDurability = Math.max(1, netherite.getMaxDurability());
            damageable.setMaxDamage(maxDurability);
            // Keeps the preserved damage below the break point: with a max of 100 and a preserved
            // damage of 150, damage becomes 99, leaving one use.
            damageable.setDamage(Math.min(preservedDamage, maxDurability - 1));
        }
        applySkinFireResistancePolicy(meta);
        applyInventoryModel(meta, type, visualTier, inventoryModelMode);
    }

    /**
     * Meta-level half of the reset; it nulls each override that applySkinnedToolMeta and the fire
     * policy may have set.
     */
    public void clearCoreToolsProfile(ItemMeta meta) {
        if (meta instanceof Damageable damageable) {
            damageable.setMaxDamage(null);
        }
        meta.setMaxStackSize(null);
        meta.setDamageResistant(null);
        meta.setItemModel(null);
    }

    public void clearCoreToolsProfile(ItemStack item) {
        // Resets each copied component to the value that the item's own material provides, undoing
        // the netherite copy.
        for (DataComponentType type : NETHERITE_PROFILE_COMPONENTS) {
            item.resetData(type);
        }
        item.editMeta(this::clearCoreToolsProfile);
    }

    /**
     * Returns true only when the meta was changed. With stripping enabled, fire resistance is
     * removed so the skin can burn; otherwise it is forced to the IS_FIRE tag. For example, an
     * item with no resistance and stripping disabled gets IS_FIRE and the method returns true.
     */
    public boolean applySkinFireResistancePolicy(ItemMeta meta) {
        if (plugin.configService().config().getBoolean("skin-stripping.enabled", false)) {
            if (!meta.hasDamageResistant()) {
                return false;
            }
            meta.setDamageResistant(null);
            return true;
        }

        // Already resistant to the fire tag: nothing to change.
        if (meta.hasDamageResistant() && DamageTypeTags.IS_FIRE.equals(meta.getDamageResistant())) {
            return false;
        }
        meta.setDamageResistant(DamageTypeTags.IS_FIRE);
        return true;
    }

    private void applyInventoryModel(
        ItemMeta meta,
        ToolType type,
        ToolTier visualTier,
        InventoryModelMode inventoryModelMode
    ) {
        // REAL_TIER points the model at "skinned/<material>" in the plugin namespace; a visual
        // material of DIAMOND_PICKAXE gives "skinned/diamond_pickaxe". Every other mode clears the
        // model, so the item renders as its real material.
        if (inventoryModelMode == InventoryModelMode.REAL_TIER) {
            Material visualMaterial = ToolMaterialRegistry.material(visualTier, type).orElseThrow();
            meta.setItemModel(new NamespacedKey(plugin, "skinned/" + visualMaterial.name().toLowerCase(Locale.ROOT)));
            return;
        }
        meta.setItemModel(null);
    }
}

/*
 * Each piece carries its config key, a vanilla cost and an equipment slot group, which is MAINHAND
 * for all six. CosmeticDurabilityService uses configKey as the last segment of a per-item config
 * path.
 */
package it.welronix.coretoolsx.domain;

import org.bukkit.inventory.EquipmentSlotGroup;

/** A tangible tool piece. */
public enum ToolType {
    /**
     * The second argument is the vanilla cost: 3 for pickaxe and axe, 2 for sword and hoe, 1 for
     * shovel and spear.
     */
    SWORD("sword", 2, EquipmentSlotGroup.MAINHAND),
    PICKAXE("pickaxe", 3, EquipmentSlotGroup.MAINHAND),
    AXE("axe", 3, EquipmentSlotGroup.MAINHAND),
    SHOVEL("shovel", 1, EquipmentSlotGroup.MAINHAND),
    HOE("hoe", 2, EquipmentSlotGroup.MAINHAND),
    SPEAR("spear", 1, EquipmentSlotGroup.MAINHAND);

    private final String configKey;
    private final int vanillaCost;
    private final EquipmentSlotGroup slotGroup;

    ToolType(String configKey, int vanillaCost, EquipmentSlotGroup slotGroup) {
        this.configKey = configKey;
        this.vanillaCost = vanillaCost;
        this.slotGroup = slotGroup;
    }

    public String configKey() {
        return configKey;
    }

    public int vanillaCost() {
        return vanillaCost;
    }

    public EquipmentSlotGroup slotGroup() {
        return slotGroup;
    }
}

// Stands in for the Paper server API: a smithing table's template and equipment slots.
package org.bukkit.inventory;

public final class SmithingInventory {
    private final ItemStack template;
    private final ItemStack equipment;

    public SmithingInventory(ItemStack template, ItemStack equipment) {
        this.template = template;
        this.equipment = equipment;
    }

    public ItemStack getInputTemplate() {
        return template;
    }

    public ItemStack getInputEquipment() {
        return equipment;
    }
}

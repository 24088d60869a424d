// Stands in for the Paper server API: a kind of item data. A fresh stack takes each value from its
// material: its stack size, its durability as max damage, and for a damageable tool the tool's own
// stats, which the stand-in names by the material they belong to.
package io.papermc.paper.datacomponent;

import org.bukkit.Material;

public enum DataComponentType {
    MAX_STACK_SIZE,
    MAX_DAMAGE,
    TOOL,
    ATTRIBUTE_MODIFIERS,
    WEAPON,
    ENCHANTABLE,
    REPAIRABLE,
    DAMAGE_TYPE,
    KINETIC_WEAPON,
    PIERCING_WEAPON,
    ATTACK_RANGE,
    USE_EFFECTS,
    MINIMUM_ATTACK_CHARGE;

    /** Null when a fresh stack of the material has no such data. */
    public Object defaultValue(Material material) {
        boolean damageable = material.getMaxDurability() > 0;
        return switch (this) {
            case MAX_STACK_SIZE -> damageable ? 1 : 64;
            case MAX_DAMAGE -> damageable ? Integer.valueOf(material.getMaxDurability()) : null;
            default -> damageable ? material : null;
        };
    }
}

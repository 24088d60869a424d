// Stands in for the Paper server API.
package io.papermc.paper.datacomponent;

/**
 * Only thirteen kinds, as plain enum constants, unlike Paper, whose many fields are typed valued
 * or non-valued component types.
 */
public final class DataComponentTypes {
    public static final DataComponentType MAX_STACK_SIZE = DataComponentType.MAX_STACK_SIZE;
    public static final DataComponentType MAX_DAMAGE = DataComponentType.MAX_DAMAGE;
    public static final DataComponentType TOOL = DataComponentType.TOOL;
    public static final DataComponentType ATTRIBUTE_MODIFIERS = DataComponentType.ATTRIBUTE_MODIFIERS;
    public static final DataComponentType WEAPON = DataComponentType.WEAPON;
    public static final DataComponentType ENCHANTABLE = DataComponentType.ENCHANTABLE;
    public static final DataComponentType REPAIRABLE = DataComponentType.REPAIRABLE;
    public static final DataComponentType DAMAGE_TYPE = DataComponentType.DAMAGE_TYPE;
    public static final DataComponentType KINETIC_WEAPON = DataComponentType.KINETIC_WEAPON;
    public static final DataComponentType PIERCING_WEAPON = DataComponentType.PIERCING_WEAPON;
    public static final DataComponentType ATTACK_RANGE = DataComponentType.ATTACK_RANGE;
    public static final DataComponentType USE_EFFECTS = DataComponentType.USE_EFFECTS;
    public static final DataComponentType MINIMUM_ATTACK_CHARGE = DataComponentType.MINIMUM_ATTACK_CHARGE;

    private DataComponentTypes() {
    }
}

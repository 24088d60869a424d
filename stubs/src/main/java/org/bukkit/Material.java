// Stands in for the Paper server API: the materials that the plugin, its default files and the
// vanilla tool recipes name, with the game's tool durabilities.
package org.bukkit;

import java.util.Locale;

public enum Material implements Keyed {
    AIR(0),
    STICK(0),
    OAK_PLANKS(0),
    COBBLESTONE(0),
    COBBLED_DEEPSLATE(0),
    BLACKSTONE(0),
    COPPER_INGOT(0),
    IRON_INGOT(0),
    GOLD_INGOT(0),
    DIAMOND(0),
    NETHERITE_UPGRADE_SMITHING_TEMPLATE(0),
    SHEARS(238),
    WOODEN_SWORD(59), WOODEN_PICKAXE(59), WOODEN_AXE(59), WOODEN_SHOVEL(59), WOODEN_HOE(59), WOODEN_SPEAR(59),
    STONE_SWORD(131), STONE_PICKAXE(131), STONE_AXE(131), STONE_SHOVEL(131), STONE_HOE(131), STONE_SPEAR(131),
    COPPER_SWORD(190), COPPER_PICKAXE(190), COPPER_AXE(190), COPPER_SHOVEL(190), COPPER_HOE(190), COPPER_SPEAR(190),
    IRON_SWORD(250), IRON_PICKAXE(250), IRON_AXE(250), IRON_SHOVEL(250), IRON_HOE(250), IRON_SPEAR(250),
    GOLDEN_SWORD(32), GOLDEN_PICKAXE(32), GOLDEN_AXE(32), GOLDEN_SHOVEL(32), GOLDEN_HOE(32), GOLDEN_SPEAR(32),
    DIAMOND_SWORD(1561), DIAMOND_PICKAXE(1561), DIAMOND_AXE(1561), DIAMOND_SHOVEL(1561), DIAMOND_HOE(1561), DIAMOND_SPEAR(1561),
    NETHERITE_SWORD(2031), NETHERITE_PICKAXE(2031), NETHERITE_AXE(2031), NETHERITE_SHOVEL(2031), NETHERITE_HOE(2031), NETHERITE_SPEAR(2031);

    private final short maxDurability;

    Material(int maxDurability) {
        this.maxDurability = (short) maxDurability;
    }

    /** Case-insensitive, with an optional "minecraft:" prefix; null when no material has the name. */
    public static Material matchMaterial(String name) {
        String normalized = name.trim().toUpperCase(Locale.ROOT);
        if (normalized.startsWith("MINECRAFT:")) {
            normalized = normalized.substring("MINECRAFT:".length());
        }
        try {
            return valueOf(normalized);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    public boolean isAir() {
        return this == AIR;
    }

    /** 0 for materials that cannot be damaged. */
    public short getMaxDurability() {
        return maxDurability;
    }

    @Override
    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }
}

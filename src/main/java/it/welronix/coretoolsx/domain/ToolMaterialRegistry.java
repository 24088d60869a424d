/*
 * Builds fixed lookup tables between tool materials and their tier and piece once, when the class
 * loads, and serves them through static methods that return Optionals. For each tier a
 * material-name prefix is joined with six piece suffixes and resolved with Material.matchMaterial.
 * Names the running server does not know are skipped, so lookups for them come back empty and
 * isTool is false. The three maps are filled together in registerSingle, so a material is in all
 * of them or in none. The parse methods turn config strings into tier or type constants and return
 * empty instead of throwing.
 */
package it.welronix.coretoolsx.domain;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.bukkit.Material;

/** Canonical tool material families, looked up by tier and type. */
public final class ToolMaterialRegistry {
    /**
     * Tier to piece to material; an inner map is created only once a tier resolves at least one
     * material.
     */
    private static final Map<ToolTier, Map<ToolType, Material>> BY_TIER = new EnumMap<>(ToolTier.class);
    /**
     * Reverse lookups, filled in the same step as BY_TIER.
     */
    private static final Map<Material, ToolTier> TIER_BY_MATERIAL = new HashMap<>();
    private static final Map<Material, ToolType> TYPE_BY_MATERIAL = new HashMap<>();

    static {
        // The prefixes are material-name prefixes, not tier names: WOOD uses WOODEN, giving
        // WOODEN_SWORD, and GOLD uses GOLDEN.
        registerTier(ToolTier.WOOD, "WOODEN");
        registerTier(ToolTier.STONE, "STONE");
        registerTier(ToolTier.COPPER, "COPPER");
        registerTier(ToolTier.IRON, "IRON");
        registerTier(ToolTier.GOLD, "GOLDEN");
        registerTier(ToolTier.DIAMOND, "DIAMOND");
        registerTier(ToolTier.NETHERITE, "NETHERITE");
    }

    private ToolMaterialRegistry() {
    }

    /**
     * getOrDefault with an empty map means a tier that registered nothing yields empty instead of
     * failing on a null inner map.
     */
    public static Optional<Material> material(ToolTier tier, ToolType piece) {
        return Optional.ofNullable(BY_TIER.getOrDefault(tier, Map.of()).get(piece));
    }

    public static Optional<ToolTier> tier(Material material) {
        return Optional.ofNullable(TIER_BY_MATERIAL.get(material));
    }

    public static Optional<ToolType> type(Material material) {
        return Optional.ofNullable(TYPE_BY_MATERIAL.get(material));
    }

    /**
     * Same result as type; both names read the same map.
     */
    public static Optional<ToolType> piece(Material material) {
        return type(material);
    }

    public static boolean isTool(Material material) {
        return TYPE_BY_MATERIAL.containsKey(material);
    }

    /**
     * Case-insensitive, hyphens become underscores: "diamond" gives DIAMOND, but "wooden" gives
     * empty because the constant is WOOD; null raises NullPointerException, which is caught and
     * also gives empty.
     */
    public static Optional<ToolTier> parseTier(String raw) {
        try {
            return Optional.of(ToolTier.valueOf(raw.toUpperCase(Locale.ROOT).replace('-', '_')));
        } catch (IllegalArgumentException | NullPointerException ignored) {
            return Optional.empty();
        }
    }

    /**
     * Same rules as parseTier, so "pickaxe" gives PICKAXE and an unknown name gives empty.
     */
    public static Optional<ToolType> parseType(String raw) {
        try {
            return Optional.of(ToolType.valueOf(raw.toUpperCase(Locale.ROOT).replace('-', '_')));
        } catch (IllegalArgumentException | NullPointerException ignored) {
            return Optional.empty();
        }
    }

    private static void registerTier(ToolTier tier, String materialPrefix) {
        registerSingle(tier, ToolType.SWORD, materialPrefix + "_SWORD");
        registerSingle(tier, ToolType.PICKAXE, materialPrefix + "_PICKAXE");
        registerSingle(tier, ToolType.AXE, materialPrefix + "_AXE");
        registerSingle(tier, ToolType.SHOVEL, materialPrefix + "_SHOVEL");
        registerSingle(tier, ToolType.HOE, materialPrefix + "_HOE");
        registerSingle(tier, ToolType.SPEAR, materialPrefix + "_SPEAR");
    }

    /**
     * A null from matchMaterial returns before any map is touched, which keeps the three maps in
     * step.
     */
    private static void registerSingle(ToolTier tier, ToolType type, String materialName) {
        Material material = Material.matchMaterial(materialName);
        if (material == null) {
            return;
        }
        BY_TIER.computeIfAbsent(tier, ignored -> new EnumMap<>(ToolType.class)).put(type, material);
        TIER_BY_MATERIAL.put(material, tier);
        TYPE_BY_MATERIAL.put(material, type);
    }
}

/*
 * Builds the DefinitionCatalog from the upgrades section of tool-upgrades.yml and the skins
 * section of tool-skins.yml, turning each enabled entry into a definition. Each per-entry loader
 * returns Optional.empty() for an entry it cannot use, mostly with a logged warning, and the
 * streams drop those entries, so one bad entry disables only itself. Materials, enums and
 * ingredient groups are matched leniently, and unknown values are reported and treated as unset.
 * The ConfigService must have been reloaded first, because its two definition files and the main
 * config's ingredient-groups and defaults are read here.
 */
package it.welronix.coretoolsx.config;

import it.welronix.coretoolsx.CoreToolsXPlugin;
import it.welronix.coretoolsx.domain.CostMode;
import it.welronix.coretoolsx.domain.DefinitionCatalog;
import it.welronix.coretoolsx.domain.InventoryModelMode;
import it.welronix.coretoolsx.domain.ToolMaterialRegistry;
import it.welronix.coretoolsx.domain.ToolSkinDefinition;
import it.welronix.coretoolsx.domain.ToolTier;
import it.welronix.coretoolsx.domain.ToolType;
import it.welronix.coretoolsx.domain.ToolUpgradeDefinition;

import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;

public final class DefinitionLoader {
    private final CoreToolsXPlugin plugin;

    public DefinitionLoader(CoreToolsXPlugin plugin) {
        this.plugin = plugin;
    }

    public DefinitionCatalog load(ConfigService configService) {
        return new DefinitionCatalog(
                loadUpgrades(configService, configService.toolUpgrades().getConfigurationSection("upgrades")),
                loadSkins(configService, configService.toolSkins().getConfigurationSection("skins"))
        );
    }

    private List<ToolUpgradeDefinition> loadUpgrades(ConfigService configService, ConfigurationSection section) {
        if (section == null) {
            return List.of();
        }
        // Keys keep the section's order; a key whose value is not a section gives null and is
        // dropped by loadUpgrade.
        return section.getKeys(false).stream()
                .map(id -> loadUpgrade(configService, section.getConfigurationSection(id), id))
                .flatMap(Optional::stream)
                .toList();
    }

    private Optional<ToolUpgradeDefinition> loadUpgrade(ConfigService configService, ConfigurationSection section, String id) {
        // enabled defaults to true; a disabled entry or one that is not a section is dropped
        // without a warning.
        if (section == null || !section.getBoolean("enabled", true)) {
            return Optional.empty();
        }
        // An unknown tier or material only warns and becomes empty, so the checks below may then
        // disable the upgrade.
        Optional<ToolTier> fromTier = optionalEnum(ToolTier.class, section.getString("from-tier"));
        Optional<ToolTier> toTier = optionalEnum(ToolTier.class, section.getString("to-tier"));
        Optional<Material> fromMaterial = optionalMaterial(section.getString("from-material"), "upgrade " + id);
        Optional<Material> toMaterial = optionalMaterial(section.getString("to-material"), "upgrade " + id);
        Set<Material> ingredients = resolveIngredients(configService, section.getString("ingredient"), "upgrade " + id + " ingredient");
        // An upgrade needs at least one ingredient; resolveIngredients has already logged the
        // reason.
        if (ingredients.isEmpty()) {
            return Optional.empty();
        }
        // The source and the target each need a tier or a material, and either one is enough.
        if (fromTier.isEmpty() && fromMaterial.isEmpty()) {
            warn("Upgrade " + id + " is disabled: missing from-tier or from-material.");
            return Optional.empty();
        }
        if (toTier.isEmpty() && toMaterial.isEmpty()) {
            warn("Upgrade " + id + " is disabled: missing to-tier or to-material.");
            return Optional.empty();
        }
        // The per-upgrade cost-mode falls back to the global upgrades.cost-mode setting.
        CostMode defaultCostMode = optionalEnum(CostMode.class, configService.config().getString("upgrades.cost-mode"))
                .orElse(CostMode.VANILLA_RECIPE_COST);
        CostMode costMode = optionalEnum(CostMode.class, section.getString("cost-mode")).orElse(defaultCostMode);
        // The amount comes from count, or from custom-cost when count is missing or not positive,
        // or is empty when neither is set. The permission defaults to coretoolsx.upgrade.<id>, so
        // id iron_to_diamond gives coretoolsx.upgrade.iron_to_diamond.
        return Optional.of(new ToolUpgradeDefinition(
                id,
                true,
                fromTier,
                fromMaterial,
                toTier,
                toMaterial,
                ingredients,
                costMode,
                optionalPositive(section, "count").or(() -> optionalPositive(section, "custom-cost")),
                section.getString("permission", "coretoolsx.upgrade." + id)
        ));
    }

    private List<ToolSkinDefinition> loadSkins(ConfigService configService, ConfigurationSection section) {
        if (section == null) {
            return List.of();
        }
        return section.getKeys(false).stream()
                .map(id -> loadSkin(configService, section.getConfigurationSection(id), id))
                .flatMap(Optional::stream)
                .toList();
    }

    private Optional<ToolSkinDefinition> loadSkin(ConfigService configService, ConfigurationSection section, String id) {
        if (section == null || !section.getBoolean("enabled", true)) {
            return Optional.empty();
        }
        // The section key itself must parse as a tier through ToolMaterialRegistry, or the skin is
        // dropped with a warning.
        Optional<ToolTier> visualSkin = ToolMaterialRegistry.parseTier(id);
        if (visualSkin.isEmpty()) {
            warn("Skin " + id + " is disabled: unknown visual skin tier.");
            return Optional.empty();
        }
        Set<Material> ingredients = resolveIngredients(configService, section.getString("ingredient"), "skin " + id + " ingredient");
        if (ingredients.isEmpty()) {
            return Optional.empty();
        }
        // Unlike upgrades, a skin without cost-mode uses VANILLA_RECIPE_COST directly and does not
        // read upgrades.cost-mode.
        CostMode costMode = optionalEnum(CostMode.class, section.getString("cost-mode")).orElse(CostMode.VANILLA_RECIPE_COST);
        // The inventory model mode is read from the main config, so every skin gets the same
        // value.
        InventoryModelMode inventoryModelMode = optionalEnum(InventoryModelMode.class,
                configService.config().getString("tool-skin.inventory-model.mode")).orElse(InventoryModelMode.VISUAL_SKIN);
        // Skin output material for every tool type available in the visual skin tier.
        Map<ToolType, Material> outputs = new EnumMap<>(ToolType.class);
        for (ToolType type : ToolType.values()) {
            // Tool types with no material in the visual tier are left out of the map rather than
            // mapped to null.
            ToolMaterialRegistry.material(visualSkin.get(), type).ifPresent(material -> outputs.put(type, material));
        }
        // display-name defaults to titleCase(id), so id "diamond" shows as "Diamond"; outputs goes
        // in through Map.copyOf, so later changes to the local EnumMap cannot reach the
        // definition.
        return Optional.of(new ToolSkinDefinition(
                id,
                true,
                section.getString("display-name", titleCase(id)),
                visualSkin.get(),
                // The real output tier is always Netherite.
                ToolTier.NETHERITE,
                Map.copyOf(outputs),
                ingredients,
                costMode,
                optionalPositive(section, "count").or(() -> optionalPositive(section, "custom-cost")),
                section.getBoolean("dyeable", false),
                inventoryModelMode,
                section.getString("permission", "coretoolsx.skin." + id)
        ));
    }

    /**
     * A blank value means unset and gives no warning; only a name that matches no Material is
     * reported.
     */
    private Optional<Material> optionalMaterial(String raw, String context) {
        if (raw == null || raw.isBlank()) {
            return Optional.empty();
        }
        Material material = Material.matchMaterial(raw);
        if (material == null) {
            warn(context + " references unavailable Material '" + raw + "' and will be disabled.");
            return Optional.empty();
        }
        return Optional.of(material);
    }

    private Optional<Integer> optionalPositive(ConfigurationSection section, String path) {
        if (!section.contains(path)) {
            return Optional.empty();
        }
        // A present but zero, negative or non-numeric value counts as unset; for example count: 0
        // gives empty, so custom-cost is tried next.
        int value = section.getInt(path);
        return value > 0 ? Optional.of(value) : Optional.empty();
    }

    private <T extends Enum<T>> Optional<T> optionalEnum(Class<T> type, String raw) {
        if (raw == null || raw.isBlank()) {
            return Optional.empty();
        }
        try {
            // The value is normalised the same way as in validation, so "vanilla-recipe-cost"
            // matches VANILLA_RECIPE_COST; a blank value is silent, an unknown one warns.
            return Optional.of(Enum.valueOf(type, raw.toUpperCase(Locale.ROOT).replace('-', '_')));
        } catch (IllegalArgumentException ignored) {
            warn("Unknown " + type.getSimpleName() + " value '" + raw + "'.");
            return Optional.empty();
        }
    }

    private Set<Material> resolveIngredients(ConfigService configService, String raw, String context) {
        if (raw == null || raw.isBlank()) {
            warn(context + " is missing and will be disabled.");
            return Set.of();
        }
        // A direct material name wins over an ingredient group with the same name.
        Material directMaterial = Material.matchMaterial(raw);
        if (directMaterial != null) {
            return Set.of(directMaterial);
        }
        // Otherwise the value is read as a key under ingredient-groups in the main config; a
        // missing or empty group disables the entry.
        List<String> groupEntries = configService.config().getStringList("ingredient-groups." + raw);
        if (groupEntries.isEmpty()) {
            warn(context + " references unavailable Material or ingredient group '" + raw + "' and will be disabled.");
            return Set.of();
        }
        // The LinkedHashSet keeps the group's order and drops duplicates, and invalid entries are
        // skipped, so ["IRON_INGOT", "BAD", "IRON_INGOT"] gives {IRON_INGOT} plus one warning.
        Set<Material> materials = new LinkedHashSet<>();
        for (String entry : groupEntries) {
            Material material = Material.matchMaterial(entry);
            if (material == null) {
                warn(context + " group '" + raw + "' references unavailable Material '" + entry + "'.");
                continue;
            }
            materials.add(material);
        }
        // An all-invalid group returns an empty set, which both callers treat as disabling the
        // entry.
        if (materials.isEmpty()) {
            warn(context + " group '" + raw + "' is empty after validation and will be disabled.");
        }
        return Collections.unmodifiableSet(materials);
    }

    private void warn(String message) {
        plugin.getLogger().log(Level.WARNING, message);
    }

    /**
     * Only the first character is upper-cased and the rest lower-cased, so "ROSE_GOLD" becomes
     * "Rose_gold" and underscores stay as they are.
     */
    private String titleCase(String id) {
        if (id.isBlank()) {
            return id;
        }
        return id.substring(0, 1).toUpperCase(Locale.ROOT) + id.substring(1).toLowerCase(Locale.ROOT);
    }
}

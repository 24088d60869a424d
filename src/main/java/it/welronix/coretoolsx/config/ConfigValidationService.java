/*
 * Checks the loaded configuration and the skin definitions for values the plugin cannot use,
 * logging a warning for each. Nothing is thrown and nothing is corrected, so loading carries on
 * with whatever the loader does with those values. validate() runs the checks in a fixed order
 * against a ConfigService that must already have been reloaded, and against the DefinitionCatalog
 * built from it. Enum settings are matched leniently: case is ignored and hyphens become
 * underscores.
 */
package it.welronix.coretoolsx.config;

import it.welronix.coretoolsx.domain.CustomItemBehavior;
import it.welronix.coretoolsx.domain.DefinitionCatalog;
import it.welronix.coretoolsx.domain.InventoryModelMode;
import it.welronix.coretoolsx.domain.ToolType;
import it.welronix.coretoolsx.item.CosmeticDurabilityMode;
import it.welronix.coretoolsx.item.CosmeticMendingMode;

import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class ConfigValidationService {
    private final JavaPlugin plugin;

    public ConfigValidationService(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void validate(ConfigService configService, DefinitionCatalog definitions) {
        validateIngredientGroups(configService.config().getConfigurationSection("ingredient-groups"));
        validateInventoryModel(configService);
        validateSkinDurability(configService, definitions);
        validateFixedV1Settings(configService);
        validateSkinRemoval(configService);
        validateCompatibility(configService);
    }

    private void validateInventoryModel(ConfigService configService) {
        String raw = configService.config().getString("tool-skin.inventory-model.mode", "VISUAL_SKIN");
        if (enumValue(InventoryModelMode.class, raw) == null) {
            invalid("tool-skin.inventory-model.mode supports only VISUAL_SKIN or REAL_TIER.");
        }
    }

    private void validateIngredientGroups(ConfigurationSection section) {
        if (section == null) {
            return;
        }
        // Each group must be a non-empty list; an empty or non-list entry reads as an empty list,
        // gives one warning, and its materials are not checked.
        for (String groupId : section.getKeys(false)) {
            if (section.getStringList(groupId).isEmpty()) {
                invalid("ingredient-groups." + groupId + " must contain at least one material.");
                continue;
            }
            for (String raw : section.getStringList(groupId)) {
                // Each bad name is reported separately, so a group with two unknown materials
                // yields two warnings.
                if (Material.matchMaterial(raw) == null) {
                    invalid("ingredient-groups." + groupId + " contains invalid material '" + raw + "'.");
                }
            }
        }
    }

    private void validateSkinDurability(ConfigService configService, DefinitionCatalog definitions) {
        FileConfiguration skinConfig = configService.toolSkins();
        String modeRaw = skinConfig.getString("skin-durability.mode");
        // A missing or blank mode means DISABLED; an unknown value is reported and then treated as
        // DISABLED so the remaining checks still run.
        CosmeticDurabilityMode mode = modeRaw == null || modeRaw.isBlank()
                ? CosmeticDurabilityMode.DISABLED
                : enumValue(CosmeticDurabilityMode.class, modeRaw);
        if (mode == null) {
            invalid("tool-skins.yml skin-durability.mode has an invalid value.");
            mode = CosmeticDurabilityMode.DISABLED;
        }
        String mendingRaw = skinConfig.getString("skin-durability.mending.mode");
        if (mendingRaw != null && !mendingRaw.isBlank() && enumValue(CosmeticMendingMode.class, mendingRaw) == null) {
            invalid("tool-skins.yml skin-durability.mending.mode has an invalid value.");
        }
        // The mending and damage modes are checked even when durability is disabled.
        String damageMode = skinConfig.getString("skin-durability.damage.mode", "MIRROR_REAL_DAMAGE");
        if (!"MIRROR_REAL_DAMAGE".equalsIgnoreCase(damageMode)) {
            invalid("tool-skins.yml skin-durability.damage.mode supports only MIRROR_REAL_DAMAGE in v1.");
        }
        // With durability disabled, the max-durability values and material maps are not checked.
        if (mode == CosmeticDurabilityMode.DISABLED) {
            return;
        }
        // The global maximum is required whenever durability is enabled, whatever the mode.
        if (skinConfig.getInt("skin-durability.global.max-durability", 0) <= 0) {
            invalid("tool-skins.yml skin-durability.global.max-durability must be > 0.");
        }

        // The by-skin and by-item material maps are both checked in any enabled mode, not only in
        // their own mode.
        validatePositiveScalarMap(skinConfig.getConfigurationSection("skin-durability.by-skin.materials"), "tool-skins.yml skin-durability.by-skin.materials");
        ConfigurationSection byItemMaterials = skinConfig.getConfigurationSection("skin-durability.by-item.materials");
        if (byItemMaterials != null) {
            for (String skinId : byItemMaterials.getKeys(false)) {
                validateByItemMaterial(byItemMaterials.getConfigurationSection(skinId), "tool-skins.yml skin-durability.by-item.materials." + skinId);
            }
        }

        // BY_ITEM mode also requires the by-skin default, on top of its own by-item default
        // checked below.
        if (mode == CosmeticDurabilityMode.BY_SKIN || mode == CosmeticDurabilityMode.BY_ITEM) {
            int defaultMax = skinConfig.getInt("skin-durability.by-skin.default-max-durability", 0);
            if (defaultMax <= 0) {
                invalid("tool-skins.yml skin-durability.by-skin.default-max-durability must be > 0.");
            }
            ConfigurationSection skins = skinConfig.getConfigurationSection("skin-durability.by-skin.materials");
            // Only skins present in the catalog are looked up, using their lower-cased id; a value
            // that is missing or not numeric reads as 0 and is reported.
            definitions.skins().forEach(skin -> {
                String skinId = skin.id().toLowerCase(Locale.ROOT);
                if (skins != null && skins.contains(skinId)) {
                    int max = skins.getInt(skinId);
                    if (max <= 0) {
                        invalid("tool-skins.yml skin-durability.by-skin.materials." + skinId + " must be > 0.");
                    }
                }
            });
        }
        if (mode == CosmeticDurabilityMode.BY_ITEM && skinConfig.getInt("skin-durability.by-item.default-max-durability", 0) <= 0) {
            invalid("tool-skins.yml skin-durability.by-item.default-max-durability must be > 0.");
        }
    }

    /**
     * Each key must hold an int above zero; getInt falls back to 0 for a non-numeric value, so
     * such a value is reported too.
     */
    private void validatePositiveScalarMap(ConfigurationSection section, String path) {
        if (section == null) {
            return;
        }
        for (String key : section.getKeys(false)) {
            if (section.getInt(key, 0) <= 0) {
                invalid(path + "." + key + " must be > 0.");
            }
        }
    }

    /**
     * Each per-skin entry must itself be a section. default-max-durability and the per-tool-type
     * keys are optional but must be positive when present, and only keys named by
     * ToolType.configKey() are checked.
     */
    private void validateByItemMaterial(ConfigurationSection section, String path) {
        if (section == null) {
            invalid(path + " must be a section.");
            return;
        }
        if (section.contains("default-max-durability") && section.getInt("default-max-durability") <= 0) {
            invalid(path + ".default-max-durability must be > 0.");
        }
        for (ToolType piece : ToolType.values()) {
            String key = piece.configKey();
            if (section.contains(key) && section.getInt(key) <= 0) {
                invalid(path + "." + key + " must be > 0.");
            }
        }
    }

    private void validateFixedV1Settings(ConfigService configService) {
        String stripMode = configService.config().getString("skin-stripping.mode", "STRIP_SKIN");
        if (!"STRIP_SKIN".equalsIgnoreCase(stripMode)) {
            invalid("skin-stripping.mode supports only STRIP_SKIN in v1.");
        }
    }

    /**
     * A null value falls back to SHEARS. A max durability of 0 means the material cannot be
     * damaged, which conflicts with damage-tool unless consume-tool takes the tool instead.
     * damage-tool defaults to true.
     */
    private void validateSkinRemoval(ConfigService configService) {
        String rawTool = configService.config().getString("skin-removal.tool", "SHEARS");
        Material tool = Material.matchMaterial(rawTool == null ? "SHEARS" : rawTool);
        if (tool == null) {
            invalid("skin-removal.tool references an invalid material.");
            return;
        }
        // The warning needs all three conditions: consume-tool false, damage-tool true and a tool
        // with no durability; the defaults (SHEARS, damage on, consume off) pass.
        if (!configService.config().getBoolean("skin-removal.consume-tool", false)
                && configService.config().getBoolean("skin-removal.damage-tool", true) && tool.getMaxDurability() <= 0) {
            invalid("skin-removal.damage-tool requires skin-removal.tool to be damageable, or consume-tool: true.");
        }
        // damage-amount defaults to 1 and must be positive even when damage-tool is off.
        if (configService.config().getInt("skin-removal.damage-amount", 1) <= 0) {
            invalid("skin-removal.damage-amount must be > 0.");
        }
    }

    private void validateCompatibility(ConfigService configService) {
        String raw = configService.config().getString("compatibility.custom-items.behavior", "BLOCK_IF_DETECTED");
        if (enumValue(CustomItemBehavior.class, raw) == null) {
            invalid("compatibility.custom-items.behavior supports only BLOCK_IF_DETECTED or REPLACE_ANYWAY.");
        }
    }

    /**
     * Returns null for a blank or unknown value instead of throwing, so each caller decides
     * whether absence is an error; for example "real-tier" parses as REAL_TIER.
     */
    private <T extends Enum<T>> T enumValue(Class<T> type, String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        try {
            return Enum.valueOf(type, raw.toUpperCase(Locale.ROOT).replace('-', '_'));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Every problem goes to the plugin logger as a warning with a fixed prefix, and validation
     * never stops the plugin.
     */
    private void invalid(String message) {
        plugin.getLogger().warning("[CoreToolsX] Invalid config: " + message);
    }
}

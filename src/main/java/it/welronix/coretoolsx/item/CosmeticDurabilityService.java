/*
 * Keeps a cosmetic durability counter for skinned tools in the item's persistent data, next to the
 * real durability. Each setting is read again from the tool-skins config on every call, so config
 * changes take effect on the next call. addDamage and repair first call ensureForSkinnedItem,
 * which finds the item's skin definition, recomputes the max, clamps the stored damage and reads
 * the state back. They then change the damage, write the meta back to the stack and report NOOP,
 * UPDATED or BROKEN. mendingPlan is static and only computes how mending points are divided.
 */
package it.welronix.coretoolsx.item;

import it.welronix.coretoolsx.CoreToolsXPlugin;
import it.welronix.coretoolsx.domain.ToolMaterialRegistry;
import it.welronix.coretoolsx.domain.ToolSkinDefinition;
import it.welronix.coretoolsx.domain.ToolType;

import java.util.Locale;
import java.util.Optional;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/** Manages synchronized visual durability for skinned tools. */
public final class CosmeticDurabilityService {
    /**
     * Used for the config and for the current skin definitions.
     */
    private final CoreToolsXPlugin plugin;
    private final CoreToolsKeys keys;

    public CosmeticDurabilityService(CoreToolsXPlugin plugin, CoreToolsKeys keys) {
        this.plugin = plugin;
        this.keys = keys;
    }

    /**
     * A missing, blank or unknown value falls back to DISABLED.
     */
    public CosmeticDurabilityMode mode() {
        return enumValue(CosmeticDurabilityMode.class, durabilityConfig().getString("skin-durability.mode"), CosmeticDurabilityMode.DISABLED);
    }

    public CosmeticMendingMode mendingMode() {
        return enumValue(CosmeticMendingMode.class, durabilityConfig().getString("skin-durability.mending.mode"), CosmeticMendingMode.DISABLED);
    }

    public boolean enabled() {
        return mode() != CosmeticDurabilityMode.DISABLED;
    }

    /**
     * A skin damage of MAX_VALUE means the SPLIT cap never applies, so 7 points give item 4 and
     * skin 3.
     */
    public static CosmeticMendingPlan mendingPlan(CosmeticMendingMode mode, int repairAmount) {
        return mendingPlan(mode, repairAmount, Integer.MAX_VALUE);
    }

    /**
     * Negative inputs become 0. DISABLED gives every point to the item, and DOUBLE gives the full
     * amount to both, so 6 points repair 6 on each.
     */
    public static CosmeticMendingPlan mendingPlan(CosmeticMendingMode mode, int repairAmount, int skinDamage) {
        int boundedRepair = Math.max(0, repairAmount);
        int usefulSkinRepair = Math.max(0, skinDamage);
        return switch (mode) {
            case DISABLED -> new CosmeticMendingPlan(boundedRepair, 0);
            case SPLIT -> splitMendingPlan(boundedRepair, usefulSkinRepair);
            case DOUBLE -> new CosmeticMendingPlan(boundedRepair, boundedRepair);
        };
    }

    // Half of the repair goes to the skin, capped at the skin's current damage; the rest goes to the item.
    private static CosmeticMendingPlan splitMendingPlan(int repairAmount, int skinDamage) {
        // Integer division favours the item: 7 points with skin damage 10 give skin 3 and item 4,
        // and with skin damage 1 they give skin 1 and item 6.
        int plannedSkinRepair = repairAmount / 2;
        int appliedSkinRepair = Math.min(plannedSkinRepair, skinDamage);
        return new CosmeticMendingPlan(repairAmount - appliedSkinRepair, appliedSkinRepair);
    }

    /**
     * Changes only the meta; the caller must store it on the stack. Existing damage is kept, but
     * the max is recomputed each time, so stored damage 6000 under a new max of 5000 becomes 5000.
     */
    public void initialize(ItemMeta meta, ToolSkinDefinition skin, ToolType piece) {
        if (!enabled()) {
            clear(meta);
            return;
        }
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        int max = resolveMaxDurability(skin.id(), piece);
        // A freshly skinned item has no damage entry and starts at 0.
        int damage = pdc.getOrDefault(keys.skinDurabilityDamage(), PersistentDataType.INTEGER, 0);
        pdc.set(keys.skinDurabilityEnabled(), PersistentDataType.BOOLEAN, true);
        pdc.set(keys.skinDurabilityMax(), PersistentDataType.INTEGER, max);
        pdc.set(keys.skinDurabilityDamage(), PersistentDataType.INTEGER, clamp(damage, 0, max));
    }

    public Optional<CosmeticDurabilityState> read(ItemMeta meta) {
        if (!enabled()) {
            return Optional.empty();
        }
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        // Only items whose enabled flag was written as true count, so items never initialised
        // return empty even while the feature is on.
        if (!Boolean.TRUE.equals(pdc.get(keys.skinDurabilityEnabled(), PersistentDataType.BOOLEAN))) {
            return Optional.empty();
        }
        // The max is kept at 1 or more so that bar's division by max never divides by zero.
        int max = Math.max(1, pdc.getOrDefault(keys.skinDurabilityMax(), PersistentDataType.INTEGER, 1));
        int damage = clamp(pdc.getOrDefault(keys.skinDurabilityDamage(), PersistentDataType.INTEGER, 0), 0, max);
        return Optional.of(new CosmeticDurabilityState(true, max, damage));
    }

    /**
     * Items without meta have no state.
     */
    public Optional<CosmeticDurabilityState> read(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        return meta == null ? Optional.empty() : read(meta);
    }

    public CosmeticDurabilityUpdate addDamage(ItemStack item, int realDamage) {
        // Other damage modes, a disabled feature or non-positive damage change nothing.
        if (!enabled() || !mirrorRealDamage() || realDamage <= 0) {
            return CosmeticDurabilityUpdate.NOOP;
        }
        ItemMeta meta = item.getItemMeta();
        // The initialisation that ensureForSkinnedItem writes into meta is saved only if this
        // method reaches setItemMeta below.
        if (meta == null || ensureForSkinnedItem(meta).isEmpty()) {
            return CosmeticDurabilityUpdate.NOOP;
        }
        // Rounded up: 1 real damage at multiplier 0.3 adds 1, while multiplier 0 adds 0 and ends
        // as NOOP.
        int addedDamage = (int) Math.ceil(realDamage * damageMultiplier());
        if (addedDamage <= 0) {
            return CosmeticDurabilityUpdate.NOOP;
        }
        // ensureForSkinnedItem has just returned a state from the same meta, so read finds one
        // here.
        CosmeticDurabilityState state = read(meta).orElseThrow();
        int updatedDamage = clamp(state.damage() + addedDamage, 0, state.max());
        meta.getPersistentDataContainer().set(keys.skinDurabilityDamage(), PersistentDataType.INTEGER, updatedDamage);
        item.setItemMeta(meta);
        // Damage 4990 of 5000 plus 20 clamps to 5000 and reports BROKEN; an item already at max
        // reports BROKEN again on each further hit.
        return updatedDamage >= state.max() ? CosmeticDurabilityUpdate.BROKEN : CosmeticDurabilityUpdate.UPDATED;
    }

    /**
     * Non-positive amounts and repairs that change nothing return NOOP without writing the meta.
     */
    public CosmeticDurabilityUpdate repair(ItemStack item, int repairAmount) {
        if (!enabled() || repairAmount <= 0) {
            return CosmeticDurabilityUpdate.NOOP;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null || ensureForSkinnedItem(meta).isEmpty()) {
            return CosmeticDurabilityUpdate.NOOP;
        }
        CosmeticDurabilityState state = read(meta).orElseThrow();
        // Damage 3 with repair 10 clamps to 0.
        int updatedDamage = clamp(state.damage() - repairAmount, 0, state.max());
        if (updatedDamage == state.damage()) {
            return CosmeticDurabilityUpdate.NOOP;
        }
        meta.getPersistentDataContainer().set(keys.skinDurabilityDamage(), PersistentDataType.INTEGER, updatedDamage);
        item.setItemMeta(meta);
        return CosmeticDurabilityUpdate.UPDATED;
    }

    /**
     * Defaults to REMOVE_SKIN when the key is missing; any other value gives false.
     */
    public boolean shouldRemoveSkinOnBreak() {
        return "REMOVE_SKIN".equalsIgnoreCase(durabilityConfig().getString("skin-durability.on-break", "REMOVE_SKIN"));
    }

    /**
     * Removes only the three durability keys; the other skin keys on the item stay.
     */
    public void clear(ItemMeta meta) {
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        pdc.remove(keys.skinDurabilityEnabled());
        pdc.remove(keys.skinDurabilityMax());
        pdc.remove(keys.skinDurabilityDamage());
    }

    /**
     * With no state the configured disabled value is returned, or "" if it is null; unknown keys
     * give "", and current and remaining are the same value.
     */
    public String placeholder(ItemMeta meta, String key) {
        Optional<CosmeticDurabilityState> state = read(meta);
        String disabled = durabilityConfig().getString("skin-durability.placeholders.disabled-value", "");
        if (state.isEmpty()) {
            return disabled == null ? "" : disabled;
        }
        CosmeticDurabilityState durability = state.get();
        return switch (key) {
            case "skin_durability_current", "skin_durability_remaining" -> String.valueOf(durability.remaining());
            case "skin_durability_max" -> String.valueOf(durability.max());
            case "skin_durability_damage" -> String.valueOf(durability.damage());
            case "skin_durability_percent" -> String.valueOf(durability.percentRemaining());
            case "skin_durability_bar" -> bar(durability);
            default -> "";
        };
    }

    /**
     * Gets the piece from the stored clean material and takes the first skin definition whose
     * visual tier equals the stored one, so if several share a tier, catalog order decides.
     */
    private Optional<CosmeticDurabilityState> ensureForSkinnedItem(ItemMeta meta) {
        Optional<SkinnedToolData> data = SkinnedToolData.read(meta.getPersistentDataContainer(), keys);
        if (data.isEmpty()) {
            return Optional.empty();
        }
        Optional<ToolType> piece = ToolMaterialRegistry.piece(data.get().cleanMaterial());
        Optional<ToolSkinDefinition> skin = plugin.definitions().skins().stream()
                .filter(definition -> definition.visualSkin() == data.get().visualSkin())
                .findFirst();
        if (piece.isEmpty() || skin.isEmpty()) {
            return Optional.empty();
        }
        // Initialising before reading makes the max follow the current config on every damage or
        // repair.
        initialize(meta, skin.get(), piece.get());
        return read(meta);
    }

    /**
     * The DISABLED branch yields 0, but initialize returns before calling here in that mode. In
     * BY_ITEM for skin "Diamond" and PICKAXE, the lookup order is
     * by-item.materials.diamond.pickaxe, then that skin's default-max-durability, then
     * by-skin.materials.diamond, then by-skin.default-max-durability, then
     * by-item.default-max-durability, and finally global, which is 5000 when unset; each result is
     * floored at 1.
     */
    private int resolveMaxDurability(String skinId, ToolType piece) {
        FileConfiguration config = durabilityConfig();
        int global = Math.max(1, config.getInt("skin-durability.global.max-durability", 5000));
        // Skin ids are matched against config keys in lowercase.
        String normalizedSkin = skinId.toLowerCase(Locale.ROOT);
        return switch (mode()) {
            case DISABLED -> 0;
            case GLOBAL -> global;
            case BY_SKIN -> Math.max(1, config.getInt("skin-durability.by-skin.materials." + normalizedSkin,
                    config.getInt("skin-durability.by-skin.default-max-durability", global)));
            case BY_ITEM -> {
                int itemDefault = Math.max(1, config.getInt("skin-durability.by-item.default-max-durability", global));
                int skinFallback = Math.max(1, config.getInt(
                        "skin-durability.by-skin.materials." + normalizedSkin,
                        config.getInt("skin-durability.by-skin.default-max-durability", itemDefault)));
                String materialPath = "skin-durability.by-item.materials." + normalizedSkin;
                // The contains check lets a missing per-skin default fall through to skinFallback
                // instead of taking getInt's result for an absent key.
                int materialFallback = config.contains(materialPath + ".default-max-durability")
                        ? Math.max(1, config.getInt(materialPath + ".default-max-durability"))
                        : skinFallback;
                yield Math.max(1, config.getInt(materialPath + "." + piece.configKey(), materialFallback));
            }
        };
    }

    /**
     * A negative multiplier is raised to 0, which makes every addDamage a NOOP.
     */
    private double damageMultiplier() {
        return Math.max(0.0D, durabilityConfig().getDouble("skin-durability.damage.multiplier", 1.0D));
    }

    /**
     * Defaults to mirroring; any other configured value stops addDamage from counting damage.
     */
    private boolean mirrorRealDamage() {
        return "MIRROR_REAL_DAMAGE".equalsIgnoreCase(durabilityConfig().getString("skin-durability.damage.mode", "MIRROR_REAL_DAMAGE"));
    }

    private String bar(CosmeticDurabilityState state) {
        int segments = Math.max(1, durabilityConfig().getInt("skin-durability.placeholders.bar-segments", 10));
        // With 10 segments and 2500 of 5000 remaining, 5 are filled and 5 are empty.
        int filled = (int) Math.round((state.remaining() / (double) state.max()) * segments);
        filled = clamp(filled, 0, segments);
        String full = durabilityConfig().getString("skin-durability.placeholders.bar-full", "<green>|");
        String empty = durabilityConfig().getString("skin-durability.placeholders.bar-empty", "<dark_gray>|");
        return full.repeat(filled) + empty.repeat(segments - filled);
    }

    /**
     * Read on every call instead of cached, so reloaded settings take effect.
     */
    private FileConfiguration durabilityConfig() {
        return plugin.configService().toolSkins();
    }

    /**
     * Case-insensitive with hyphens turned into underscores, so "by-skin" gives BY_SKIN; unknown
     * names give the fallback.
     */
    private <T extends Enum<T>> T enumValue(Class<T> type, String raw, T fallback) {
        if (raw == null || raw.isBlank()) {
            return fallback;
        }
        try {
            return Enum.valueOf(type, raw.toUpperCase(Locale.ROOT).replace('-', '_'));
        } catch (IllegalArgumentException ignored) {
            return fallback;
        }
    }

    private int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}

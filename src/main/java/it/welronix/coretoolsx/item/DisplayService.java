/*
 * Builds the name and lore shown on skinned tools and records in persistent data whether that lore
 * was generated. applySkinDisplay first stores the item's own lore through OriginalLoreService,
 * then renders the configured lines, filling placeholders from the skin, the clean material and
 * CosmeticDurabilityService. The stored lore can be placed inside the generated lines, and
 * removeGeneratedSkinLore puts it back. refreshSkinDisplay reads an item's SkinnedToolData, finds
 * the matching skin definition and reapplies the display to that item.
 */
package it.welronix.coretoolsx.item;

import it.welronix.coretoolsx.CoreToolsXPlugin;
import it.welronix.coretoolsx.domain.ToolMaterialRegistry;
import it.welronix.coretoolsx.domain.ToolSkinDefinition;
import it.welronix.coretoolsx.domain.ToolTier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public final class DisplayService {
    private final CoreToolsXPlugin plugin;
    private final CoreToolsKeys keys;
    private final OriginalLoreService originalLoreService;
    private final CosmeticDurabilityService cosmeticDurabilityService;
    private final MiniMessage miniMessage = MiniMessage.miniMessage();

    public DisplayService(
            CoreToolsXPlugin plugin,
            CoreToolsKeys keys,
            OriginalLoreService originalLoreService,
            CosmeticDurabilityService cosmeticDurabilityService
    ) {
        this.plugin = plugin;
        this.keys = keys;
        this.originalLoreService = originalLoreService;
        this.cosmeticDurabilityService = cosmeticDurabilityService;
    }

    public void applySkinDisplay(ItemMeta meta, ToolSkinDefinition skin, Material cleanMaterial) {
        // This must run before the lore is overwritten below, or the snapshot would capture
        // generated lore. Because an existing snapshot is kept, reapplying a skin still uses the
        // lore the item had before its first skin.
        originalLoreService.snapshotIfMissing(meta);
        // A fallback name is set only when the item has neither a custom name nor an item name. It
        // comes from the clean material, not the current type: NETHERITE_PICKAXE becomes
        // "Netherite Pickaxe".
        if (!meta.hasCustomName() && !meta.hasItemName()) {
            meta.itemName(Component.text(humanName(cleanMaterial)));
        }

        // A missing config key counts as enabled.
        boolean loreEnabled = plugin.configService().config().getBoolean("skins.lore.enabled", true);
        List<Component> lore = new ArrayList<>();
        if (loreEnabled) {
            lore.addAll(renderGeneratedLore(meta, skin, cleanMaterial, originalLoreService.readSnapshot(meta)));
        }
        // An empty result, from disabled lore or from lines that render nothing, is passed as null
        // instead of an empty list.
        meta.lore(lore.isEmpty() ? null : lore);
        // The flag is written even when false, so SkinnedToolData.read reports the current setting
        // rather than a stale one.
        meta.getPersistentDataContainer().set(keys.generatedSkinLore(), PersistentDataType.BOOLEAN, loreEnabled);
        // The lore version exists only while generated lore is on, matching what
        // SkinnedToolData.write does.
        if (loreEnabled) {
            meta.getPersistentDataContainer().set(keys.generatedLoreVersion(), PersistentDataType.INTEGER, SkinnedToolData.CURRENT_VERSION);
        } else {
            meta.getPersistentDataContainer().remove(keys.generatedLoreVersion());
        }
    }

    /**
     * Returns false when the item has no meta, no valid skin data, or no skin definition with the
     * same visual skin. When several definitions share a visual skin, the first in the list wins.
     * The meta is written back to the item only on success.
     */
    public boolean refreshSkinDisplay(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return false;
        }
        return SkinnedToolData.read(meta.getPersistentDataContainer(), keys)
                .flatMap(data -> plugin.definitions().skins().stream()
                        .filter(skin -> skin.visualSkin() == data.visualSkin())
                        .findFirst()
                        .map(skin -> {
                            applySkinDisplay(meta, skin, data.cleanMaterial());
                            item.setItemMeta(meta);
                            return true;
                        }))
                .orElse(false);
    }

    public void removeGeneratedSkinLore(ItemMeta meta) {
        originalLoreService.restoreSnapshot(meta);
        meta.getPersistentDataContainer().remove(keys.generatedSkinLore());
        meta.getPersistentDataContainer().remove(keys.generatedLoreVersion());
    }

    public void clearOriginalLoreSnapshot(ItemMeta meta) {
        originalLoreService.clearSnapshot(meta);
    }

    /**
     * Uses the lore stored by the item's snapshot, or no lore when there is none.
     */
    public List<Component> renderGeneratedLore(ItemMeta meta, ToolSkinDefinition skin, Material cleanMaterial) {
        return renderGeneratedLore(meta, skin, cleanMaterial, originalLoreService.readSnapshot(meta));
    }

    public List<Component> renderGeneratedLore(ItemMeta meta, ToolSkinDefinition skin, Material cleanMaterial, List<Component> originalLore) {
        // The generated-lines list takes priority. Only when it is empty or absent is the single
        // format line used, which defaults to "<gray>Skin: <white>{skin}".
        List<String> lines = plugin.configService().config().getStringList("skins.lore.generated-lines");
        if (lines.isEmpty()) {
            lines = List.of(plugin.configService().config().getString("skins.lore.format", "<gray>Skin: <white>{skin}"));
        }
        List<Component> rendered = new ArrayList<>();
        for (String line : lines) {
            // A line holding only {item_lore} is replaced by the item's original lore
            if ("{item_lore}".equals(line.trim())) {
                rendered.addAll(originalLore);
                continue;
            }
            // Placeholders are substituted before MiniMessage parsing, so MiniMessage tags inside
            // a skin display name are parsed as formatting.
            rendered.add(renderLoreLine(replacePlaceholders(line, meta, skin, cleanMaterial)));
        }
        return rendered;
    }

    private Component renderLoreLine(String line) {
        // Italic is turned off because Minecraft draws lore in italics unless told otherwise.
        return miniMessage.deserialize(line).decoration(TextDecoration.ITALIC, false);
    }

    /**
     * Tokens are replaced in insertion order, so a {skin_id} token inside the skin display name is
     * itself replaced by the later entry. Unknown tokens are left as written. The tier comes from
     * the clean material and falls back to netherite when the registry has none: a clean
     * DIAMOND_AXE gives "diamond".
     */
    public String replacePlaceholders(String raw, ItemMeta meta, ToolSkinDefinition skin, Material cleanMaterial) {
        String skinId = skin.id().toLowerCase(Locale.ROOT);
        String visualSkin = skin.visualSkin().name().toLowerCase(Locale.ROOT);
        String realTier = ToolMaterialRegistry.tier(cleanMaterial).orElse(ToolTier.NETHERITE).name().toLowerCase(Locale.ROOT);
        Map<String, String> placeholders = new LinkedHashMap<>();
        placeholders.put("skin", skin.displayName());
        placeholders.put("skin_id", skinId);
        placeholders.put("real_tier", realTier);
        placeholders.put("visual_skin", visualSkin);
        placeholders.put("clean_material", cleanMaterial.name());
        placeholders.put("skin_durability_current", cosmeticDurabilityService.placeholder(meta, "skin_durability_current"));
        placeholders.put("skin_durability_max", cosmeticDurabilityService.placeholder(meta, "skin_durability_max"));
        placeholders.put("skin_durability_damage", cosmeticDurabilityService.placeholder(meta, "skin_durability_damage"));
        placeholders.put("skin_durability_remaining", cosmeticDurabilityService.placeholder(meta, "skin_durability_remaining"));
        placeholders.put("skin_durability_percent", cosmeticDurabilityService.placeholder(meta, "skin_durability_percent"));
        placeholders.put("skin_durability_bar", cosmeticDurabilityService.placeholder(meta, "skin_durability_bar"));
        String result = raw;
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            result = result.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        return result;
    }

    /**
     * Splits on underscores and capitalises each word, so DIAMOND_SHOVEL becomes "Diamond Shovel".
     */
    private String humanName(Material material) {
        String[] parts = material.name().toLowerCase(Locale.ROOT).split("_");
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (!builder.isEmpty()) {
                builder.append(' ');
            }
            builder.append(part.substring(0, 1).toUpperCase(Locale.ROOT)).append(part.substring(1));
        }
        return builder.toString();
    }
}

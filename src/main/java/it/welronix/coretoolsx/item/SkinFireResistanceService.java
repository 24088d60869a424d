/*
 * Reapplies ToolProfileService's fire-resistance policy for skinned tools to every item a player
 * holds and counts how many items changed. Storage and armor arrays are fetched, changed item by
 * item, and written back only when something changed; the off-hand slot is handled separately.
 * normalizeOnlinePlayers adds up these counts across all online players.
 */
package it.welronix.coretoolsx.item;

import it.welronix.coretoolsx.CoreToolsXPlugin;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

public final class SkinFireResistanceService {
    private final CoreToolsXPlugin plugin;
    private final ToolItemAnalyzer analyzer;
    private final ToolProfileService profileService;

    public SkinFireResistanceService(
            CoreToolsXPlugin plugin,
            ToolItemAnalyzer analyzer,
            ToolProfileService profileService
    ) {
        this.plugin = plugin;
        this.analyzer = analyzer;
        this.profileService = profileService;
    }

    public int normalizeOnlinePlayers() {
        int changed = 0;
        for (Player player : Bukkit.getOnlinePlayers()) {
            changed += normalizeInventory(player.getInventory());
        }
        return changed;
    }

    public int normalizeInventory(PlayerInventory inventory) {
        int changed = 0;
        ItemStack[] storage = inventory.getStorageContents();
        int storageChanges = normalizeContents(storage);
        if (storageChanges > 0) {
            // The changed stacks live in the fetched array, so it has to be set back for the edits
            // to reach the inventory.
            inventory.setStorageContents(storage);
            changed += storageChanges;
        }

        ItemStack[] armorSlots = inventory.getArmorContents();
        int armorSlotChanges = normalizeContents(armorSlots);
        if (armorSlotChanges > 0) {
            inventory.setArmorContents(armorSlots);
            changed += armorSlotChanges;
        }

        ItemStack offHand = inventory.getItemInOffHand();
        if (normalizeItem(offHand)) {
            inventory.setItemInOffHand(offHand);
            changed++;
        }
        // Logged only in debug mode and only when at least one item changed.
        if (changed > 0 && plugin.configService().isDebug()) {
            plugin.getLogger().info("Normalized skin fire resistance on " + changed + " item(s).");
        }
        return changed;
    }

    /**
     * Null, air and unskinned items are skipped. An item counts as changed only when the policy
     * reports a change, and only then is its meta written back.
     */
    public boolean normalizeItem(ItemStack item) {
        if (item == null || item.getType().isAir() || !analyzer.analyze(item).isSkinned()) {
            return false;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null || !profileService.applySkinFireResistancePolicy(meta)) {
            return false;
        }
        item.setItemMeta(meta);
        return true;
    }

    private int normalizeContents(ItemStack[] contents) {
        int changed = 0;
        for (ItemStack item : contents) {
            if (normalizeItem(item)) {
                changed++;
            }
        }
        return changed;
    }
}

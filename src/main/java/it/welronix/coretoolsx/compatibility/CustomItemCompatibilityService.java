/*
 * Decides whether an item must be blocked because its persistent data holds keys from namespaces
 * other than minecraft, bukkit or coretoolsx. It blocks only when the configured custom-item
 * behavior is BLOCK_IF_DETECTED. behavior() reads the current config on every call, so a reload
 * takes effect without rebuilding the service.
 */
package it.welronix.coretoolsx.compatibility;

import it.welronix.coretoolsx.CoreToolsXPlugin;
import it.welronix.coretoolsx.domain.CustomItemBehavior;

import java.util.Locale;
import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class CustomItemCompatibilityService {
    private static final Set<String> SAFE_NAMESPACES = Set.of("minecraft", "bukkit", "coretoolsx");
    private final CoreToolsXPlugin plugin;

    public CustomItemCompatibilityService(CoreToolsXPlugin plugin) {
        this.plugin = plugin;
    }

    public boolean isBlocked(ItemStack item) {
        // Any other behavior, a null item or an item without meta is never blocked.
        if (behavior() != CustomItemBehavior.BLOCK_IF_DETECTED || item == null || item.getItemMeta() == null) {
            return false;
        }
        ItemMeta meta = item.getItemMeta();
        // One key outside the allowed namespaces is enough, and the loop returns at once.
        for (NamespacedKey key : meta.getPersistentDataContainer().getKeys()) {
            if (!SAFE_NAMESPACES.contains(key.getNamespace())) {
                return true;
            }
        }
        return false;
    }

    public CustomItemBehavior behavior() {
        String raw = plugin.configService().config().getString("compatibility.custom-items.behavior", "BLOCK_IF_DETECTED");
        try {
            // The value is upper-cased and hyphens become underscores, so "block-if-detected"
            // matches BLOCK_IF_DETECTED; an unknown value falls back to blocking.
            return CustomItemBehavior.valueOf(raw.toUpperCase(Locale.ROOT).replace('-', '_'));
        } catch (IllegalArgumentException ignored) {
            return CustomItemBehavior.BLOCK_IF_DETECTED;
        }
    }
}

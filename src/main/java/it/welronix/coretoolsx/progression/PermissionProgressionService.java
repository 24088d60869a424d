/*
 * Decides whether a player may perform a matched craft action or use a tool, reading the plugin
 * config on every call, so config changes apply without rebuilding the service. Both checks return
 * true when progression locks are disabled or the player holds the configured bypass permission.
 * canCraft always allows skin removal, and also allows upgrades or skins whose lock flag is false.
 * Otherwise it requires the action's own permission. canUse requires a per-tier permission, which
 * usagePermission builds from the analyzer's effective tier.
 */
package it.welronix.coretoolsx.progression;

import it.welronix.coretoolsx.CoreToolsXPlugin;
import it.welronix.coretoolsx.domain.ToolTier;
import it.welronix.coretoolsx.item.ToolItemAnalysis;
import it.welronix.coretoolsx.item.ToolItemAnalyzer;
import it.welronix.coretoolsx.recipe.CraftAction;
import it.welronix.coretoolsx.recipe.CraftActionType;

import java.util.Locale;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class PermissionProgressionService {
    private final CoreToolsXPlugin plugin;
    private final ToolItemAnalyzer analyzer;

    public PermissionProgressionService(CoreToolsXPlugin plugin, ToolItemAnalyzer analyzer) {
        this.plugin = plugin;
        this.analyzer = analyzer;
    }

    public boolean canCraft(Player player, CraftAction action) {
        if (!this.enabled() || this.hasBypass(player)) {
            return true;
        }
        // Skin removal never needs a permission, so it returns before the lock flags are read.
        if (action.type() == CraftActionType.REMOVE_SKIN) {
            return true;
        }
        if (action.type() == CraftActionType.UPGRADE && !this.plugin.configService().config().getBoolean("progression-locks.blocks.upgrades", true)) {
            return true;
        }
        if (action.type() == CraftActionType.SKIN && !this.plugin.configService().config().getBoolean("progression-locks.blocks.crafting", true)) {
            return true;
        }
        String permission = action.permission();
        // A blank permission, which CraftAction.permission returns when the upgrade or skin
        // definition is absent, leaves the action open to every player.
        return permission.isBlank() || player.hasPermission(permission);
    }

    public boolean canUse(Player player, ItemStack item) {
        // Usage locking defaults to false, unlike the craft locks, which default to true. It
        // therefore needs both the master switch and this flag.
        if (!this.enabled() || !this.plugin.configService().config().getBoolean("progression-locks.blocks.usage", false) || this.hasBypass(player)) {
            return true;
        }
        ToolItemAnalysis analysis = this.analyzer.analyze(item);
        if (!analysis.isTool()) {
            return true;
        }
        ToolTier tier = analysis.effectiveTier();
        // Tools whose analysis yields no effective tier are never locked.
        if (tier == null) {
            return true;
        }
        return player.hasPermission(this.usagePermission(tier));
    }

    public String usagePermission(ToolTier tier) {
        String prefix = this.plugin.configService().config().getString("progression-locks.permissions.usage-prefix", "coretoolsx.use");
        // Example: tier DIAMOND with the default prefix gives "coretoolsx.use.diamond".
        // Locale.ROOT keeps the lowercasing the same whatever the server's default locale is.
        return prefix + "." + tier.name().toLowerCase(Locale.ROOT);
    }

    private boolean enabled() {
        return this.plugin.configService().config().getBoolean("progression-locks.enabled", false);
    }

    private boolean hasBypass(Player player) {
        return player.hasPermission(this.plugin.configService().config().getString("progression-locks.permissions.bypass", "coretoolsx.progression.bypass"));
    }
}

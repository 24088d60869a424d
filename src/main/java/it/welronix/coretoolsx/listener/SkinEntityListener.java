/*
 * Protects dropped skinned tools from the damage causes listed in config and can strip their skin
 * at the same time. For each damage event on an item entity whose stack is skinned and whose cause
 * matches the config, the damage is cancelled and the fire is put out. If stripping is enabled in
 * STRIP_SKIN mode, the stack is also replaced with the removal service's result. Config is read
 * again on every event.
 */
package it.welronix.coretoolsx.listener;

import it.welronix.coretoolsx.CoreToolsXPlugin;
import it.welronix.coretoolsx.item.ToolItemAnalyzer;
import it.welronix.coretoolsx.skin.ToolSkinRemovalService;

import java.util.List;

import org.bukkit.entity.Item;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;

public final class SkinEntityListener implements Listener {
    private final CoreToolsXPlugin plugin;
    private final ToolItemAnalyzer analyzer;
    private final ToolSkinRemovalService removalService;

    public SkinEntityListener(CoreToolsXPlugin plugin, ToolItemAnalyzer analyzer, ToolSkinRemovalService removalService) {
        this.plugin = plugin;
        this.analyzer = analyzer;
        this.removalService = removalService;
    }

    @EventHandler(ignoreCancelled = true)
    public void onItemDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Item itemEntity)) {
            return;
        }

        if (!analyzer.analyze(itemEntity.getItemStack()).isSkinned() || !isConfiguredCause(event.getCause())) {
            return;
        }

        // Cancelling keeps the item entity from being destroyed, and clearing fire ticks stops it
        // burning further.
        event.setCancelled(true);
        itemEntity.setFireTicks(0);
        if (shouldStripSkin()) {
            removalService.transformSkinnedItem(itemEntity.getItemStack()).ifPresent(itemEntity::setItemStack);
        }
    }

    /**
     * Entries match case-insensitively. "FIRE" covers FIRE, FIRE_TICK and HOT_FLOOR, while "LAVA"
     * covers LAVA only; other entries are ignored, and an empty list protects nothing.
     */
    private boolean isConfiguredCause(EntityDamageEvent.DamageCause cause) {
        List<String> configured = plugin.configService().config().getStringList("skin-stripping.causes");
        boolean lava = configured.stream().anyMatch(value -> value.equalsIgnoreCase("LAVA"));
        boolean fire = configured.stream().anyMatch(value -> value.equalsIgnoreCase("FIRE"));
        return (lava && cause == EntityDamageEvent.DamageCause.LAVA)
            || (fire && (cause == EntityDamageEvent.DamageCause.FIRE
            || cause == EntityDamageEvent.DamageCause.FIRE_TICK
            || cause == EntityDamageEvent.DamageCause.HOT_FLOOR));
    }

    /**
     * The enabled flag (default false) and the mode (default STRIP_SKIN) must both agree;
     * otherwise the item is only protected.
     */
    private boolean shouldStripSkin() {
        return plugin.configService().config().getBoolean("skin-stripping.enabled", false)
            && "STRIP_SKIN".equalsIgnoreCase(plugin.configService().config().getString("skin-stripping.mode", "STRIP_SKIN"));
    }
}

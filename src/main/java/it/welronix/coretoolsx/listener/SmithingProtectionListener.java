/*
 * Stops a skin-marked tool from being upgraded with the netherite upgrade template. The preview
 * result is cleared when the smithing table prepares. Cancelling the actual smith event is a
 * second block in case a result is still taken.
 */
package it.welronix.coretoolsx.listener;

import it.welronix.coretoolsx.item.ToolItemAnalyzer;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.PrepareSmithingEvent;
import org.bukkit.event.inventory.SmithItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.SmithingInventory;

public final class SmithingProtectionListener implements Listener {
    private final ToolItemAnalyzer analyzer;

    public SmithingProtectionListener(ToolItemAnalyzer analyzer) {
        this.analyzer = analyzer;
    }

    @EventHandler
    public void onPrepareSmithing(PrepareSmithingEvent event) {
        if (shouldBlock(event.getInventory())) {
            event.setResult(null);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onSmithItem(SmithItemEvent event) {
        if (shouldBlock(event.getInventory())) {
            event.setCancelled(true);
        }
    }

    /**
     * Requires all three: equipment present, equipment carrying a skin marker (hasSkinMarker, not
     * isSkinned), and the netherite upgrade template in the slot. Other templates such as trims
     * pass through.
     */
    private boolean shouldBlock(SmithingInventory inventory) {
        ItemStack equipment = inventory.getInputEquipment();
        return equipment != null
            && analyzer.analyze(equipment).hasSkinMarker()
            && isNetheriteUpgradeTemplate(inventory.getInputTemplate());
    }

    private boolean isNetheriteUpgradeTemplate(ItemStack template) {
        return template != null
            && template.getType() == Material.NETHERITE_UPGRADE_SMITHING_TEMPLATE;
    }
}

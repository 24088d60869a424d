/*
 * Builds the item produced when a tool is upgraded to a new material. The base item's damage and
 * max durability are read first. Those values are then passed into the callback that edits the
 * meta during the preserver's material swap. Durability follows a configured mode, and the repair
 * cost may be cleared. preview and transform produce the same result.
 */
package it.welronix.coretoolsx.upgrade;

import it.welronix.coretoolsx.CoreToolsXPlugin;
import it.welronix.coretoolsx.domain.DurabilityMode;
import it.welronix.coretoolsx.domain.ToolType;
import it.welronix.coretoolsx.item.ItemDataPreserver;
import it.welronix.coretoolsx.recipe.CraftAction;

import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.Repairable;

public final class ToolUpgradeService {
    private final CoreToolsXPlugin plugin;
    private final ItemDataPreserver preserver;

    public ToolUpgradeService(CoreToolsXPlugin plugin, ItemDataPreserver preserver) {
        this.plugin = plugin;
        this.preserver = preserver;
    }

    public ItemStack preview(CraftAction action) {
        return transform(action);
    }

    public ItemStack transform(CraftAction action) {
        ItemStack base = action.baseItem();
        int sourceDamage = damage(base);
        int sourceMax = maxDamage(base);
        Material output = action.outputMaterial();
        ToolType piece = action.piece();
        DurabilityMode mode = durabilityMode();
        return preserver.changeMaterial(base, output, meta -> {
            applyDurability(meta, output, piece, sourceDamage, sourceMax, mode);
            applyRepairCostPolicy(meta);
        });
    }

    private DurabilityMode durabilityMode() {
        // A missing key gives REFILL, and hyphens become underscores, so "keep-damage" selects
        // KEEP_DAMAGE.
        String raw = plugin.configService().config().getString("upgrades.durability-mode", "REFILL");
        try {
            return DurabilityMode.valueOf(raw.toUpperCase(Locale.ROOT).replace('-', '_'));
        } catch (IllegalArgumentException ignored) {
            return DurabilityMode.REFILL;
        }
    }

    private void applyDurability(ItemMeta meta, Material output, ToolType piece, int sourceDamage, int sourceMax, DurabilityMode mode) {
        if (!(meta instanceof Damageable damageable)) return;

        // A material reporting 0 durability falls back to the piece's vanillaCost().
        int targetMax = output.getMaxDurability() > 0 ? output.getMaxDurability() : piece.vanillaCost();
        switch (mode) {
            case REFILL -> damageable.resetDamage();
            // Damage is capped at targetMax - 1, leaving at least one use; for example, damage 300
            // onto a max of 250 becomes 249.
            case KEEP_DAMAGE -> damageable.setDamage(Math.min(sourceDamage, Math.max(0, targetMax - 1)));
            case KEEP_PERCENTAGE -> {
                // With no usable source max the ratio is undefined, so this behaves like
                // KEEP_DAMAGE.
                if (sourceMax <= 0) {
                    damageable.setDamage(Math.min(sourceDamage, Math.max(0, targetMax - 1)));
                    return;
                }
                // For example, 125 of 250 used gives 0.5, and with targetMax 1561 round(780.5)
                // sets damage 781.
                double used = (double) sourceDamage / sourceMax;
                int target = (int) Math.round(used * targetMax);
                damageable.setDamage(Math.min(target, Math.max(0, targetMax - 1)));
            }
        }
    }

    private void applyRepairCostPolicy(ItemMeta meta) {
        // With preservation on (the default), the repair cost is left untouched; otherwise it is
        // set to 0.
        if (plugin.configService().config().getBoolean("upgrades.preserve-repair-cost", true)) return;
        if (meta instanceof Repairable repairable) {
            repairable.setRepairCost(0);
        }
    }

    private int damage(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        // Items with no recorded damage count as 0.
        if (meta instanceof Damageable damageable && damageable.hasDamage()) {
            return damageable.getDamage();
        }
        return 0;
    }

    private int maxDamage(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        if (meta instanceof Damageable damageable && damageable.hasMaxDamage()) {
            return damageable.getMaxDamage();
        }
        // Without a max-damage value on the meta, the material's default durability is used.
        return item.getType().getMaxDurability();
    }
}

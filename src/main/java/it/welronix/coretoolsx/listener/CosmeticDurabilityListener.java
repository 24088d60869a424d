/*
 * Keeps a separate cosmetic durability for skinned tools alongside their vanilla durability.
 * Vanilla item damage is mirrored into the skin through CosmeticDurabilityService. When the skin
 * breaks and config asks for it, the skin is stripped on a later tick by looking the item up again
 * in the player's inventory. Depending on the mending mode, mending XP is ignored, shared between
 * item and skin, or also applied to the skin. Both handlers run at HIGHEST priority and skip
 * cancelled events, so they see the amounts left by earlier listeners.
 */
package it.welronix.coretoolsx.listener;

import it.welronix.coretoolsx.CoreToolsXPlugin;
import it.welronix.coretoolsx.item.CosmeticDurabilityService;
import it.welronix.coretoolsx.item.CosmeticDurabilityState;
import it.welronix.coretoolsx.item.CosmeticDurabilityUpdate;
import it.welronix.coretoolsx.item.CosmeticMendingMode;
import it.welronix.coretoolsx.item.CosmeticMendingPlan;
import it.welronix.coretoolsx.item.DisplayService;
import it.welronix.coretoolsx.item.SkinnedToolData;
import it.welronix.coretoolsx.item.ToolItemAnalysis;
import it.welronix.coretoolsx.item.ToolItemAnalyzer;
import it.welronix.coretoolsx.skin.ToolSkinRemovalService;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemDamageEvent;
import org.bukkit.event.player.PlayerItemMendEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public final class CosmeticDurabilityListener implements Listener {
    private final CoreToolsXPlugin plugin;
    private final ToolItemAnalyzer analyzer;
    private final CosmeticDurabilityService durabilityService;
    private final ToolSkinRemovalService removalService;
    private final DisplayService displayService;

    public CosmeticDurabilityListener(
        CoreToolsXPlugin plugin,
        ToolItemAnalyzer analyzer,
        CosmeticDurabilityService durabilityService,
        ToolSkinRemovalService removalService,
        DisplayService displayService
    ) {
        this.plugin = plugin;
        this.analyzer = analyzer;
        this.durabilityService = durabilityService;
        this.removalService = removalService;
        this.displayService = displayService;
    }

    /**
     * The vanilla damage still applies, because the event is never cancelled; the same amount is
     * added to the skin's cosmetic damage.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onItemDamage(PlayerItemDamageEvent event) {
        ItemStack item = event.getItem();
        if (!analyzer.analyze(item).isSkinned()) {
            return;
        }

        CosmeticDurabilityUpdate update = durabilityService.addDamage(item, event.getDamage());
        if (update == CosmeticDurabilityUpdate.BROKEN && durabilityService.shouldRemoveSkinOnBreak()) {
            // Stripping is deferred by runTask instead of editing the stack inside the event. The
            // later search matches by reference, then equality, then skinned identity, so it still
            // finds the tool if the stack changed in the meantime.
            plugin.getServer().getScheduler().runTask(plugin, () -> stripIfStillPresent(event.getPlayer(), item));
            // Skips the display refresh, because the item is about to be replaced by its stripped
            // form.
            return;
        }
        // Any other update result leaves the display as it is.
        if (update == CosmeticDurabilityUpdate.UPDATED) {
            displayService.refreshSkinDisplay(item);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onItemMend(PlayerItemMendEvent event) {
        ItemStack item = event.getItem();
        if (!analyzer.analyze(item).isSkinned()) {
            return;
        }

        CosmeticMendingMode mode = durabilityService.mendingMode();
        if (mode == CosmeticMendingMode.DISABLED) {
            return;
        }

        int repairAmount = event.getRepairAmount();
        if (repairAmount <= 0) {
            return;
        }

        // An item with no stored cosmetic state counts as having 0 skin damage when the plan is
        // built.
        int skinDamage = durabilityService.read(item).map(CosmeticDurabilityState::damage).orElse(0);
        CosmeticMendingPlan plan = CosmeticDurabilityService.mendingPlan(mode, repairAmount, skinDamage);
        // Only SPLIT lowers the vanilla repair. In other enabled modes the item keeps the full
        // repair amount and the skin is still repaired by plan.skinRepair().
        if (mode == CosmeticMendingMode.SPLIT) {
            event.setRepairAmount(plan.itemRepair());
        }

        if (durabilityService.repair(item, plan.skinRepair()) == CosmeticDurabilityUpdate.UPDATED) {
            displayService.refreshSkinDisplay(item);
        }
    }

    /**
     * The exact reference or an equal stack is tried first; only if none is found does any stack
     * with the same skin identity get stripped.
     */
    private void stripIfStillPresent(Player player, ItemStack original) {
        PlayerInventory inventory = player.getInventory();
        if (stripExactReference(inventory, original)) {
            return;
        }

        stripSimilarFallback(inventory, original);
    }

    /**
     * Searches the storage contents and then the off hand, and never the armor slots. The array
     * from getStorageContents is edited and written back in full with setStorageContents.
     */
    private boolean stripExactReference(PlayerInventory inventory, ItemStack original) {
        ItemStack[] storage = inventory.getStorageContents();
        for (int i = 0; i < storage.length; i++) {
            // Skips empty slots and any stack that is neither the same reference nor equal to the
            // original.
            if (storage[i] == null || storage[i] != original && !storage[i].equals(original)) {
                continue;
            }

            ItemStack replacement = stripCandidate(storage[i], original, true);
            if (replacement != null) {
                storage[i] = replacement;
                inventory.setStorageContents(storage);
                return true;
            }
        }

        ItemStack offHand = inventory.getItemInOffHand();
        if (offHand != null && (offHand == original || offHand.equals(original))) {
            ItemStack offHandReplacement = stripCandidate(offHand, original, true);
            if (offHandReplacement != null) {
                inventory.setItemInOffHand(offHandReplacement);
                return true;
            }
        }
        return false;
    }

    /**
     * Strips only the first storage slot, or else the off hand, whose item shares the original's
     * skin identity; at most one stack is changed.
     */
    private void stripSimilarFallback(PlayerInventory inventory, ItemStack original) {
        ItemStack[] storage = inventory.getStorageContents();
        for (int i = 0; i < storage.length; i++) {
            ItemStack replacement = stripCandidate(storage[i], original, true);
            if (replacement != null) {
                storage[i] = replacement;
                inventory.setStorageContents(storage);
                return;
            }
        }

        ItemStack offHandReplacement = stripCandidate(inventory.getItemInOffHand(), original, true);
        if (offHandReplacement != null) {
            inventory.setItemInOffHand(offHandReplacement);
        }
    }

    /**
     * Returns the stripped replacement, or null when the candidate is empty, does not match, or
     * the removal service produces nothing.
     */
    private ItemStack stripCandidate(ItemStack candidate, ItemStack original, boolean allowSimilar) {
        if (candidate == null || candidate.getType().isAir()) {
            return null;
        }
        // An exact match skips the identity comparison entirely.
        boolean exact = candidate == original || candidate.equals(original);
        if (!exact && (!allowSimilar || !sameSkinnedIdentity(candidate, original))) {
            return null;
        }
        return removalService.transformSkinnedItem(candidate)
            .map(stripped -> {
                // Carries over the stack size, so a stack of several items keeps its count after
                // stripping.
                stripped.setAmount(candidate.getAmount());
                return stripped;
            })
            .orElse(null);
    }

    /**
     * Both items must have the same type, both must analyze as skinned, and their clean material,
     * visual skin and inventory model mode must be equal. Damage and other meta are not compared.
     */
    private boolean sameSkinnedIdentity(ItemStack candidate, ItemStack original) {
        if (candidate == null || candidate.getType().isAir() || candidate.getType() != original.getType()) {
            return false;
        }
        ToolItemAnalysis originalAnalysis = analyzer.analyze(original);
        ToolItemAnalysis candidateAnalysis = analyzer.analyze(candidate);
        if (originalAnalysis.skinnedData().isEmpty() || candidateAnalysis.skinnedData().isEmpty()) {
            return false;
        }
        SkinnedToolData originalData = originalAnalysis.skinnedData().orElseThrow();
        SkinnedToolData candidateData = candidateAnalysis.skinnedData().orElseThrow();
        return originalData.cleanMaterial() == candidateData.cleanMaterial()
            && originalData.visualSkin() == candidateData.visualSkin()
            && originalData.inventoryModelMode() == candidateData.inventoryModelMode();
    }
}

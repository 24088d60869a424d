/*
 * Bukkit listener that makes the recipe matcher decide crafting grids. On prepare, it shows the
 * matched action's preview. It clears the result when the base item is a blocked custom item, the
 * player lacks permission, or the grid fits only a coretoolsx-namespaced or protected vanilla
 * recipe. On the actual craft, it matches the grid again and repeats those checks, then cancels
 * the event even on success and performs the craft itself. It edits a copy of the matrix, writes
 * it back, and gives the result to the cursor or the player's inventory.
 */
package it.welronix.coretoolsx.recipe;

import it.welronix.coretoolsx.CoreToolsXPlugin;
import it.welronix.coretoolsx.compatibility.CustomItemCompatibilityService;
import it.welronix.coretoolsx.progression.PermissionProgressionService;
import it.welronix.coretoolsx.skin.ToolSkinRemovalService;
import it.welronix.coretoolsx.skin.ToolSkinService;
import it.welronix.coretoolsx.upgrade.ToolUpgradeService;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.meta.Damageable;

public final class ToolCraftListener implements Listener {
    private final CoreToolsXPlugin plugin;
    private final ShapelessToolRecipeMatcher matcher;
    private final ToolUpgradeService upgradeService;
    private final ToolSkinService skinService;
    private final ToolSkinRemovalService removalService;
    private final CraftingCooldownMessageService cooldownMessages;
    private final PermissionProgressionService progressionService;
    private final CustomItemCompatibilityService compatibilityService;

    public ToolCraftListener(
            CoreToolsXPlugin plugin,
            ShapelessToolRecipeMatcher matcher,
            ToolUpgradeService upgradeService,
            ToolSkinService skinService,
            ToolSkinRemovalService removalService,
            CraftingCooldownMessageService cooldownMessages,
            PermissionProgressionService progressionService,
            CustomItemCompatibilityService compatibilityService
    ) {
        this.plugin = plugin;
        this.matcher = matcher;
        this.upgradeService = upgradeService;
        this.skinService = skinService;
        this.removalService = removalService;
        this.cooldownMessages = cooldownMessages;
        this.progressionService = progressionService;
        this.compatibilityService = compatibilityService;
    }

    @EventHandler
    public void onPrepareCraft(PrepareItemCraftEvent event) {
        // Matching runs before any recipe check, so a matched action replaces whatever recipe the
        // server found for the grid.
        Optional<CraftAction> action = this.matcher.match(event.getInventory().getMatrix(), this.plugin.definitions());
        if (action.isPresent()) {
            if (this.compatibilityService.isBlocked(action.get().baseItem())) {
                event.getInventory().setResult(null);
                return;
            }
            // Viewers that are not players skip the permission check.
            if (event.getView().getPlayer() instanceof Player player && !this.progressionService.canCraft(player, action.get())) {
                event.getInventory().setResult(null);
                return;
            }
            event.getInventory().setResult(this.preview(action.get()));
            return;
        }
        // A grid that fits a coretoolsx-namespaced recipe but no matcher rule, for example with
        // the wrong ingredient count, gets no result.
        if (this.isCoreToolsXRecipe(event.getRecipe())) {
            event.getInventory().setResult(null);
            return;
        }
        if (this.isBlockedVanillaRecipe(event.getRecipe())) {
            event.getInventory().setResult(null);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onCraft(CraftItemEvent event) {
        // The grid is matched again at click time, so every check applies to the matrix as it is
        // when clicked, not as it was when prepared.
        Optional<CraftAction> action = this.matcher.match(event.getInventory().getMatrix(), this.plugin.definitions());
        if (action.isEmpty()) {
            if (this.isCoreToolsXRecipe(event.getRecipe())) {
                event.setCancelled(true);
                return;
            }
            if (this.isBlockedVanillaRecipe(event.getRecipe())) {
                event.setCancelled(true);
                this.sendBlocked(event.getWhoClicked(), "crafting.blocked-vanilla-craft");
            }
            return;
        }
        if (this.compatibilityService.isBlocked(action.get().baseItem())) {
            event.setCancelled(true);
            this.sendBlocked(event.getWhoClicked(), "crafting.custom-item-blocked");
            return;
        }
        // Permission denials go through the cooldown service, so repeated clicks do not flood the
        // player with messages.
        if (event.getWhoClicked() instanceof Player player && !this.progressionService.canCraft(player, action.get())) {
            event.setCancelled(true);
            this.cooldownMessages.send(player, "crafting.no-permission");
            return;
        }

        ItemStack result = this.preview(action.get());
        if (result == null || result.getType().isAir()) {
            event.setCancelled(true);
            return;
        }

        // Cancelling even on success stops the vanilla craft from taking one item from each slot.
        // The removal below takes the exact cost instead.
        event.setCancelled(true);
        // With an item already on the cursor, a normal click does nothing, because setItemOnCursor
        // would overwrite that item. Shift-click still proceeds.
        if (event.getWhoClicked().getItemOnCursor().getType() != Material.AIR && event.getAction() != InventoryAction.MOVE_TO_OTHER_INVENTORY) {
            return;
        }

        this.consumeIngredients(event.getInventory(), action.get());
        if (event.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY) {
            // Shift-click adds the result to the player's inventory and drops anything addItem
            // could not fit at the player's location.
            Map<Integer, ItemStack> leftovers = event.getWhoClicked().getInventory().addItem(result);
            leftovers.values().forEach(item -> event.getWhoClicked().getWorld().dropItemNaturally(event.getWhoClicked().getLocation(), item));
        } else {
            event.getWhoClicked().setItemOnCursor(result);
        }
        event.getInventory().setResult(null);
    }

    private ItemStack preview(CraftAction action) {
        return switch (action.type()) {
            case UPGRADE -> this.upgradeService.preview(action);
            case SKIN -> this.skinService.preview(action);
            case REMOVE_SKIN -> this.removalService.preview(action);
        };
    }

    private boolean isBlockedVanillaRecipe(Recipe recipe) {
        // If the override flag is off or there is no recipe, nothing is blocked.
        if (!this.plugin.configService().config().getBoolean("recipes.override-vanilla-equipment-recipes", true) || recipe == null) {
            return false;
        }
        if (!this.matcher.isProtectedVanillaOutput(recipe.getResult().getType())) {
            return false;
        }
        // Keyed recipes are blocked only in the minecraft namespace, so other plugins' recipes
        // with protected outputs still work. Recipes without a key are blocked.
        if (recipe instanceof Keyed keyed) {
            return "minecraft".equals(keyed.getKey().getNamespace());
        }
        return true;
    }

    private boolean isCoreToolsXRecipe(Recipe recipe) {
        return recipe instanceof Keyed keyed && "coretoolsx".equals(keyed.getKey().getNamespace());
    }

    private void consumeIngredients(CraftingInventory inventory, CraftAction action) {
        ItemStack[] matrix = inventory.getMatrix();
        // The base is removed by material from the first slot of its type. With only one tool
        // allowed in the grid, that slot holds the base.
        this.removeOneBase(matrix, action.baseItem().getType());
        if (action.type() == CraftActionType.REMOVE_SKIN) {
            // Removal uses up or damages the removal tool instead of taking counted ingredients.
            this.handleShears(matrix);
        } else {
            // Takes cost items from accepted-material slots in grid order. Since the match
            // required single items, this empties exactly cost slots.
            this.removeItems(matrix, action.ingredientMaterials(), action.ingredientCost());
        }
        // Edits to the matrix array take effect only once it is written back here.
        inventory.setMatrix(matrix);
    }

    private void removeOneBase(ItemStack[] matrix, Material material) {
        for (int i = 0; i < matrix.length; i++) {
            ItemStack item = matrix[i];
            if (item != null && item.getType() == material) {
                this.decrement(matrix, i, 1);
                return;
            }
        }
    }

    private void removeItems(ItemStack[] matrix, Set<Material> materials, int amount) {
        int remaining = amount;
        for (int i = 0; i < matrix.length && remaining > 0; i++) {
            ItemStack item = matrix[i];
            if (item == null || !materials.contains(item.getType())) {
                continue;
            }
            int remove = Math.min(remaining, item.getAmount());
            this.decrement(matrix, i, remove);
            remaining -= remove;
        }
    }

    private void handleShears(ItemStack[] matrix) {
        for (int i = 0; i < matrix.length; i++) {
            ItemStack item = matrix[i];
            // Only the first slot holding the removal tool is handled; the return at the end of
            // the loop body stops after it.
            if (item == null || item.getType() != this.removalService.removalTool()) {
                continue;
            }
            // Consuming takes precedence over damaging. If neither is configured, the tool is left
            // as it was.
            if (this.removalService.consumeShears()) {
                this.decrement(matrix, i, 1);
            } else if (this.removalService.damageShears() && item.getItemMeta() instanceof Damageable damageable) {
                int updatedDamage = damageable.getDamage() + this.removalService.shearsDamageAmount();
                // Example: damage 230 plus an amount of 10 gives 240, which is at least the 238
                // durability of shears. The tool breaks and its slot is emptied.
                if (updatedDamage >= item.getType().getMaxDurability()) {
                    matrix[i] = null;
                } else {
                    damageable.setDamage(updatedDamage);
                    item.setItemMeta(damageable);
                    matrix[i] = item;
                }
            }
            return;
        }
    }

    private void decrement(ItemStack[] matrix, int slot, int amount) {
        ItemStack item = matrix[slot];
        if (item == null) {
            return;
        }
        int updated = item.getAmount() - amount;
        // Reaching zero or below empties the slot instead of leaving a zero-amount stack.
        if (updated <= 0) {
            matrix[slot] = null;
        } else {
            item.setAmount(updated);
            matrix[slot] = item;
        }
    }

    private void sendBlocked(HumanEntity entity, String path) {
        if (entity instanceof Player player) {
            this.cooldownMessages.send(player, path);
        }
    }
}

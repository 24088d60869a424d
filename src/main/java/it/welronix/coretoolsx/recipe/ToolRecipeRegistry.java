/*
 * Registers and removes the plugin's shapeless crafting recipes on the Bukkit server. Upgrade
 * recipes turn one tool material into another. Skin recipes turn a netherite piece into a skinned
 * material, and removal recipes reverse a skin using a configured tool. reloadRecipes is the entry
 * point and always begins with removeCoreRecipes, which removes tracked and coretoolsx-namespaced
 * recipes and re-adds any vanilla recipes displaced earlier. When vanilla override is on,
 * minecraft-namespaced recipes with a protected output are removed and saved, and upgrade recipes
 * with such outputs reuse a minecraft key. registeredKeys and replacedVanillaRecipes carry state
 * from one reload to the next teardown.
 */
package it.welronix.coretoolsx.recipe;

import it.welronix.coretoolsx.CoreToolsXPlugin;
import it.welronix.coretoolsx.domain.ToolMaterialRegistry;
import it.welronix.coretoolsx.domain.ToolSkinDefinition;
import it.welronix.coretoolsx.domain.ToolTier;
import it.welronix.coretoolsx.domain.ToolType;
import it.welronix.coretoolsx.domain.ToolUpgradeDefinition;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapelessRecipe;

public final class ToolRecipeRegistry {
    private final CoreToolsXPlugin plugin;
    private final ShapelessToolRecipeMatcher matcher;
    private final CostResolver costResolver;
    /**
     * Keys this instance added successfully; addRecipe adds a key only after Bukkit.addRecipe
     * returns without throwing, and removeCoreRecipes empties the set.
     */
    private final Set<NamespacedKey> registeredKeys = new HashSet<>();
    /**
     * Vanilla recipes taken out by replaceProtectedVanillaRecipes, stored under their original
     * keys until restoreVanillaRecipes re-adds them and clears the map.
     */
    private final Map<NamespacedKey, Recipe> replacedVanillaRecipes = new HashMap<>();

    public ToolRecipeRegistry(CoreToolsXPlugin plugin, ShapelessToolRecipeMatcher matcher, CostResolver costResolver) {
        this.plugin = plugin;
        this.matcher = matcher;
        this.costResolver = costResolver;
    }

    /**
     * Rebuilds every recipe from the current config. Example: with override on and the recipe book
     * off, protected vanilla recipes are removed and only upgrade recipes whose key falls in the
     * minecraft namespace are added; there are no skin or removal recipes and no count is logged.
     */
    public void reloadRecipes() {
        removeCoreRecipes();
        boolean overrideVanillaRecipes = shouldOverrideVanillaRecipes();
        boolean recipeBookEnabled = plugin.configService().config().getBoolean("recipes.recipe-book.enabled", true);
        // Vanilla recipes are removed before upgrades are added, so an upgrade that reuses a
        // minecraft key never meets the original recipe still registered.
        if (overrideVanillaRecipes) replaceProtectedVanillaRecipes();
        if (overrideVanillaRecipes || recipeBookEnabled) registerUpgradeRecipes(recipeBookEnabled);
        if (!recipeBookEnabled) return;
        registerSkinRecipes();
        registerRemovalRecipes();
        plugin.getLogger().info("Registered " + registeredKeys.size() + " CoreToolsX recipes.");
    }

    public void removeCoreRecipes() {
        // Tracked keys go first, which covers upgrade recipes stored under minecraft keys that the
        // namespace sweep below would miss.
        for (NamespacedKey key : registeredKeys) Bukkit.removeRecipe(key);
        registeredKeys.clear();
        Iterator<Recipe> iterator = Bukkit.recipeIterator();
        while (iterator.hasNext()) {
            Recipe recipe = iterator.next();
            // Also catches recipes in the coretoolsx namespace that are not in registeredKeys.
            if (recipe instanceof Keyed keyed && "coretoolsx".equals(keyed.getKey().getNamespace())) iterator.remove();
        }
        // Runs last, so the plugin's minecraft-keyed replacements are already gone when the saved
        // vanilla recipes return under their keys.
        restoreVanillaRecipes();
    }

    /**
     * Pairs every upgrade with every tool piece and skips pieces the upgrade does not cover or
     * that the matcher cannot map to both an input and an output material. With the recipe book
     * off, only recipes whose key lands in the minecraft namespace are added.
     */
    private void registerUpgradeRecipes(boolean recipeBookEnabled) {
        if (!plugin.configService().config().getBoolean("upgrades.enabled", true)) return;
        for (ToolUpgradeDefinition upgrade : plugin.definitions().upgrades()) {
            for (ToolType piece : ToolType.values()) {
                if (!appliesToPiece(upgrade, piece)) continue;
                Optional<Material> input = matcher.resolveInput(upgrade, piece);
                Optional<Material> output = matcher.resolveOutput(upgrade, piece);
                if (input.isEmpty() || output.isEmpty()) continue;
                int cost = costResolver.resolve(upgrade.costMode(), piece, upgrade.customCost());
                NamespacedKey key = upgradeRecipeKey("upgrade_" + upgrade.id() + "_" + piece.configKey(), output.get());
                if (recipeBookEnabled || key.getNamespace().equals("minecraft")) addRecipe(key, output.get(), input.get(), upgrade.ingredient(), cost);
            }
        }
    }

    /**
     * A fromMaterial restricts the upgrade to that material's piece, and a toMaterial restricts it
     * the same way. With neither set, every piece passes. If the registry cannot resolve the piece
     * of a given material, the piece is rejected.
     */
    private boolean appliesToPiece(ToolUpgradeDefinition upgrade, ToolType piece) {
        if (upgrade.fromMaterial().isPresent() && ToolMaterialRegistry.piece(upgrade.fromMaterial().get()).filter(value -> value == piece).isEmpty()) return false;
        return upgrade.toMaterial().isEmpty() || ToolMaterialRegistry.piece(upgrade.toMaterial().get()).filter(value -> value == piece).isPresent();
    }

    /**
     * Skins always start from the netherite version of a piece. A piece with no netherite
     * material, or with no entry in the skin's output map, gets no recipe.
     */
    private void registerSkinRecipes() {
        if (!plugin.configService().config().getBoolean("skins.enabled", true)) return;
        for (ToolSkinDefinition skin : plugin.definitions().skins()) for (ToolType piece : ToolType.values()) {
            Optional<Material> input = ToolMaterialRegistry.material(ToolTier.NETHERITE, piece);
            Material output = skin.outputMaterials().get(piece);
            if (input.isEmpty() || output == null) continue;
            int cost = costResolver.resolve(skin.costMode(), piece, skin.customCost());
            addRecipe(coreToolsKey("skin_" + skin.id() + "_" + piece.configKey()), output, input.get(), skin.ingredient(), cost);
        }
    }

    /**
     * Removal recipes invert skin recipes: the skinned material plus one removal tool gives back
     * the netherite piece. All of them are skipped when the tool cannot pay its cost, for example
     * a tool with zero max durability while damage-tool is true and consume-tool is false.
     */
    private void registerRemovalRecipes() {
        if (!plugin.configService().config().getBoolean("skin-removal.enabled", true)) return;
        Material tool = removalTool();
        if (!removalToolCanPayCost(tool)) {
            plugin.getLogger().warning("Skipping skin removal recipes: skin-removal.tool must be damageable when damage-tool is true and consume-tool is false.");
            return;
        }
        for (ToolSkinDefinition skin : plugin.definitions().skins()) for (ToolType piece : ToolType.values()) {
            Optional<Material> output = ToolMaterialRegistry.material(ToolTier.NETHERITE, piece);
            Material input = skin.outputMaterials().get(piece);
            if (!output.isEmpty() && input != null) addRecipe(coreToolsKey("remove_skin_" + skin.id() + "_" + piece.configKey()), output.get(), input, tool, 1);
        }
    }

    /**
     * Builds a shapeless recipe from one base item plus ingredientCost copies of the ingredient.
     * The limit of 8 comes from the 3x3 grid: 1 base plus 8 ingredients fills all 9 slots. A cost
     * of 0 or less adds no ingredient, so the recipe is the base alone.
     */
    private void addRecipe(NamespacedKey key, Material result, Material base, Material ingredient, int ingredientCost) {
        if (ingredientCost > 8) {
            plugin.getLogger().log(Level.WARNING, "Could not register recipe {0}: static shapeless recipes cannot require more than 8 ingredient items.", key);
            return;
        }
        try {
            ShapelessRecipe recipe = new ShapelessRecipe(key, ItemStack.of(result));
            recipe.addIngredient(base);
            for (int i = 0; i < ingredientCost; i++) recipe.addIngredient(ingredient);
            Bukkit.addRecipe(recipe);
            registeredKeys.add(key);
        } catch (RuntimeException ex) {
            plugin.getLogger().log(Level.WARNING, "Could not register recipe " + key + ": " + ex.getMessage());
        }
    }

    private void replaceProtectedVanillaRecipes() {
        int removed = 0;
        Iterator<Recipe> iterator = Bukkit.recipeIterator();
        while (iterator.hasNext()) {
            Recipe recipe = iterator.next();
            // Takes only keyed recipes in the minecraft namespace whose result type the matcher
            // marks as protected; recipes in other namespaces stay.
            if (!(recipe instanceof Keyed keyed) || !keyed.getKey().getNamespace().equals("minecraft") || !matcher.isProtectedVanillaOutput(recipe.getResult().getType())) continue;
            // putIfAbsent keeps the first saved recipe if the same key appears again before a
            // restore.
            replacedVanillaRecipes.putIfAbsent(keyed.getKey(), recipe);
            iterator.remove();
            removed++;
        }
        if (removed > 0) plugin.getLogger().info("Replaced " + removed + " protected vanilla tool recipes.");
    }

    private void restoreVanillaRecipes() {
        for (Recipe recipe : replacedVanillaRecipes.values()) {
            try {
                Bukkit.addRecipe(recipe);
            } catch (RuntimeException ex) {
                plugin.getLogger().log(Level.WARNING, "Could not restore vanilla recipe: " + ex.getMessage());
            }
        }
        // The map is cleared even when some adds failed, so a recipe that could not be restored is
        // dropped and not retried on the next reload.
        replacedVanillaRecipes.clear();
    }

    private NamespacedKey upgradeRecipeKey(String fallbackId, Material result) {
        // Example: a protected NETHERITE_PICKAXE output gives the key minecraft:netherite_pickaxe;
        // any other output gets fallbackId in the plugin's namespace.
        if (shouldOverrideVanillaRecipes() && matcher.isProtectedVanillaOutput(result)) return NamespacedKey.minecraft(result.getKey().getKey());
        return coreToolsKey(fallbackId);
    }

    private NamespacedKey coreToolsKey(String id) {
        return new NamespacedKey(plugin, id);
    }

    private boolean shouldOverrideVanillaRecipes() {
        return plugin.configService().config().getBoolean("recipes.override-vanilla-equipment-recipes", true);
    }

    private Material removalTool() {
        String configured = plugin.configService().config().getString("skin-removal.tool", "SHEARS");
        // Material.matchMaterial accepts names such as "shears" or "minecraft:shears"; a null or
        // unmatched value falls back to SHEARS.
        Material material = Material.matchMaterial(configured == null ? "SHEARS" : configured);
        return material == null ? Material.SHEARS : material;
    }

    /**
     * True when the tool is consumed, is not damaged, or has durability to lose; only a damaged,
     * non-consumed tool with max durability 0 fails.
     */
    private boolean removalToolCanPayCost(Material tool) {
        return plugin.configService().config().getBoolean("skin-removal.consume-tool", false)
                || !plugin.configService().config().getBoolean("skin-removal.damage-tool", true)
                || tool.getMaxDurability() > 0;
    }
}

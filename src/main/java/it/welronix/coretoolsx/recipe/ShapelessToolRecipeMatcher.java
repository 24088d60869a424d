/*
 * Recognises the plugin's shapeless tool recipes in a crafting grid and turns them into a
 * CraftAction. match drops empty slots and requires exactly one item that the analyzer classifies
 * as a tool. It then tries skin removal, skin application and upgrades in that order, each gated
 * by its own config flag, and returns the first hit. Skins and upgrades accept a grid only when
 * the other slots hold exactly cost single items, each of an allowed material. The craft listener
 * also uses isProtectedVanillaOutput to decide which vanilla recipes to suppress.
 */
package it.welronix.coretoolsx.recipe;

import it.welronix.coretoolsx.CoreToolsXPlugin;
import it.welronix.coretoolsx.domain.DefinitionCatalog;
import it.welronix.coretoolsx.domain.ToolMaterialRegistry;
import it.welronix.coretoolsx.domain.ToolSkinDefinition;
import it.welronix.coretoolsx.domain.ToolTier;
import it.welronix.coretoolsx.domain.ToolType;
import it.welronix.coretoolsx.domain.ToolUpgradeDefinition;
import it.welronix.coretoolsx.item.SkinnedToolData;
import it.welronix.coretoolsx.item.ToolItemAnalysis;
import it.welronix.coretoolsx.item.ToolItemAnalyzer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public final class ShapelessToolRecipeMatcher {
    private final CoreToolsXPlugin plugin;
    private final ToolItemAnalyzer analyzer;
    private final CostResolver costResolver;

    public ShapelessToolRecipeMatcher(CoreToolsXPlugin plugin, ToolItemAnalyzer analyzer, CostResolver costResolver) {
        this.plugin = plugin;
        this.analyzer = analyzer;
        this.costResolver = costResolver;
    }

    public Optional<CraftAction> match(ItemStack[] matrix, DefinitionCatalog definitions) {
        // Empty, air and zero-amount slots are dropped, so the later size and count checks see
        // only real stacks.
        List<ItemStack> items = Arrays.stream(matrix)
                .filter(item -> item != null && !item.getType().isAir() && item.getAmount() > 0)
                .toList();
        if (items.isEmpty()) {
            return Optional.empty();
        }

        // The first tool in grid order becomes the base. The count below then rejects grids with
        // two or more tools, such as two pickaxes.
        Optional<ItemStack> baseItem = items.stream().filter(item -> this.analyzer.analyze(item).isTool()).findFirst();
        if (baseItem.isEmpty()) {
            return Optional.empty();
        }

        ToolItemAnalysis analysis = this.analyzer.analyze(baseItem.get());
        long toolCount = items.stream().filter(item -> this.analyzer.analyze(item).isTool()).count();
        if (toolCount != 1) {
            return Optional.empty();
        }

        // The order of these blocks sets priority: removal, then skins, then upgrades, and the
        // first match is returned.
        if (this.plugin.configService().config().getBoolean("skin-removal.enabled", true)) {
            Optional<CraftAction> removal = this.matchRemoval(items, baseItem.get(), analysis);
            if (removal.isPresent()) {
                return removal;
            }
        }

        if (this.plugin.configService().config().getBoolean("skins.enabled", true)) {
            Optional<CraftAction> skin = this.matchSkin(items, baseItem.get(), analysis, definitions.skins());
            if (skin.isPresent()) {
                return skin;
            }
        }

        if (!this.plugin.configService().config().getBoolean("upgrades.enabled", true)) {
            return Optional.empty();
        }

        return this.matchUpgrade(items, baseItem.get(), analysis, definitions.upgrades());
    }

    private Optional<CraftAction> matchRemoval(List<ItemStack> items, ItemStack baseItem, ToolItemAnalysis analysis) {
        Material tool = this.removalTool();
        // When the tool is damaged rather than consumed, it must have durability. A configured
        // material with no durability, with damage-tool true and consume-tool false, makes removal
        // never match.
        if (!this.removalToolCanPayCost(tool)) {
            return Optional.empty();
        }
        // The grid must hold exactly the skinned tool plus one removal tool. count sums stack
        // amounts, so a single stack of two shears also fails.
        if (!analysis.isSkinned() || this.count(items, tool) != 1 || items.size() != 2) {
            return Optional.empty();
        }

        // The orElseThrow calls throw if the analysis reports a skinned tool without skinned data
        // or a piece.
        Material clean = analysis.skinnedData().orElseThrow().cleanMaterial();
        return Optional.of(new CraftAction(
                CraftActionType.REMOVE_SKIN,
                baseItem,
                analysis.piece().orElseThrow(),
                clean,
                tool,
                1,
                Optional.empty(),
                Optional.empty()
        ));
    }

    private Optional<CraftAction> matchSkin(List<ItemStack> items, ItemStack baseItem, ToolItemAnalysis analysis, List<ToolSkinDefinition> skins) {
        // Only a clean netherite tool with a known piece can take a skin.
        if (!analysis.isCleanNetherite() || analysis.piece().isEmpty()) {
            return Optional.empty();
        }

        ToolType piece = analysis.piece().orElseThrow();
        for (ToolSkinDefinition skin : skins) {
            // A skin with no output for this piece is skipped, so later skins in the list can
            // still match.
            Material output = skin.outputMaterials().get(piece);
            if (output == null) {
                continue;
            }
            int cost = this.costResolver.resolve(skin.costMode(), piece, skin.customCost());
            // The first skin in list order whose ingredients and cost fit the grid wins.
            if (ShapelessToolRecipeMatcher.matchesIngredients(items, baseItem, skin.ingredients(), cost)) {
                return Optional.of(new CraftAction(
                        CraftActionType.SKIN,
                        baseItem,
                        piece,
                        output,
                        skin.ingredients(),
                        cost,
                        Optional.empty(),
                        Optional.of(skin)
                ));
            }
        }
        return Optional.empty();
    }

    private Optional<CraftAction> matchUpgrade(List<ItemStack> items, ItemStack baseItem, ToolItemAnalysis analysis, List<ToolUpgradeDefinition> upgrades) {
        // A tool carrying any skin marker, or without a known piece, cannot be upgraded.
        if (!ShapelessToolRecipeMatcher.canAttemptUpgrade(analysis)) {
            return Optional.empty();
        }

        ToolType piece = analysis.piece().orElseThrow();
        for (ToolUpgradeDefinition upgrade : upgrades) {
            Optional<Material> input = this.resolveInput(upgrade, piece);
            Optional<Material> output = this.resolveOutput(upgrade, piece);
            // The base material must equal the upgrade's resolved input for this piece.
            // Definitions that cannot resolve either side for the piece are skipped.
            if (input.isEmpty() || output.isEmpty() || baseItem.getType() != input.get()) {
                continue;
            }
            int cost = this.costResolver.resolve(upgrade.costMode(), piece, upgrade.customCost());
            if (ShapelessToolRecipeMatcher.matchesIngredients(items, baseItem, upgrade.ingredients(), cost)) {
                return Optional.of(new CraftAction(
                        CraftActionType.UPGRADE,
                        baseItem,
                        piece,
                        output.get(),
                        upgrade.ingredients(),
                        cost,
                        Optional.of(upgrade),
                        Optional.empty()
                ));
            }
        }
        return Optional.empty();
    }

    static boolean canAttemptUpgrade(ToolItemAnalysis analysis) {
        return !analysis.hasSkinMarker() && analysis.piece().isPresent();
    }

    /**
     * An explicit material takes precedence over the tier. Otherwise the registry maps tier plus
     * piece to a material, and the result is empty if the registry has none.
     */
    public Optional<Material> resolveInput(ToolUpgradeDefinition upgrade, ToolType piece) {
        if (upgrade.fromMaterial().isPresent()) {
            return upgrade.fromMaterial();
        }
        return upgrade.fromTier().flatMap(tier -> ToolMaterialRegistry.material(tier, piece));
    }

    public Optional<Material> resolveOutput(ToolUpgradeDefinition upgrade, ToolType piece) {
        if (upgrade.toMaterial().isPresent()) {
            return upgrade.toMaterial();
        }
        return upgrade.toTier().flatMap(tier -> ToolMaterialRegistry.material(tier, piece));
    }

    public boolean isProtectedVanillaOutput(Material material) {
        Optional<ToolTier> tier = ToolMaterialRegistry.tier(material);
        // Outputs of these five tiers count as protected; the listener blocks minecraft-namespaced
        // recipes that produce them.
        return tier.filter(value -> value == ToolTier.COPPER
                || value == ToolTier.STONE
                || value == ToolTier.IRON
                || value == ToolTier.GOLD
                || value == ToolTier.DIAMOND)
                .isPresent();
    }

    static boolean matchesIngredients(List<ItemStack> items, ItemStack baseItem, Set<Material> ingredients, int cost) {
        // Cost must be 1 to 8 because a 3x3 grid has nine slots and the base takes one. The base
        // stack must hold exactly one item.
        if (cost < 1 || cost > 8 || baseItem.getAmount() != 1) {
            return false;
        }
        boolean consumedBase = false;
        List<IngredientSlot> ingredientSlots = new ArrayList<>();
        for (ItemStack item : items) {
            // The reference comparison skips only the base stack object itself. An equal stack in
            // another slot stays in the ingredient list and makes the match fail.
            if (!consumedBase && item == baseItem) {
                consumedBase = true;
                continue;
            }
            ingredientSlots.add(new IngredientSlot(item.getType(), item.getAmount()));
        }
        // Example: cost 3 with ingredients {A} passes for the base plus three slots of one A each.
        // It fails with two such slots, or with a slot holding two A.
        return consumedBase && ShapelessToolRecipeMatcher.matchesIngredientSlots(ingredientSlots, ingredients, cost);
    }

    static boolean matchesIngredientSlots(List<IngredientSlot> slots, Set<Material> ingredients, int cost) {
        if (cost < 1 || cost > 8 || slots.size() != cost) {
            return false;
        }
        for (IngredientSlot slot : slots) {
            if (slot.amount() != 1 || !ingredients.contains(slot.material())) {
                return false;
            }
        }
        return true;
    }

    private int count(List<ItemStack> items, Material material) {
        // Counts items, not slots: a stack of 3 adds 3.
        return items.stream()
                .filter(item -> item.getType() == material)
                .mapToInt(ItemStack::getAmount)
                .sum();
    }

    private Material removalTool() {
        // The config value is parsed with matchMaterial, and a missing or unknown name falls back
        // to SHEARS.
        String configured = this.plugin.configService().config().getString("skin-removal.tool", "SHEARS");
        Material material = Material.matchMaterial(configured == null ? "SHEARS" : configured);
        return material == null ? Material.SHEARS : material;
    }

    private boolean removalToolCanPayCost(Material tool) {
        return this.plugin.configService().config().getBoolean("skin-removal.consume-tool", false)
                || !this.plugin.configService().config().getBoolean("skin-removal.damage-tool", true)
                || tool.getMaxDurability() > 0;
    }

    record IngredientSlot(Material material, int amount) {
    }
}

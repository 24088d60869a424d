/*
 * Each test enables the plugin on a TestServer with inline YAML overrides and checks one rule:
 * version warnings, grid shape, per-entry definition fallback, durability carry on upgrade,
 * cosmetic durability maxima and mending shares, and lore placeholders. Some tests call
 * server.reload to switch a mode and then craft again with the same player. The mending cases call
 * the static planner directly, without a server.
 */
package it.welronix.coretoolsx;

import static it.welronix.coretoolsx.TestServer.of;
import static org.bukkit.Material.DIAMOND;
import static org.bukkit.Material.GOLD_INGOT;
import static org.bukkit.Material.IRON_PICKAXE;
import static org.bukkit.Material.NETHERITE_AXE;
import static org.bukkit.Material.NETHERITE_PICKAXE;
import static org.bukkit.Material.SHEARS;
import static org.bukkit.Material.WOODEN_PICKAXE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.welronix.coretoolsx.domain.CostMode;
import it.welronix.coretoolsx.domain.ToolUpgradeDefinition;
import it.welronix.coretoolsx.item.CosmeticDurabilityService;
import it.welronix.coretoolsx.item.CosmeticMendingMode;
import it.welronix.coretoolsx.item.CosmeticMendingPlan;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.SimplePlayer;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the jobs rest on, related cases grouped. */
class RulesTest {
    @TempDir
    Path dir;

    /**
     * Builds a single item of the material with the given damage preset.
     */
    private static ItemStack damaged(Material material, int damage) {
        ItemStack item = ItemStack.of(material);
        item.editMeta(meta -> ((Damageable) meta).setDamage(damage));
        return item;
    }

    private static int damage(ItemStack item) {
        return ((Damageable) item.getItemMeta()).getDamage();
    }

    /**
     * Flattens lore into plain-text lines, returning an empty list when the item has no lore.
     */
    private static List<String> lore(ItemStack item) {
        List<Component> lore = item.getItemMeta().lore();
        return lore == null ? List.of() : lore.stream().map(PlainTextComponentSerializer.plainText()::serialize).toList();
    }

    @Test
    void minecraftVersionCheckWarnsBelow12111() {
        // Maps each reported version to whether a warning is expected: 1.21.11 and its pre-release
        // do not warn, while 1.21.4, bare 1.21, 1.21-pre and 1 all do.
        Map<String, Boolean> warns = Map.of("1.21.11", false, "1.21.11-pre1", false, "1.22", false, "2.0", false,
                "1.21.4", true, "1.21", true, "1.21-pre", true, "1", true);
        warns.forEach((version, expected) -> {
            // Each version gets its own subfolder so its data files do not collide with those of
            // the other versions.
            TestServer server = new TestServer(version, dir.resolve(version));
            assertEquals(expected, server.logged("This server reports Minecraft " + version + "."), version);
        });
    }

    @Test
    void gridMustHoldOneToolAndOneItemPerIngredientSlot() {
        TestServer server = new TestServer(dir, "tool-upgrades.yml", """
                upgrades:
                  iron-to-diamond:
                    from-tier: IRON
                    to-tier: DIAMOND
                    ingredient: DIAMOND
                  too-dear:
                    from-tier: WOOD
                    to-tier: GOLD
                    ingredient: GOLD_INGOT
                    cost-mode: CUSTOM
                    count: 9
                """);
        SimplePlayer player = server.join("alex");
        // A second tool in the grid gives no result, and so do two diamonds where the vanilla cost
        // is three.
        assertNull(server.grid(player, of(IRON_PICKAXE, Material.IRON_AXE, DIAMOND, DIAMOND, DIAMOND)).getResult());
        assertNull(server.grid(player, of(IRON_PICKAXE, DIAMOND, DIAMOND)).getResult());
        // A count of 9 plus the tool needs ten slots in a nine-slot grid, so that recipe fails to
        // register and is logged.
        assertTrue(server.logged("Could not register recipe minecraft:golden_pickaxe"));

        ItemStack skinned = server.skinned(player, NETHERITE_PICKAXE, DIAMOND, 3);
        ItemStack twoShears = ItemStack.of(SHEARS);
        twoShears.setAmount(2);
        // Skin removal needs exactly one shears item and nothing else beside a skinned tool; an
        // unskinned netherite tool with shears also gives nothing.
        assertNull(server.grid(player, skinned, twoShears).getResult());
        assertNull(server.grid(player, skinned, ItemStack.of(SHEARS), ItemStack.of(DIAMOND)).getResult());
        assertNull(server.grid(player, of(NETHERITE_PICKAXE, SHEARS)).getResult());
        assertEquals(NETHERITE_PICKAXE, server.grid(player, skinned, ItemStack.of(SHEARS)).getResult().getType());
    }

    @Test
    void definitionLoadingFallsBackPerEntry() {
        // The global cost mode is CUSTOM; one entry overrides it, one inherits it, and one has a
        // tier that does not exist.
        TestServer server = new TestServer(dir, "config.yml", "upgrades:\n  cost-mode: CUSTOM\n", "tool-upgrades.yml", """
                upgrades:
                  own-mode:
                    from-tier: IRON
                    to-tier: DIAMOND
                    ingredient: DIAMOND
                    cost-mode: VANILLA_RECIPE_COST
                    count: 1
                  global-mode:
                    from-tier: COPPER
                    to-tier: IRON
                    ingredient: IRON_INGOT
                    count: 0
                    custom-cost: 2
                  bad-tier:
                    from-tier: WOOD
                    to-tier: MITHRIL
                    ingredient: GOLD_INGOT
                """);
        Map<String, ToolUpgradeDefinition> upgrades = server.plugin.definitions().upgrades().stream()
                .collect(Collectors.toMap(ToolUpgradeDefinition::id, upgrade -> upgrade));
        // The list keeps file order and drops bad-tier.
        assertEquals(List.of("own-mode", "global-mode"), server.plugin.definitions().upgrades().stream().map(ToolUpgradeDefinition::id).toList());
        assertEquals(CostMode.VANILLA_RECIPE_COST, upgrades.get("own-mode").costMode());
        assertEquals(CostMode.CUSTOM, upgrades.get("global-mode").costMode());
        // Under CUSTOM the entry's custom cost of 2 is used, so a copper pickaxe with two iron
        // ingots makes an iron pickaxe.
        assertEquals(Optional.of(2), upgrades.get("global-mode").customCost());
        assertTrue(server.logged("Upgrade bad-tier is disabled: missing to-tier or to-material."));
        SimplePlayer player = server.join("alex");
        assertEquals(Material.IRON_PICKAXE, server.grid(player, of(Material.COPPER_PICKAXE, Material.IRON_INGOT, Material.IRON_INGOT)).getResult().getType());
    }

    @Test
    void upgradeDurabilityModesCarryWearAndNeverBreakTheTool() {
        TestServer server = new TestServer(dir);
        SimplePlayer player = server.join("alex");
        // The default mode repairs fully: 100 damage on iron becomes 0 on diamond.
        assertEquals(0, damage(server.craft(player, damaged(IRON_PICKAXE, 100), ItemStack.of(DIAMOND), ItemStack.of(DIAMOND), ItemStack.of(DIAMOND))));
        server.reload("config.yml", "upgrades:\n  durability-mode: keep-percentage\n");
        // keep-percentage, written in lower case with a dash, still parses: 100/250 of iron wear
        // is 40%, and 40% of diamond's 1561 is 624.4, giving 624; 50/59 of wood scaled to gold's
        // 32 gives 27.
        assertEquals(624, damage(server.craft(player, damaged(IRON_PICKAXE, 100), ItemStack.of(DIAMOND), ItemStack.of(DIAMOND), ItemStack.of(DIAMOND))));
        assertEquals(27, damage(server.craft(player, damaged(WOODEN_PICKAXE, 50), ItemStack.of(GOLD_INGOT), ItemStack.of(GOLD_INGOT), ItemStack.of(GOLD_INGOT))));
        server.reload("config.yml", "upgrades:\n  durability-mode: KEEP_DAMAGE\n");
        // KEEP_DAMAGE would carry 50 damage onto a gold pickaxe whose maximum is 32; it is held at
        // 31 so the tool does not break.
        assertEquals(31, damage(server.craft(player, damaged(WOODEN_PICKAXE, 50), ItemStack.of(GOLD_INGOT), ItemStack.of(GOLD_INGOT), ItemStack.of(GOLD_INGOT))));
    }

    @Test
    void skinDurabilityMaximumFollowsTheModeAndMendingIsShared() {
        String skins = "skins:\n  diamond:\n    ingredient: DIAMOND\n";
        // BY_SKIN takes the per-skin value 300 for diamond; the by-item section is present but
        // unused in this mode.
        TestServer server = new TestServer(dir, "tool-skins.yml", skins + """
                skin-durability:
                  mode: BY_SKIN
                  by-skin:
                    default-max-durability: 40
                    materials:
                      diamond: 300
                  by-item:
                    default-max-durability: 20
                    materials:
                      diamond:
                        default-max-durability: 55
                        pickaxe: 77
                """);
        SimplePlayer player = server.join("alex");
        NamespacedKey max = new NamespacedKey(server.plugin, "skin_durability_max");
        assertEquals(300, server.skinned(player, NETHERITE_PICKAXE, DIAMOND, 3).getItemMeta().getPersistentDataContainer().get(max, PersistentDataType.INTEGER));
        // In by-item mode the pickaxe gets its own 77, while the axe falls back to the skin's
        // default of 55.
        server.reload("tool-skins.yml", skins + "skin-durability:\n  mode: by-item\n  by-item:\n    materials:\n      diamond:\n        default-max-durability: 55\n        pickaxe: 77\n");
        assertEquals(77, server.skinned(player, NETHERITE_PICKAXE, DIAMOND, 3).getItemMeta().getPersistentDataContainer().get(max, PersistentDataType.INTEGER));
        assertEquals(55, server.skinned(player, NETHERITE_AXE, DIAMOND, 3).getItemMeta().getPersistentDataContainer().get(max, PersistentDataType.INTEGER));
        // GLOBAL without a maximum falls back to 5000.
        server.reload("tool-skins.yml", skins + "skin-durability:\n  mode: GLOBAL\n");
        assertEquals(5000, server.skinned(player, NETHERITE_PICKAXE, DIAMOND, 3).getItemMeta().getPersistentDataContainer().get(max, PersistentDataType.INTEGER));

        // SPLIT of 7 against 2 gives (5, 2), the second share stopping at 2; 8 against 10 splits
        // evenly as (4, 4).
        assertEquals(new CosmeticMendingPlan(5, 2), CosmeticDurabilityService.mendingPlan(CosmeticMendingMode.SPLIT, 7, 2));
        assertEquals(new CosmeticMendingPlan(4, 4), CosmeticDurabilityService.mendingPlan(CosmeticMendingMode.SPLIT, 8, 10));
        // DOUBLE gives both shares the full amount, DISABLED gives the second share none, and a
        // negative amount yields (0, 0).
        assertEquals(new CosmeticMendingPlan(6, 6), CosmeticDurabilityService.mendingPlan(CosmeticMendingMode.DOUBLE, 6, 1));
        assertEquals(new CosmeticMendingPlan(6, 0), CosmeticDurabilityService.mendingPlan(CosmeticMendingMode.DISABLED, 6, 6));
        assertEquals(new CosmeticMendingPlan(0, 0), CosmeticDurabilityService.mendingPlan(CosmeticMendingMode.DOUBLE, -3));
    }

    @Test
    void lorePlaceholdersAreFilledAndOriginalLoreComesBackOnRemoval() {
        // The generated lines use every skin placeholder, insert the original lore, and draw a
        // four-segment bar from a maximum of 4.
        TestServer server = new TestServer(dir, "config.yml", """
                skins:
                  lore:
                    generated-lines:
                      - "{skin} {skin_id} {real_tier} {visual_skin} {clean_material}"
                      - "{item_lore}"
                      - "{skin_durability_bar} {skin_durability_percent}%"
                """, "tool-skins.yml", """
                skins:
                  gold:
                    display-name: Golden look
                    ingredient: GOLD_INGOT
                skin-durability:
                  mode: GLOBAL
                  global:
                    max-durability: 4
                  placeholders:
                    bar-segments: 4
                    bar-full: "#"
                    bar-empty: "-"
                """);
        SimplePlayer player = server.join("alex");
        ItemStack tool = ItemStack.of(NETHERITE_PICKAXE);
        tool.editMeta(meta -> meta.lore(List.of(Component.text("Old line"))));
        ItemStack skinned = server.craft(player, tool, ItemStack.of(GOLD_INGOT), ItemStack.of(GOLD_INGOT), ItemStack.of(GOLD_INGOT));
        // A fresh skin is at 100%, so all four segments are full; removing the skin with shears
        // restores only the original "Old line".
        assertEquals(List.of("Golden look gold netherite gold NETHERITE_PICKAXE", "Old line", "#### 100%"), lore(skinned));
        assertEquals(List.of("Old line"), lore(server.craft(player, skinned, ItemStack.of(SHEARS))));
    }
}

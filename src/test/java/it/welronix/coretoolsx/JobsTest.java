/*
 * Each test builds a fresh TestServer over its own temporary data folder, which writes the
 * plugin's four YAML files there (optionally overriding some with inline text) and enables the
 * plugin. The test then drives the plugin through commands, crafting grids, clicks, ticks and
 * fired events, and checks messages, logs, item data and registered recipes. Helpers read damage,
 * stored integers and flattened lore from items, so assertions can compare plain values. Tests
 * that call server.reload change one file mid-test and go on with the same players and items.
 */
package it.welronix.coretoolsx;

import static it.welronix.coretoolsx.TestServer.of;
import static org.bukkit.Material.DIAMOND;
import static org.bukkit.Material.DIAMOND_PICKAXE;
import static org.bukkit.Material.IRON_INGOT;
import static org.bukkit.Material.IRON_PICKAXE;
import static org.bukkit.Material.NETHERITE_PICKAXE;
import static org.bukkit.Material.SHEARS;
import static org.bukkit.Material.STICK;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Item;
import org.bukkit.entity.SimplePlayer;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.PrepareSmithingEvent;
import org.bukkit.event.inventory.SmithItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemDamageEvent;
import org.bukkit.event.player.PlayerItemMendEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.SmithingInventory;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.Repairable;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.tag.DamageTypeTags;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test for each job in the plugin's job list, driven through the enabled plugin. */
class JobsTest {
    /**
     * One skin using diamonds with a global cosmetic maximum of 10, kept small so a few damage
     * events reach it. One test appends extra keys at two-space indent, which places them under
     * skin-durability.
     */
    private static final String DURABILITY = """
            skins:
              diamond:
                ingredient: DIAMOND
            skin-durability:
              mode: GLOBAL
              global:
                max-durability: 10
            """;

    /**
     * JUnit gives every test a new empty folder, so files written by one test never leak into
     * another.
     */
    @TempDir
    Path dir;

    /**
     * Collects the namespaced key of every registered recipe as "namespace:key" text; each recipe
     * is cast to Keyed, so a recipe type without a key would throw here.
     */
    private static Set<String> recipeKeys() {
        Set<String> keys = new HashSet<>();
        Bukkit.recipeIterator().forEachRemaining(recipe -> keys.add(((Keyed) recipe).getKey().toString()));
        return keys;
    }

    private static int damage(ItemStack item) {
        return ((Damageable) item.getItemMeta()).getDamage();
    }

    /**
     * Reads an integer from the item's persistent data under a key in the plugin's namespace;
     * returns null when the key is absent.
     */
    private static Integer stored(TestServer server, ItemStack item, String key) {
        return item.getItemMeta().getPersistentDataContainer().get(new NamespacedKey(server.plugin, key), PersistentDataType.INTEGER);
    }

    /**
     * Joins the plain text of each lore line with "|", giving "" when the item has no lore, so
     * one- and two-line lore can be compared as a single string.
     */
    private static String lore(ItemStack item) {
        List<Component> lore = item.getItemMeta().lore();
        return lore == null ? "" : String.join("|", lore.stream().map(PlainTextComponentSerializer.plainText()::serialize).toList());
    }

    @Test
    void enableWritesDefaultsRegistersEverythingAndDisableRestoresVanilla() {
        // With no overrides, enabling must write every default file into the temporary folder.
        TestServer server = new TestServer(dir);
        for (String file : List.of("config.yml", "messages.yml", "tool-upgrades.yml", "tool-skins.yml")) {
            assertTrue(Files.isRegularFile(dir.resolve(file)), file);
        }
        // The defaults ship five upgrades and four skins, and the skin recipe for a
        // diamond-looking pickaxe is registered under the plugin namespace.
        assertEquals(5, server.plugin.definitions().upgrades().size());
        assertEquals(4, server.plugin.definitions().skins().size());
        assertTrue(recipeKeys().contains("coretoolsx:skin_diamond_pickaxe"));
        SimplePlayer player = server.join("alex");
        // An iron pickaxe with three diamonds upgrades to a diamond pickaxe under the default
        // definitions.
        assertEquals(DIAMOND_PICKAXE, server.grid(player, of(IRON_PICKAXE, DIAMOND, DIAMOND, DIAMOND)).getResult().getType());
        assertTrue(server.server.dispatchCommand(server.console, "coretoolsx version"));
        assertFalse(server.logged("Invalid config"));

        // After disabling, no plugin recipe may remain and the vanilla iron sword recipe, which is
        // blocked while the plugin runs, crafts again.
        server.server.disable();
        assertTrue(recipeKeys().stream().noneMatch(key -> key.startsWith("coretoolsx:")));
        assertEquals(Material.IRON_SWORD, server.craft(player, of(IRON_INGOT, IRON_INGOT, STICK)).getType());
    }

    @Test
    void badConfigValuesWarnAndBadEntriesAreDropped() {
        // Each override carries one bad value next to good ones, so the test can check that only
        // the bad part is reported or dropped.
        TestServer server = new TestServer(dir,
                "config.yml", "tool-skin:\n  inventory-model:\n    mode: SIDEWAYS\nskin-removal:\n  tool: STICK\n  consume-tool: true\n  damage-amount: 0\n",
                "tool-upgrades.yml", "upgrades:\n  broken:\n    from-tier: IRON\n    to-tier: DIAMOND\n    ingredient: NOT_A_THING\n"
                        + "  fine:\n    from-tier: IRON\n    to-tier: DIAMOND\n    ingredient: DIAMOND\n",
                "tool-skins.yml", "skins:\n  mithril:\n    ingredient: DIAMOND\n  gold:\n    ingredient: GOLD_INGOT\n");
        // An unknown enum value and a zero damage amount are each warned about by their full
        // config path.
        assertTrue(server.logged("Invalid config: tool-skin.inventory-model.mode"));
        assertTrue(server.logged("Invalid config: skin-removal.damage-amount"));
        // No warning may name skin-removal.damage-tool, although the removal section is otherwise
        // warned about.
        assertFalse(server.logged("Invalid config: skin-removal.damage-tool"));
        assertTrue(server.logged("upgrade broken ingredient references unavailable Material or ingredient group 'NOT_A_THING'"));
        // The upgrade with an unknown ingredient is dropped while its valid sibling stays, so
        // loading goes entry by entry.
        assertEquals(List.of("fine"), server.plugin.definitions().upgrades().stream().map(upgrade -> upgrade.id()).toList());
        // A skin id that names no known tier is disabled, while gold stays loaded.
        assertTrue(server.logged("Skin mithril is disabled: unknown visual skin tier."));
        assertEquals(List.of("gold"), server.plugin.definitions().skins().stream().map(skin -> skin.id()).toList());
    }

    @Test
    void helpShowsOnlyPermittedLines() {
        TestServer server = new TestServer(dir);
        // The player holds only the inspect permission, so help must list version and inspect and
        // leave out the other admin lines.
        SimplePlayer player = server.join("alex", "coretoolsx.admin.inspect");
        server.server.dispatchCommand(player, "coretoolsx");
        assertEquals(List.of("CoreToolsX commands:", "/coretoolsx version - show the plugin version",
                "/coretoolsx inspect - inspect the held item"), player.messages());
    }

    @Test
    void versionComesFromPluginYml() {
        TestServer server = new TestServer(dir);
        SimplePlayer player = server.join("alex");
        server.server.dispatchCommand(player, "coretoolsx version");
        // The version text comes from the plugin description, which the test resources set to
        // 1.0.0.
        assertEquals(List.of("CoreToolsX version 1.0.0"), player.messages());
    }

    @Test
    void reloadAppliesEditedFilesAndFireResistancePolicy() {
        TestServer server = new TestServer(dir);
        SimplePlayer player = server.join("alex");
        // A player without coretoolsx.admin.reload gets the permission message and nothing
        // reloads.
        server.server.dispatchCommand(player, "coretoolsx reload");
        assertEquals(List.of("You do not have permission to do that."), player.messages());
        SimplePlayer admin = server.join("admin", "coretoolsx.admin.reload");
        // A freshly skinned netherite tool carries the fire damage resistance before the reload.
        admin.getInventory().addItem(server.skinned(admin, NETHERITE_PICKAXE, DIAMOND, 3));
        assertTrue(admin.getInventory().getItemInMainHand().getItemMeta().hasDamageResistant());
        // Three files are rewritten on disk before the command runs: a custom reload message, a
        // single upgrade costing one diamond, and skin stripping turned on.
        server.write("messages.yml", "commands:\n  reloaded: Reloaded it\n",
                "tool-upgrades.yml", "upgrades:\n  iron-to-diamond:\n    from-tier: IRON\n    to-tier: DIAMOND\n    ingredient: DIAMOND\n    cost-mode: CUSTOM\n    count: 1\n",
                "config.yml", "skin-stripping:\n  enabled: true\n");
        server.server.dispatchCommand(admin, "coretoolsx reload");

        // The reply uses the new messages.yml, proving messages are reread.
        assertEquals(List.of("Reloaded it"), admin.messages());
        assertEquals(1, server.plugin.definitions().upgrades().size());
        // With cost-mode CUSTOM and count 1, one diamond is now enough for the iron-to-diamond
        // upgrade.
        assertEquals(DIAMOND_PICKAXE, server.grid(admin, of(IRON_PICKAXE, DIAMOND)).getResult().getType());
        // Enabling skin stripping makes the reload remove fire resistance from skinned tools
        // already held online.
        assertFalse(admin.getInventory().getItemInMainHand().getItemMeta().hasDamageResistant());
    }

    @Test
    void inspectReportsSkinnedAndPlainItems() {
        TestServer server = new TestServer(dir);
        SimplePlayer player = server.join("alex", "coretoolsx.admin.inspect");
        // The first inspect runs with an empty hand, the second with a skinned tool, the third
        // with a plain iron pickaxe; all replies land in one message list in that order.
        server.server.dispatchCommand(player, "coretoolsx inspect");
        player.getInventory().setItemInMainHand(server.skinned(player, NETHERITE_PICKAXE, DIAMOND, 3));
        server.server.dispatchCommand(player, "coretoolsx inspect");
        player.getInventory().setItemInMainHand(ItemStack.of(IRON_PICKAXE));
        server.server.dispatchCommand(player, "coretoolsx inspect");
        // A skinned tool reports its shown material and its clean material separately, while a
        // plain tool reports tier and piece instead.
        assertEquals(List.of("Hold an item to inspect it.",
                "Held item:", "Material: DIAMOND_PICKAXE", "Clean material: NETHERITE_PICKAXE", "Visual skin: DIAMOND",
                "Model mode: VISUAL_SKIN", "CoreToolsX data: true", "Generated lore: true", "Original lore kept: true",
                "Skin durability: disabled",
                "Held item:", "Material: IRON_PICKAXE", "Tier: IRON", "Piece: PICKAXE", "CoreToolsX data: false"), player.messages());

        SimplePlayer other = server.join("bob");
        server.server.dispatchCommand(other, "coretoolsx inspect");
        assertEquals(List.of("You do not have permission to do that."), other.messages());
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        // The console is not a player, so inspect refuses it; its output goes to a captured
        // stream.
        server.server.dispatchCommand(new ConsoleCommandSender(new PrintStream(console, true, StandardCharsets.UTF_8)), "coretoolsx inspect");
        assertEquals("Only players can use this command.", console.toString(StandardCharsets.UTF_8).trim());
    }

    @Test
    void fixItemRewritesSkinnedToolData() {
        TestServer server = new TestServer(dir);
        SimplePlayer player = server.join("alex", "coretoolsx.admin.fixitem");
        // The skinned tool is damaged by hand: lore and max-damage are removed and damage set to
        // 12, so fixitem has something to rebuild.
        ItemStack skinned = server.skinned(player, NETHERITE_PICKAXE, DIAMOND, 3);
        skinned.editMeta(meta -> {
            meta.lore(null);
            ((Damageable) meta).setMaxDamage(null);
            ((Damageable) meta).setDamage(12);
        });
        player.getInventory().setItemInMainHand(skinned);
        server.server.dispatchCommand(player, "coretoolsx fixitem");
        // Fixitem restores the generated lore and the netherite maximum of 2031 but keeps the
        // existing damage of 12.
        assertEquals("Skin: Diamond", lore(skinned));
        assertEquals(2031, ((Damageable) skinned.getItemMeta()).getMaxDamage());
        assertEquals(12, damage(skinned));

        player.getInventory().setItemInMainHand(ItemStack.of(IRON_PICKAXE));
        server.server.dispatchCommand(player, "coretoolsx fixitem");
        // Both replies are collected: one from the repaired skinned tool, then the refusal for the
        // plain pickaxe.
        assertEquals(List.of("The held item was fixed.", "The held item is not skinned."), player.messages());
    }

    @Test
    void unknownSubcommandIsReported() {
        TestServer server = new TestServer(dir);
        SimplePlayer player = server.join("alex");
        server.server.dispatchCommand(player, "coretoolsx fly");
        assertEquals(List.of("Unknown sub-command. Use /coretoolsx help."), player.messages());
    }

    @Test
    void tabCompletionOffersPermittedSubcommandsByPrefix() {
        TestServer server = new TestServer(dir);
        SimplePlayer player = server.join("alex", "coretoolsx.admin.reload");
        PluginCommand command = server.plugin.getCommand("coretoolsx");
        // With only the reload permission, the first argument offers help, version and reload in
        // that order.
        assertEquals(List.of("help", "version", "reload"), command.tabComplete(player, "coretoolsx", new String[] {""}));
        // Prefix matching ignores case, so "RE" still completes to reload.
        assertEquals(List.of("reload"), command.tabComplete(player, "coretoolsx", new String[] {"RE"}));
        // Nothing is offered after the sub-command, since no sub-command here takes arguments.
        assertEquals(List.of(), command.tabComplete(player, "coretoolsx", new String[] {"reload", ""}));
    }

    @Test
    void upgradeCraftsToCursorOrInventoryWithConfiguredDurability() {
        TestServer server = new TestServer(dir);
        SimplePlayer player = server.join("alex");
        ItemStack base = ItemStack.of(IRON_PICKAXE);
        // The base tool has 100 damage and a repair cost of 4 so both carry rules can be seen on
        // the result.
        base.editMeta(meta -> {
            ((Damageable) meta).setDamage(100);
            ((Repairable) meta).setRepairCost(4);
        });
        CraftingInventory grid = server.grid(player, base, ItemStack.of(DIAMOND), ItemStack.of(DIAMOND), ItemStack.of(DIAMOND));
        assertEquals(DIAMOND_PICKAXE, grid.getResult().getType());
        // Under the defaults, the upgraded pickaxe goes to the cursor fully repaired, keeps the
        // repair cost 4, and every grid slot is consumed.
        grid.clickResult(InventoryAction.PICKUP_ALL);
        assertEquals(DIAMOND_PICKAXE, player.getItemOnCursor().getType());
        assertEquals(0, damage(player.getItemOnCursor()));
        assertEquals(4, ((Repairable) player.getItemOnCursor().getItemMeta()).getRepairCost());
        assertTrue(Arrays.stream(grid.getMatrix()).allMatch(item -> item == null));

        // Switching to KEEP_DAMAGE and dropping the repair cost changes both values for the next
        // craft.
        server.reload("config.yml", "upgrades:\n  durability-mode: KEEP_DAMAGE\n  preserve-repair-cost: false\n");
        // All 36 storage slots are filled with sticks so a shift-click has no room and the result
        // must be dropped into the world.
        Material[] sticks = new Material[36];
        Arrays.fill(sticks, STICK);
        player.getInventory().setStorageContents(of(sticks));
        CraftingInventory full = server.grid(player, base, ItemStack.of(DIAMOND), ItemStack.of(DIAMOND), ItemStack.of(DIAMOND));
        full.clickResult(InventoryAction.MOVE_TO_OTHER_INVENTORY);
        // The dropped item is the only entity in the world, so the first entity is the result; it
        // keeps 100 damage and a repair cost of 0.
        ItemStack dropped = ((Item) server.server.getWorld().getEntities().get(0)).getItemStack();
        assertEquals(DIAMOND_PICKAXE, dropped.getType());
        assertEquals(100, damage(dropped));
        assertEquals(0, ((Repairable) dropped.getItemMeta()).getRepairCost());
    }

    @Test
    void protectedVanillaRecipesAreReplacedAndBlocked() {
        TestServer server = new TestServer(dir);
        SimplePlayer player = server.join("alex");
        // The vanilla iron sword recipe is protected, so its grid gives no result while the plugin
        // is enabled.
        assertNull(server.grid(player, of(IRON_INGOT, IRON_INGOT, STICK)).getResult());
        // Two diamonds stacked in one slot still match the replacement recipe, which keeps the
        // vanilla key minecraft:diamond_pickaxe, but each ingredient slot must hold exactly one
        // item, so there is no result.
        ItemStack doubled = ItemStack.of(DIAMOND);
        doubled.setAmount(2);
        CraftingInventory grid = server.grid(player, ItemStack.of(IRON_PICKAXE), doubled, ItemStack.of(DIAMOND), ItemStack.of(DIAMOND));
        assertEquals("minecraft:diamond_pickaxe", ((Keyed) grid.getRecipe()).getKey().toString());
        assertNull(grid.getResult());
        // Clicking the empty result explains that the tool only comes from upgrading.
        grid.clickResult(InventoryAction.PICKUP_ALL);
        assertEquals(List.of("This tool can only be made by upgrading the tier below."), player.messages());
        // The wooden sword is not protected, so its vanilla recipe still crafts.
        assertEquals(Material.WOODEN_SWORD, server.craft(player, of(Material.OAK_PLANKS, Material.OAK_PLANKS, STICK)).getType());
    }

    @Test
    void skinKeepsNetheriteStatsAndCarriesSkinData() {
        TestServer server = new TestServer(dir, "tool-skins.yml", DURABILITY);
        // A netherite pickaxe skinned with three diamonds.
        ItemStack skinned = server.skinned(server.join("alex"), NETHERITE_PICKAXE, DIAMOND, 3);
        ItemMeta meta = skinned.getItemMeta();
        // The item looks like a diamond pickaxe but keeps the netherite maximum of 2031 and fire
        // resistance, and stores its clean material so removal can restore it.
        assertEquals(DIAMOND_PICKAXE, skinned.getType());
        assertEquals(2031, ((Damageable) meta).getMaxDamage());
        assertEquals(DamageTypeTags.IS_FIRE, meta.getDamageResistant());
        assertEquals("NETHERITE_PICKAXE", meta.getPersistentDataContainer().get(new NamespacedKey(server.plugin, "clean_material"), PersistentDataType.STRING));
        assertEquals("Skin: Diamond", lore(skinned));
        // The global maximum of 10 from DURABILITY is stored on the item as its cosmetic
        // durability maximum.
        assertEquals(10, stored(server, skinned, "skin_durability_max"));
    }

    @Test
    void removingASkinGivesBackTheCleanToolAndDamagesTheShears() {
        TestServer server = new TestServer(dir);
        SimplePlayer player = server.join("alex");
        ItemStack skinned = server.skinned(player, NETHERITE_PICKAXE, DIAMOND, 3);
        // The skinned tool gets 40 damage so the test can check that wear carries back to the
        // clean tool.
        skinned.editMeta(meta -> ((Damageable) meta).setDamage(40));
        CraftingInventory grid = server.grid(player, skinned, ItemStack.of(SHEARS));
        // Taking the result with shears gives the clean netherite pickaxe: same damage, no
        // max-damage override, no persistent data and no lore, since the tool had no lore before
        // it was skinned.
        grid.clickResult(InventoryAction.PICKUP_ALL);
        ItemStack clean = player.getItemOnCursor();
        assertEquals(NETHERITE_PICKAXE, clean.getType());
        assertEquals(40, damage(clean));
        assertFalse(((Damageable) clean.getItemMeta()).hasMaxDamage());
        assertTrue(clean.getItemMeta().getPersistentDataContainer().getKeys().isEmpty());
        assertNull(clean.getItemMeta().lore());
        // The shears in grid slot 1 stay in the grid and take 1 damage.
        assertEquals(1, damage(grid.getMatrix()[1]));

        player.setItemOnCursor(null);
        // With consume-tool on, the shears are used up instead of damaged.
        server.reload("config.yml", "skin-removal:\n  consume-tool: true\n");
        CraftingInventory consuming = server.grid(player, server.skinned(player, NETHERITE_PICKAXE, DIAMOND, 3), ItemStack.of(SHEARS));
        consuming.clickResult(InventoryAction.PICKUP_ALL);
        assertEquals(NETHERITE_PICKAXE, player.getItemOnCursor().getType());
        assertNull(consuming.getMatrix()[1]);
    }

    @Test
    void progressionLocksBlockCraftingAndUseUntilPermitted() {
        // Locks cover both crafting and tool use, and the crafter holds no unlock permissions.
        TestServer server = new TestServer(dir, "config.yml", "progression-locks:\n  enabled: true\n  blocks:\n    usage: true\n");
        SimplePlayer crafter = server.join("alex");
        CraftingInventory grid = server.grid(crafter, of(IRON_PICKAXE, DIAMOND, DIAMOND, DIAMOND));
        assertNull(grid.getResult());
        // Two clicks in a row send only one message; the message is rate limited.
        grid.clickResult(InventoryAction.PICKUP_ALL);
        grid.clickResult(InventoryAction.PICKUP_ALL);
        assertEquals(List.of("You have not unlocked this craft yet."), crafter.messages());
        // After 40 ticks the limit has passed, so the third click sends a second message; the
        // cursor stays empty throughout.
        for (int i = 0; i < 40; i++) {
            server.server.tick();
        }
        grid.clickResult(InventoryAction.PICKUP_ALL);
        assertEquals(2, crafter.messages().size());
        assertEquals(Material.AIR, crafter.getItemOnCursor().getType());

        // Bob holds the upgrade permission, so the craft works, but using a diamond pickaxe still
        // needs its tier unlocked.
        SimplePlayer user = server.join("bob", "coretoolsx.upgrade.iron-to-diamond");
        assertEquals(DIAMOND_PICKAXE, server.grid(user, of(IRON_PICKAXE, DIAMOND, DIAMOND, DIAMOND)).getResult().getType());
        PlayerInteractEvent use = new PlayerInteractEvent(user, EquipmentSlot.HAND, ItemStack.of(DIAMOND_PICKAXE));
        server.server.getPluginManager().callEvent(use);
        assertTrue(use.isCancelled());
        assertEquals(List.of("You have not unlocked tools of this tier yet."), user.messages());

        // The bypass permission lets the same interaction through.
        SimplePlayer bypass = server.join("op", "coretoolsx.progression.bypass");
        PlayerInteractEvent allowed = new PlayerInteractEvent(bypass, EquipmentSlot.HAND, ItemStack.of(DIAMOND_PICKAXE));
        server.server.getPluginManager().callEvent(allowed);
        assertFalse(allowed.isCancelled());
    }

    @Test
    void otherPluginsItemsAreBlockedUnlessReplacingAnyway() {
        TestServer server = new TestServer(dir);
        SimplePlayer player = server.join("alex");
        ItemStack custom = ItemStack.of(IRON_PICKAXE);
        // A persistent data entry under another namespace marks the iron pickaxe as a custom item
        // from another plugin.
        custom.editMeta(meta -> meta.getPersistentDataContainer().set(new NamespacedKey(() -> "OtherItems", "id"), PersistentDataType.STRING, "ruby"));
        CraftingInventory grid = server.grid(player, custom, ItemStack.of(DIAMOND), ItemStack.of(DIAMOND), ItemStack.of(DIAMOND));
        assertNull(grid.getResult());
        grid.clickResult(InventoryAction.PICKUP_ALL);
        assertEquals(List.of("Items from other plugins cannot be used here."), player.messages());

        // With behavior replace-anyway, the same custom item upgrades normally.
        server.reload("config.yml", "compatibility:\n  custom-items:\n    behavior: replace-anyway\n");
        assertEquals(DIAMOND_PICKAXE, server.craft(player, custom, ItemStack.of(DIAMOND), ItemStack.of(DIAMOND), ItemStack.of(DIAMOND)).getType());
    }

    @Test
    void skinDurabilityFollowsDamageAndMendingAndStripsAtMaximum() {
        // The generated lore shows remaining/max, cosmetic damage is doubled, and mending is split
        // between tool and skin.
        TestServer server = new TestServer(dir,
                "config.yml", "skins:\n  lore:\n    generated-lines:\n      - '{skin_durability_remaining}/{skin_durability_max}'\n",
                "tool-skins.yml", DURABILITY + "  damage:\n    multiplier: 2\n  mending:\n    mode: SPLIT\n");
        SimplePlayer player = server.join("alex");
        ItemStack skinned = server.skinned(player, NETHERITE_PICKAXE, DIAMOND, 3);
        player.getInventory().setItemInMainHand(skinned);
        // A damage event of 2 becomes 4 cosmetic damage with the multiplier 2, leaving 10 - 4 = 6
        // shown as "6/10".
        server.server.getPluginManager().callEvent(new PlayerItemDamageEvent(player, skinned, 2));
        assertEquals(4, stored(server, skinned, "skin_durability_damage"));
        assertEquals("6/10", lore(skinned));

        // SPLIT halves a repair of 6: the tool gets 3, as the event's new amount shows, and the
        // skin loses 3 damage, 4 - 3 = 1, shown as "9/10".
        PlayerItemMendEvent mend = new PlayerItemMendEvent(player, skinned, 6);
        server.server.getPluginManager().callEvent(mend);
        assertEquals(3, mend.getRepairAmount());
        assertEquals("9/10", lore(skinned));

        // Another 5 damage doubles to 10, taking cosmetic damage from 1 to 11, past the maximum of
        // 10; the item is unchanged until the next tick, when it is stripped back to netherite.
        server.server.getPluginManager().callEvent(new PlayerItemDamageEvent(player, skinned, 5));
        assertEquals(DIAMOND_PICKAXE, player.getInventory().getItemInMainHand().getType());
        server.server.tick();
        assertEquals(NETHERITE_PICKAXE, player.getInventory().getItemInMainHand().getType());
    }

    @Test
    void droppedSkinnedToolSurvivesLavaAndIsStrippedWhenConfigured() {
        // Lava and fire are listed as stripping causes, but stripping itself is still off, so the
        // skin must survive burning.
        TestServer server = new TestServer(dir, "config.yml", "skin-stripping:\n  causes: [LAVA, FIRE]\n");
        ItemStack skinned = server.skinned(server.join("alex"), NETHERITE_PICKAXE, DIAMOND, 3);
        Item dropped = server.server.getWorld().dropItemNaturally(null, skinned);
        // The dropped item is set burning so the test can see the handler clear the fire.
        dropped.setFireTicks(100);
        EntityDamageEvent lava = new EntityDamageEvent(dropped, DamageCause.LAVA);
        // Lava damage to the dropped skinned tool is cancelled, its fire is put out and its
        // appearance stays.
        server.server.getPluginManager().callEvent(lava);
        assertTrue(lava.isCancelled());
        assertEquals(0, dropped.getFireTicks());
        assertEquals(DIAMOND_PICKAXE, dropped.getItemStack().getType());
        // Contact damage is not a fire cause, so it passes through.
        EntityDamageEvent contact = new EntityDamageEvent(dropped, DamageCause.CONTACT);
        server.server.getPluginManager().callEvent(contact);
        assertFalse(contact.isCancelled());

        // Once stripping is enabled, a FIRE_TICK hit strips the dropped item back to netherite.
        server.reload("config.yml", "skin-stripping:\n  enabled: true\n  causes: [LAVA, FIRE]\n");
        server.server.getPluginManager().callEvent(new EntityDamageEvent(dropped, DamageCause.FIRE_TICK));
        assertEquals(NETHERITE_PICKAXE, dropped.getItemStack().getType());
    }

    @Test
    void joiningRestoresFireResistanceEverywhere() {
        TestServer server = new TestServer(dir);
        SimplePlayer crafter = server.join("crafter");
        // Three skinned tools have their fire resistance removed by hand, then go in the main
        // hand, the first armor slot and the off hand.
        ItemStack[] skinned = new ItemStack[3];
        for (int i = 0; i < skinned.length; i++) {
            skinned[i] = server.skinned(crafter, NETHERITE_PICKAXE, DIAMOND, 3);
            skinned[i].editMeta(meta -> meta.setDamageResistant(null));
        }
        // The player is built directly and only then joined, so the inventory already holds the
        // items when the join handler runs.
        SimplePlayer player = new SimplePlayer("alex", server.server.getWorld());
        player.getInventory().setItemInMainHand(skinned[0]);
        player.getInventory().setArmorContents(new ItemStack[] {skinned[1], null, null, null});
        player.getInventory().setItemInOffHand(skinned[2]);
        server.server.join(player);
        assertTrue(player.getInventory().getItemInMainHand().getItemMeta().hasDamageResistant());
        assertTrue(player.getInventory().getArmorContents()[0].getItemMeta().hasDamageResistant());
        assertTrue(player.getInventory().getItemInOffHand().getItemMeta().hasDamageResistant());
    }

    @Test
    void smithingASkinnedToolIntoNetheriteIsBlocked() {
        TestServer server = new TestServer(dir);
        ItemStack template = ItemStack.of(Material.NETHERITE_UPGRADE_SMITHING_TEMPLATE);
        // A skinned tool that looks like diamond is placed with a netherite template; the prepared
        // result is cleared and taking it is cancelled.
        SmithingInventory table = new SmithingInventory(template, server.skinned(server.join("alex"), NETHERITE_PICKAXE, DIAMOND, 3));
        PrepareSmithingEvent prepare = new PrepareSmithingEvent(table, ItemStack.of(NETHERITE_PICKAXE));
        server.server.getPluginManager().callEvent(prepare);
        assertNull(prepare.getResult());
        SmithItemEvent take = new SmithItemEvent(table);
        server.server.getPluginManager().callEvent(take);
        assertTrue(take.isCancelled());

        // A plain diamond pickaxe in the same table keeps its netherite result.
        PrepareSmithingEvent plain = new PrepareSmithingEvent(new SmithingInventory(template, ItemStack.of(DIAMOND_PICKAXE)), ItemStack.of(NETHERITE_PICKAXE));
        server.server.getPluginManager().callEvent(plain);
        assertEquals(NETHERITE_PICKAXE, plain.getResult().getType());
    }

    @Test
    void debugModeLogsCompatibilityHooks() {
        // Debug mode logs each compatibility hook; none of those plugins are present here, so each
        // reports false.
        TestServer server = new TestServer(dir, "config.yml", "settings:\n  debug: true\n");
        assertTrue(server.logged("ItemsAdder hook available: false"));
        assertTrue(server.logged("Nexo hook available: false"));
        assertTrue(server.logged("Oraxen hook available: false"));
    }

    @Test
    void startAnswersConsoleCommandsUntilStop() throws Exception {
        // Standard input and output are swapped for the server console and restored in finally,
        // even if main throws.
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            // Stop ends the console loop, so the help line after it is never read and only the
            // version line is printed.
            System.setIn(new ByteArrayInputStream("coretoolsx version\nstop\ncoretoolsx help\n".getBytes(StandardCharsets.UTF_8)));
            System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
            Server.main(new String[0]);
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        assertEquals("CoreToolsX version 1.0.0", printed.toString(StandardCharsets.UTF_8).trim());
    }
}

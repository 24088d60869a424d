/*
 * Handles the /coretoolsx subcommands help, version, reload, inspect and fixitem, and completes
 * their names. The admin subcommands check their own permissions. Inspect and fixitem act on the
 * player's main-hand item. Both use the plugin's tool analyzer to tell skinned items from plain
 * ones. Inspect reports the stored skin data and cosmetic durability. Fixitem rewrites an item's
 * skin data, durability, display and tool profile from the current skin definition while keeping
 * its real damage.
 */
package it.welronix.coretoolsx.command;

import it.welronix.coretoolsx.CoreToolsXPlugin;
import it.welronix.coretoolsx.item.SkinnedToolData;
import it.welronix.coretoolsx.item.ToolItemAnalysis;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handles the administrative command surface for the plugin.
 */
public final class CoreToolsCommand implements CommandExecutor, TabCompleter {

    private final CoreToolsXPlugin plugin;

    public CoreToolsCommand(CoreToolsXPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            sendHelp(sender);
            return true;
        }

        // Subcommands are matched case-insensitively, so "RELOAD" and "reload" behave the same.
        String subcommand = args[0].toLowerCase(Locale.ROOT);
        switch (subcommand) {
            case "reload" -> {
                if (!sender.hasPermission("coretoolsx.admin.reload")) {
                    plugin.messages().send(sender, "commands.no-permission");
                    return true;
                }
                plugin.reloadCoreFiles();
                // Runs after reloadCoreFiles, so normalization works with the freshly loaded
                // config and definitions.
                plugin.skinFireResistanceService().normalizeOnlinePlayers();
                plugin.messages().send(sender, "commands.reloaded");
                return true;
            }
            // Version needs no permission, which matches it always appearing in help and tab
            // completion.
            case "version" -> {
                plugin.messages().send(sender, "commands.version", Map.of("version", plugin.getPluginMeta().getVersion()));
                return true;
            }
            case "inspect" -> {
                inspect(sender);
                return true;
            }
            case "fixitem" -> {
                fixItem(sender);
                return true;
            }
            default -> {
                plugin.messages().send(sender, "commands.unknown");
                return true;
            }
        }
    }

    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        // Only the first argument is completed; the subcommands take no further arguments.
        if (args.length != 1) {
            return List.of();
        }

        // Help and version are always offered, and admin options are added only when the sender
        // holds their permission. For example, with only the reload permission, the prefix "re"
        // yields just "reload".
        List<String> options = new ArrayList<>(List.of("help", "version"));
        if (sender.hasPermission("coretoolsx.admin.reload")) {
            options.add("reload");
        }
        if (sender.hasPermission("coretoolsx.admin.inspect")) {
            options.add("inspect");
        }
        if (sender.hasPermission("coretoolsx.admin.fixitem")) {
            options.add("fixitem");
        }

        String prefix = args[0].toLowerCase(Locale.ROOT);
        return options.stream().filter(option -> option.startsWith(prefix)).toList();
    }

    private void sendHelp(CommandSender sender) {
        plugin.messages().send(sender, "commands.help-header");
        plugin.messages().send(sender, "commands.help-version");
        if (sender.hasPermission("coretoolsx.admin.reload")) {
            plugin.messages().send(sender, "commands.help-reload");
        }
        if (sender.hasPermission("coretoolsx.admin.inspect")) {
            plugin.messages().send(sender, "commands.help-inspect");
        }
        if (sender.hasPermission("coretoolsx.admin.fixitem")) {
            plugin.messages().send(sender, "commands.help-fixitem");
        }
    }

    private void inspect(CommandSender sender) {
        if (!sender.hasPermission("coretoolsx.admin.inspect")) {
            plugin.messages().send(sender, "commands.no-permission");
            return;
        }
        // The command reads the sender's main hand, so console senders are refused.
        if (!(sender instanceof Player player)) {
            plugin.messages().send(sender, "commands.player-only");
            return;
        }

        ItemStack item = player.getInventory().getItemInMainHand();
        if (item.getType().isAir()) {
            plugin.messages().send(sender, "admin.inspect-empty-hand");
            return;
        }

        ToolItemAnalysis analysis = plugin.toolItemAnalyzer().analyze(item);
        plugin.messages().send(sender, "admin.inspect.header");
        plugin.messages().send(sender, "admin.inspect.current-material", Map.of("material", item.getType().name()));

        // Skinned items report their stored skin data and return early, so tier and piece lines
        // are shown only for unskinned items.
        if (analysis.isSkinned()) {
            SkinnedToolData data = analysis.skinnedData().orElseThrow();
            plugin.messages().send(sender, "admin.inspect.clean-material", Map.of("material", data.cleanMaterial().name()));
            plugin.messages().send(sender, "admin.inspect.visual-skin", Map.of("skin", data.visualSkin().name()));
            plugin.messages().send(sender, "admin.inspect.inventory-model-mode", Map.of("mode", data.inventoryModelMode().name()));
            plugin.messages().send(sender, "admin.inspect.has-core-data", Map.of("value", "true"));
            plugin.messages().send(sender, "admin.inspect.generated-lore", Map.of("value", String.valueOf(data.generatedSkinLore())));
            ItemMeta meta = item.getItemMeta();
            plugin.messages().send(
                    sender,
                    "admin.inspect.original-lore",
                    Map.of("value", String.valueOf(meta != null && Boolean.TRUE.equals(meta.getPersistentDataContainer().get(
                            plugin.coreToolsKeys().originalLorePresent(),
                            PersistentDataType.BOOLEAN
                    ))))
            );
            // An empty result from read means no cosmetic durability is tracked for this item, so
            // the disabled message is shown instead of numbers.
            plugin.cosmeticDurabilityService().read(item).ifPresentOrElse(durability -> plugin.messages().send(
                    sender,
                    "admin.inspect.skin-durability",
                    Map.of(
                            "damage", String.valueOf(durability.damage()),
                            "max", String.valueOf(durability.max()),
                            "remaining", String.valueOf(durability.remaining()),
                            "percent", String.valueOf(durability.percentRemaining())
                    )
            ), () -> plugin.messages().send(sender, "admin.inspect.skin-durability-disabled"));
            return;
        }

        plugin.messages().send(sender, "admin.inspect.tier", Map.of("tier", analysis.tier().map(Enum::name).orElse("UNKNOWN")));
        plugin.messages().send(sender, "admin.inspect.piece", Map.of("piece", analysis.piece().map(Enum::name).orElse("UNKNOWN")));
        plugin.messages().send(sender, "admin.inspect.has-core-data", Map.of("value", "false"));
    }

    private void fixItem(CommandSender sender) {
        if (!sender.hasPermission("coretoolsx.admin.fixitem")) {
            plugin.messages().send(sender, "commands.no-permission");
            return;
        }
        if (!(sender instanceof Player player)) {
            plugin.messages().send(sender, "commands.player-only");
            return;
        }

        ItemStack item = player.getInventory().getItemInMainHand();
        if (item.getType().isAir()) {
            plugin.messages().send(sender, "admin.fix-empty-hand");
            return;
        }

        ToolItemAnalysis analysis = plugin.toolItemAnalyzer().analyze(item);
        // A piece type is required because cosmetic durability and the tool profile are rebuilt
        // per piece below.
        if (!analysis.isSkinned() || analysis.piece().isEmpty()) {
            plugin.messages().send(sender, "admin.fix-not-skinned");
            return;
        }

        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            plugin.messages().send(sender, "admin.fix-not-skinned");
            return;
        }

        SkinnedToolData data = analysis.skinnedData().orElseThrow();
        int damage = 0;
        // Real damage is read before anything is rewritten and defaults to 0 when the meta is not
        // Damageable or has no damage. It is passed to the profile update so the fix does not
        // reset wear.
        if (meta instanceof Damageable damageable && damageable.hasDamage()) {
            damage = damageable.getDamage();
        }
        // Copied into an effectively final variable so the lambda below can capture it.
        int preservedDamage = damage;
        // A one-element array lets the lambda report back whether it already stored the meta on
        // the item.
        boolean[] profileUpdated = {false};
        // Uses the first skin definition whose visual skin matches the stored one. Stored data
        // that no longer matches any definition falls through to the else branch.
        plugin.definitions().skins().stream()
                .filter(skin -> skin.visualSkin() == data.visualSkin())
                .findFirst()
                .ifPresentOrElse(skin -> {
                    // Rebuilds the stored data at the current version. It keeps the clean material
                    // but takes the inventory model mode from the definition and the lore flag
                    // from config, which defaults to true.
                    SkinnedToolData updatedData = new SkinnedToolData(
                            SkinnedToolData.CURRENT_VERSION,
                            skin.visualSkin(),
                            data.cleanMaterial(),
                            skin.inventoryModelMode(),
                            plugin.configService().config().getBoolean("skins.lore.enabled", true)
                    );
                    updatedData.write(meta.getPersistentDataContainer(), plugin.coreToolsKeys());
                    plugin.cosmeticDurabilityService().initialize(meta, skin, analysis.piece().orElseThrow());
                    plugin.displayService().applySkinDisplay(meta, skin, data.cleanMaterial());
                    // The meta must be set on the item before applySkinnedToolProfile, which works
                    // on the item itself and would otherwise be overwritten.
                    item.setItemMeta(meta);
                    plugin.toolProfileService().applySkinnedToolProfile(
                            item,
                            analysis.piece().orElseThrow(),
                            preservedDamage,
                            skin.visualSkin(),
                            skin.inventoryModelMode()
                    );
                    profileUpdated[0] = true;
                }, () -> plugin.displayService().removeGeneratedSkinLore(meta));

        // Only the no-definition path, which strips generated lore from the meta, still needs its
        // meta written back.
        if (!profileUpdated[0]) {
            item.setItemMeta(meta);
        }

        // The success message is sent on both paths, including when no matching skin definition
        // was found.
        plugin.messages().send(sender, "admin.fixed");
    }
}

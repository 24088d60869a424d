/*
 * Starts and stops the plugin. On enable it builds the config and message services, loads
 * definitions, wires the item, skin, recipe and progression services into event listeners,
 * registers the admin command, and checks the server's Minecraft version. Reloads can happen again
 * later through reloadCoreFiles. The services are created once, and listeners and the command
 * reach shared state through the accessors here. Recipes are registered after startup and removed
 * on shutdown.
 */
package it.welronix.coretoolsx;

import it.welronix.coretoolsx.command.CoreToolsCommand;
import it.welronix.coretoolsx.compatibility.CustomItemCompatibilityService;
import it.welronix.coretoolsx.compatibility.ItemsAdderCompatibilityHook;
import it.welronix.coretoolsx.compatibility.NexoCompatibilityHook;
import it.welronix.coretoolsx.compatibility.OraxenCompatibilityHook;
import it.welronix.coretoolsx.config.ConfigService;
import it.welronix.coretoolsx.config.ConfigValidationService;
import it.welronix.coretoolsx.config.DefinitionLoader;
import it.welronix.coretoolsx.config.MessageService;
import it.welronix.coretoolsx.domain.DefinitionCatalog;
import it.welronix.coretoolsx.item.CoreToolsKeys;
import it.welronix.coretoolsx.item.CosmeticDurabilityService;
import it.welronix.coretoolsx.item.DisplayService;
import it.welronix.coretoolsx.item.ItemDataPreserver;
import it.welronix.coretoolsx.item.OriginalLoreService;
import it.welronix.coretoolsx.item.SkinFireResistanceService;
import it.welronix.coretoolsx.item.ToolItemAnalyzer;
import it.welronix.coretoolsx.item.ToolProfileService;
import it.welronix.coretoolsx.listener.CosmeticDurabilityListener;
import it.welronix.coretoolsx.listener.SkinEntityListener;
import it.welronix.coretoolsx.listener.SkinInventoryListener;
import it.welronix.coretoolsx.listener.SmithingProtectionListener;
import it.welronix.coretoolsx.listener.ToolUsageListener;
import it.welronix.coretoolsx.progression.PermissionProgressionService;
import it.welronix.coretoolsx.recipe.CostResolver;
import it.welronix.coretoolsx.recipe.CraftingCooldownMessageService;
import it.welronix.coretoolsx.recipe.ShapelessToolRecipeMatcher;
import it.welronix.coretoolsx.recipe.ToolCraftListener;
import it.welronix.coretoolsx.recipe.ToolRecipeRegistry;
import it.welronix.coretoolsx.skin.ToolSkinRemovalService;
import it.welronix.coretoolsx.skin.ToolSkinService;
import it.welronix.coretoolsx.upgrade.ToolUpgradeService;

import java.util.Locale;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin bootstrap for CoreToolsX. The main class wires together configuration,
 * definitions, recipes, and runtime listeners.
 */
public final class CoreToolsXPlugin extends JavaPlugin {

    private ConfigService configService;
    private MessageService messageService;
    /**
     * Starts as an empty catalog so definitions() returns a catalog rather than null before the
     * first load.
     */
    private DefinitionCatalog definitionCatalog = DefinitionCatalog.empty();
    /**
     * Stays null until initializeServices runs, which is why reload and shutdown check it before
     * use.
     */
    private ToolRecipeRegistry recipeRegistry;
    private CoreToolsKeys coreToolsKeys;
    private ToolItemAnalyzer toolItemAnalyzer;
    private ToolProfileService toolProfileService;
    private DisplayService displayService;
    private CosmeticDurabilityService cosmeticDurabilityService;
    private SkinFireResistanceService skinFireResistanceService;

    @Override
    public void onEnable() {
        // Both services must exist before reloadCoreFiles, which reloads them first and reads
        // config from configService.
        this.configService = new ConfigService(this);
        this.messageService = new MessageService(this);
        reloadCoreFiles();
        // Runs after the first reload, so the recipe registry is built against definitions that
        // are already loaded.
        initializeServices();
        registerCommands();
        logStartup();
    }

    @Override
    public void onDisable() {
        // The registry is null if enabling stopped before initializeServices, so there are then no
        // recipes to remove.
        if (recipeRegistry != null) {
            recipeRegistry.removeCoreRecipes();
        }
        getLogger().info("CoreToolsX shutdown complete.");
    }

    /**
     * Order matters here: config and messages are refreshed before the definition catalog is
     * rebuilt from configService, and the catalog is validated before recipes are rebuilt. The
     * catalog field is swapped for a new instance, not updated in place.
     */
    public void reloadCoreFiles() {
        configService.reload();
        messageService.reload();
        this.definitionCatalog = new DefinitionLoader(this).load(configService);
        new ConfigValidationService(this).validate(configService, definitionCatalog);
        if (configService.isDebug()) {
            getLogger().info("Debug mode is enabled.");
        }
        // On the first call from onEnable the registry does not exist yet; initializeServices
        // loads recipes itself right after creating it.
        if (recipeRegistry != null) {
            recipeRegistry.reloadRecipes();
        }
    }

    public ConfigService configService() {
        return configService;
    }

    public MessageService messages() {
        return messageService;
    }

    public DefinitionCatalog definitions() {
        return definitionCatalog;
    }

    public CoreToolsKeys coreToolsKeys() {
        return coreToolsKeys;
    }

    public ToolItemAnalyzer toolItemAnalyzer() {
        return toolItemAnalyzer;
    }

    public ToolProfileService toolProfileService() {
        return toolProfileService;
    }

    public DisplayService displayService() {
        return displayService;
    }

    public CosmeticDurabilityService cosmeticDurabilityService() {
        return cosmeticDurabilityService;
    }

    public SkinFireResistanceService skinFireResistanceService() {
        return skinFireResistanceService;
    }

    private void registerCommands() {
        PluginCommand command = getCommand("coretoolsx");
        // Bukkit returns null when the command is not declared in plugin.yml, so the plugin keeps
        // running without the command.
        if (command == null) {
            getLogger().severe("Command /coretoolsx is missing from plugin.yml.");
            return;
        }

        CoreToolsCommand executor = new CoreToolsCommand(this);
        command.setExecutor(executor);
        command.setTabCompleter(executor);
    }

    /**
     * Builds the object graph bottom-up. The shared keys and analyzer are made first, then the
     * services that depend on them, then the listeners that receive those services. One
     * ItemDataPreserver, CostResolver and recipe matcher are shared by the upgrade, skin and craft
     * paths.
     */
    private void initializeServices() {
        CoreToolsKeys keys = new CoreToolsKeys(this);
        ToolItemAnalyzer analyzer = new ToolItemAnalyzer(keys);
        CostResolver costResolver = new CostResolver();
        ShapelessToolRecipeMatcher matcher = new ShapelessToolRecipeMatcher(this, analyzer, costResolver);
        ItemDataPreserver preserver = new ItemDataPreserver();
        ToolProfileService profileService = new ToolProfileService(this);
        SkinFireResistanceService fireResistanceService = new SkinFireResistanceService(this, analyzer, profileService);
        OriginalLoreService originalLoreService = new OriginalLoreService(this, keys);
        CosmeticDurabilityService cosmeticDurabilityService = new CosmeticDurabilityService(this, keys);
        DisplayService displayService = new DisplayService(this, keys, originalLoreService, cosmeticDurabilityService);
        // These fields are set before the remaining services and listeners are constructed, so the
        // plugin's accessors already return these instances by then.
        this.coreToolsKeys = keys;
        this.toolItemAnalyzer = analyzer;
        this.toolProfileService = profileService;
        this.displayService = displayService;
        this.cosmeticDurabilityService = cosmeticDurabilityService;
        this.skinFireResistanceService = fireResistanceService;
        ToolUpgradeService upgradeService = new ToolUpgradeService(this, preserver);
        ToolSkinService skinService = new ToolSkinService(this, preserver, keys, profileService, displayService, cosmeticDurabilityService);
        ToolSkinRemovalService removalService = new ToolSkinRemovalService(this, preserver, keys, profileService, displayService);
        CraftingCooldownMessageService cooldownMessages = new CraftingCooldownMessageService(this);
        PermissionProgressionService progressionService = new PermissionProgressionService(this, analyzer);
        CustomItemCompatibilityService compatibilityService = new CustomItemCompatibilityService(this);
        logCompatibilityHooks();
        // The registry gets the same matcher and cost resolver that ToolCraftListener uses, so
        // recipe registration and craft handling share them.
        this.recipeRegistry = new ToolRecipeRegistry(this, matcher, costResolver);
        recipeRegistry.reloadRecipes();

        Bukkit.getPluginManager().registerEvents(
                new ToolCraftListener(this, matcher, upgradeService, skinService, removalService, cooldownMessages,
                        progressionService, compatibilityService),
                this
        );
        Bukkit.getPluginManager().registerEvents(new SkinEntityListener(this, analyzer, removalService), this);
        Bukkit.getPluginManager().registerEvents(new SkinInventoryListener(fireResistanceService), this);
        Bukkit.getPluginManager().registerEvents(new ToolUsageListener(progressionService, cooldownMessages), this);
        Bukkit.getPluginManager().registerEvents(new SmithingProtectionListener(analyzer), this);
        Bukkit.getPluginManager().registerEvents(
                new CosmeticDurabilityListener(this, analyzer, cosmeticDurabilityService, removalService, displayService),
                this
        );
    }

    private void logCompatibilityHooks() {
        // The hook availability probes only run and log in debug mode.
        if (!configService.isDebug()) {
            return;
        }
        getLogger().info("ItemsAdder hook available: " + new ItemsAdderCompatibilityHook().isAvailable(Bukkit.getPluginManager()));
        getLogger().info("Nexo hook available: " + new NexoCompatibilityHook().isAvailable(Bukkit.getPluginManager()));
        getLogger().info("Oraxen hook available: " + new OraxenCompatibilityHook().isAvailable(Bukkit.getPluginManager()));
    }

    private void logStartup() {
        getLogger().info("CoreToolsX " + getPluginMeta().getVersion() + " enabled.");

        String version = Bukkit.getMinecraftVersion();
        // An unsupported or unparseable version only produces a warning; the plugin stays enabled.
        if (!isSupportedMinecraftVersion(version)) {
            getLogger().log(Level.WARNING, "This server reports Minecraft {0}. CoreToolsX targets Paper/Minecraft 1.21.11+.", version);
        }
    }

    /**
     * Splits on dots and dashes and compares major, minor and patch against 1.21.11. For example,
     * "1.21.4" gives 1, 21, 4 and returns false; "1.21.11" and "1.22" return true; "1.21" counts
     * as patch 0 and returns false; "2.0" returns true. Any non-numeric part among the first
     * three, or fewer than two parts, returns false.
     */
    private boolean isSupportedMinecraftVersion(String version) {
        String[] parts = version.toLowerCase(Locale.ROOT).split("[.-]");
        if (parts.length < 2) {
            return false;
        }

        try {
            int major = Integer.parseInt(parts[0]);
            int minor = Integer.parseInt(parts[1]);
            // Only the first three parts are parsed, so a suffix such as "1.21.11-pre1" leaves
            // "pre1" unread and still passes.
            int patch = parts.length >= 3 ? Integer.parseInt(parts[2]) : 0;

            if (major > 1) {
                return true;
            }
            if (major < 1 || minor < 21) {
                return false;
            }
            return minor > 21 || patch >= 11;
        } catch (NumberFormatException ignored) {
            return false;
        }
    }
}

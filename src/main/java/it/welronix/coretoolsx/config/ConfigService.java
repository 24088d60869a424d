/*
 * Holds the plugin's loaded configurations: the main config plus tool-upgrades.yml and
 * tool-skins.yml. reload() first copies any missing bundled resource files into the data folder,
 * then reloads the main config and loads the two extra YAML files. The getters return the cached
 * objects and stay null until reload() has run once. messages.yml is copied to disk here but not
 * loaded by this class.
 */
package it.welronix.coretoolsx.config;

import it.welronix.coretoolsx.CoreToolsXPlugin;

import java.io.File;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public final class ConfigService {
    private static final List<String> RESOURCE_FILES = List.of("config.yml", "messages.yml", "tool-upgrades.yml", "tool-skins.yml");
    private final CoreToolsXPlugin plugin;
    private FileConfiguration config;
    private FileConfiguration toolUpgrades;
    private FileConfiguration toolSkins;

    public ConfigService(CoreToolsXPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Defaults must be written to disk before loading, or a first start would load the two extra
     * files without the bundled content.
     */
    public void reload() {
        ensureDefaults();
        plugin.reloadConfig();
        this.config = plugin.getConfig();
        this.toolUpgrades = loadYaml("tool-upgrades.yml");
        this.toolSkins = loadYaml("tool-skins.yml");
    }

    public boolean isDebug() {
        // Returns false instead of failing when called before the first reload().
        return config != null && config.getBoolean("settings.debug", false);
    }

    public FileConfiguration config() {
        return config;
    }

    public FileConfiguration toolUpgrades() {
        return toolUpgrades;
    }

    public FileConfiguration toolSkins() {
        return toolSkins;
    }

    private void ensureDefaults() {
        for (String resource : RESOURCE_FILES) {
            File target = new File(plugin.getDataFolder(), resource);
            // Existing files are never overwritten, so user edits survive every reload.
            if (!target.exists()) {
                plugin.saveResource(resource, false);
            }
        }
    }

    private FileConfiguration loadYaml(String name) {
        File file = new File(plugin.getDataFolder(), name);
        return YamlConfiguration.loadConfiguration(file);
    }
}

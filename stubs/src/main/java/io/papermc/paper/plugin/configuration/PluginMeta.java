// Stands in for the Paper server API: what plugin.yml says of a plugin.
package io.papermc.paper.plugin.configuration;

import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;

/**
 * A final class built straight from plugin.yml, unlike Paper, where PluginMeta is an interface.
 */
public final class PluginMeta {
    private final String name;
    private final String version;
    private final String mainClass;
    private final Set<String> commands;

    public PluginMeta(ConfigurationSection pluginYml) {
        this.name = pluginYml.getString("name");
        this.version = pluginYml.getString("version");
        this.mainClass = pluginYml.getString("main");
        ConfigurationSection declared = pluginYml.getConfigurationSection("commands");
        this.commands = declared == null ? Set.of() : Set.copyOf(declared.getKeys(false));
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMainClass() {
        return mainClass;
    }

    public Set<String> getCommands() {
        return commands;
    }
}

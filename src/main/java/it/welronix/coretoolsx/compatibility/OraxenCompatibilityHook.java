/*
 * Reports whether the Oraxen plugin is currently enabled on the server.
 */
package it.welronix.coretoolsx.compatibility;

import org.bukkit.plugin.PluginManager;

public final class OraxenCompatibilityHook {
    public boolean isAvailable(PluginManager pluginManager) {
        return pluginManager.isPluginEnabled("Oraxen");
    }
}

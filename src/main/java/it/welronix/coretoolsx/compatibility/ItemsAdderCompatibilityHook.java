/*
 * Reports whether the ItemsAdder plugin is currently enabled on the server.
 */
package it.welronix.coretoolsx.compatibility;

import org.bukkit.plugin.PluginManager;

public final class ItemsAdderCompatibilityHook {
    public boolean isAvailable(PluginManager pluginManager) {
        return pluginManager.isPluginEnabled("ItemsAdder");
    }
}

/*
 * Reports whether the Nexo plugin is currently enabled on the server.
 */
package it.welronix.coretoolsx.compatibility;

import org.bukkit.plugin.PluginManager;

public final class NexoCompatibilityHook {
    public boolean isAvailable(PluginManager pluginManager) {
        return pluginManager.isPluginEnabled("Nexo");
    }
}

package it.welronix.coretoolsx.config;

import it.welronix.coretoolsx.CoreToolsXPlugin;

import java.io.File;
import java.util.Map;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Sends the MiniMessage lines of messages.yml, with each {name} placeholder replaced by its value,
 * in the same form DisplayService uses for lore.
 */
public final class MessageService {
    private final CoreToolsXPlugin plugin;
    private final MiniMessage miniMessage = MiniMessage.miniMessage();
    private FileConfiguration messages;

    public MessageService(CoreToolsXPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Reads the data folder's copy, which ConfigService has already put there.
     */
    public void reload() {
        this.messages = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "messages.yml"));
    }

    public void send(CommandSender sender, String path) {
        send(sender, path, Map.of());
    }

    public void send(CommandSender sender, String path, Map<String, String> placeholders) {
        // A missing line sends its path, so the admin sees which key messages.yml lacks.
        String line = messages.getString(path, path);
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            line = line.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        sender.sendMessage(miniMessage.deserialize(line));
    }
}

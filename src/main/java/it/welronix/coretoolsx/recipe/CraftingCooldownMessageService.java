package it.welronix.coretoolsx.recipe;

import it.welronix.coretoolsx.CoreToolsXPlugin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Rate-limits blocked-craft messages per player, so repeated clicks do not repeat the message
 * every tick.
 */
public final class CraftingCooldownMessageService {
    private final CoreToolsXPlugin plugin;
    private final Map<UUID, Long> lastMessageTick = new HashMap<>();

    public CraftingCooldownMessageService(CoreToolsXPlugin plugin) {
        this.plugin = plugin;
    }

    public void send(Player player, String messagePath) {
        // Full time belongs to the player's current world, so a tick behind the last message
        // (another world's clock) counts as the cooldown having passed.
        long currentTick = player.getWorld().getFullTime();
        long cooldown = this.plugin.configService().config().getLong("recipes.blocked-message-cooldown-ticks", 40L);
        Long last = this.lastMessageTick.get(player.getUniqueId());
        // No previous message means the cooldown does not apply
        if (last == null || currentTick < last || currentTick - last >= cooldown) {
            this.plugin.messages().send(player, messagePath);
            this.lastMessageTick.put(player.getUniqueId(), currentTick);
        }
    }
}

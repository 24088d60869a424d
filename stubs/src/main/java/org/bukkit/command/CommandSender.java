// Stands in for the Paper server API: whoever runs a command; an Adventure audience, so it can be
// sent components.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {
    boolean hasPermission(String permission);
}

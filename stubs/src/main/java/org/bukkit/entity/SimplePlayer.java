// Stands in for the Paper server API: an online player with a name, a UUID, the permissions it was
// given, an inventory, a cursor and a world; it keeps the messages it gets as plain text.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public final class SimplePlayer implements Player {
    private final UUID uniqueId;
    private final World world;
    private final Set<String> permissions;
    private final PlayerInventory inventory = new PlayerInventory();
    private final List<String> messages = new ArrayList<>();
    private ItemStack cursor = ItemStack.of(Material.AIR);

    public SimplePlayer(String name, World world, String... permissions) {
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.world = world;
        this.permissions = Set.of(permissions);
    }

    public List<String> messages() {
        return messages;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Only the permissions given to the constructor count here, unlike Bukkit, where a
        // permission that is not set falls back to its registered default or to operator status.
        return permissions.contains(permission);
    }

    @Override
    public void sendMessage(Component message) {
        // The message is kept as plain text with its styling dropped, instead of being sent to a
        // client.
        messages.add(PlainTextComponentSerializer.plainText().serialize(message));
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public ItemStack getItemOnCursor() {
        return cursor;
    }

    @Override
    public void setItemOnCursor(ItemStack item) {
        this.cursor = item == null ? ItemStack.of(Material.AIR) : item;
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public Location getLocation() {
        return new Location();
    }
}

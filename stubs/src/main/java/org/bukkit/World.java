// Stands in for the Paper server API: one world whose clock the stand-in server advances each tick
// and which keeps the items dropped into it.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public final class World {
    private final List<Entity> entities = new ArrayList<>();
    private long fullTime;

    public long getFullTime() {
        return fullTime;
    }

    public Item dropItemNaturally(Location location, ItemStack item) {
        Item dropped = new Item(item);
        entities.add(dropped);
        return dropped;
    }

    public List<Entity> getEntities() {
        return List.copyOf(entities);
    }

    void tick() {
        fullTime++;
    }
}

// Stands in for the Paper server API: a place in a world.
package org.bukkit;

public final class Location {
    private final World world;

    public Location(World world) {
        this.world = world;
    }
}

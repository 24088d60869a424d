// Stands in for the Paper server API: anything that exists in a world.
package org.bukkit.entity;

public interface Entity {
}

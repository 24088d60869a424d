// Stands in for the Paper server API: a named group of game values, such as the fire damage types.
package org.bukkit;

public interface Tag<T> extends Keyed {
}

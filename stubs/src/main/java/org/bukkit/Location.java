// Stands in for the Paper server API: a place in the world; the stand-in's one world needs no
// coordinates.
package org.bukkit;

public final class Location {
}

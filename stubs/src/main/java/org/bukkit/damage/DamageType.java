// Stands in for the Paper server API: a kind of damage, only ever named through its tags here.
package org.bukkit.damage;

public interface DamageType {
}

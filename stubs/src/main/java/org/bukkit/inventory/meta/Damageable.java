// Stands in for the Paper server API: the wear of an item.
package org.bukkit.inventory.meta;

public interface Damageable extends ItemMeta {
    boolean hasDamage();

    int getDamage();

    void setDamage(int damage);

    void resetDamage();

    /** True only when the item's own data sets a max damage, not when it comes from the material. */
    boolean hasMaxDamage();

    int getMaxDamage();

    /** Null puts back the material's durability. */
    void setMaxDamage(Integer maxDamage);
}

// Stands in for the Paper server API: the extra levels an anvil charges for an item.
package org.bukkit.inventory.meta;

public interface Repairable extends ItemMeta {
    int getRepairCost();

    void setRepairCost(int cost);
}

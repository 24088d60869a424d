// Stands in for the Paper server API: an open inventory and who looks at it.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public final class InventoryView {
    private final HumanEntity player;

    InventoryView(HumanEntity player) {
        this.player = player;
    }

    public HumanEntity getPlayer() {
        return player;
    }
}

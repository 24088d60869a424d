// Stands in for the Paper server API: an item's data apart from its material and amount.
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.NamespacedKey;
import org.bukkit.Tag;
import org.bukkit.damage.DamageType;
import org.bukkit.persistence.PersistentDataContainer;

public interface ItemMeta {
    PersistentDataContainer getPersistentDataContainer();

    boolean hasCustomName();

    boolean hasItemName();

    void itemName(Component name);

    /** Null when the item has no lore. */
    List<Component> lore();

    /** Null or an empty list clears the lore. */
    void lore(List<? extends Component> lore);

    /** Null puts back the material's stack size. */
    void setMaxStackSize(Integer maxStackSize);

    boolean hasDamageResistant();

    Tag<DamageType> getDamageResistant();

    void setDamageResistant(Tag<DamageType> tag);

    void setItemModel(NamespacedKey model);
}

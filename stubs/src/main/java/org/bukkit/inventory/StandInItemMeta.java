// Stands in for the Paper server API: the one meta class of every item. The data components it
// sets stand over the material's defaults; a component set to null is removed from the item.
package org.bukkit.inventory;

import io.papermc.paper.datacomponent.DataComponentType;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.NamespacedKey;
import org.bukkit.Tag;
import org.bukkit.damage.DamageType;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.Repairable;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

final class StandInItemMeta implements Damageable, Repairable {
    private final Map<NamespacedKey, Object> data = new LinkedHashMap<>();
    private final Map<DataComponentType, Object> components = new HashMap<>();
    private Component itemName;
    private List<Component> lore;
    private int damage;
    private int repairCost;
    private Tag<DamageType> damageResistant;
    private NamespacedKey itemModel;

    StandInItemMeta copy() {
        StandInItemMeta copy = new StandInItemMeta();
        copy.data.putAll(data);
        copy.components.putAll(components);
        copy.itemName = itemName;
        copy.lore = lore;
        copy.damage = damage;
        copy.repairCost = repairCost;
        copy.damageResistant = damageResistant;
        copy.itemModel = itemModel;
        return copy;
    }

    Map<DataComponentType, Object> components() {
        return components;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return new PersistentDataContainer() {
            @Override
            public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
                Object value = data.get(key);
                // A value stored under another type gives null in this stub, while Paper's
                // container throws an IllegalArgumentException.
                return type.getComplexType().isInstance(value) ? type.getComplexType().cast(value) : null;
            }

            @Override
            public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
                data.put(key, Objects.requireNonNull(value));
            }

            @Override
            public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
                return get(key, type) != null;
            }

            @Override
            public void remove(NamespacedKey key) {
                data.remove(key);
            }

            @Override
            public <P, C> C getOrDefault(NamespacedKey key, PersistentDataType<P, C> type, C defaultValue) {
                C value = get(key, type);
                return value == null ? defaultValue : value;
            }

            @Override
            public Set<NamespacedKey> getKeys() {
                return Set.copyOf(data.keySet());
            }
        };
    }

    /** Nothing in the stand-in renames items, as an anvil would. */
    @Override
    public boolean hasCustomName() {
        return false;
    }

    @Override
    public boolean hasItemName() {
        return itemName != null;
    }

    @Override
    public void itemName(Component name) {
        this.itemName = name;
    }

    @Override
    public List<Component> lore() {
        return lore;
    }

    @Override
    public void lore(List<? extends Component> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : List.copyOf(lore);
    }

    @Override
    public void setMaxStackSize(Integer maxStackSize) {
        // This stub makes no range check, while Paper rejects a size below 1 or above 99.
        setComponent(DataComponentType.MAX_STACK_SIZE, maxStackSize);
    }

    @Override
    public boolean hasDamageResistant() {
        return damageResistant != null;
    }

    @Override
    public Tag<DamageType> getDamageResistant() {
        return damageResistant;
    }

    @Override
    public void setDamageResistant(Tag<DamageType> tag) {
        this.damageResistant = tag;
    }

    @Override
    public void setItemModel(NamespacedKey model) {
        this.itemModel = model;
    }

    @Override
    public boolean hasDamage() {
        return damage > 0;
    }

    @Override
    public int getDamage() {
        return damage;
    }

    @Override
    public void setDamage(int damage) {
        this.damage = Math.max(0, damage);
    }

    @Override
    public void resetDamage() {
        this.damage = 0;
    }

    @Override
    public boolean hasMaxDamage() {
        return components.get(DataComponentType.MAX_DAMAGE) != null;
    }

    @Override
    public int getMaxDamage() {
        if (!hasMaxDamage()) {
            throw new IllegalStateException("No max damage is set on this item; check hasMaxDamage first");
        }
        return (Integer) components.get(DataComponentType.MAX_DAMAGE);
    }

    @Override
    public void setMaxDamage(Integer maxDamage) {
        setComponent(DataComponentType.MAX_DAMAGE, maxDamage);
    }

    @Override
    public int getRepairCost() {
        return repairCost;
    }

    @Override
    public void setRepairCost(int cost) {
        this.repairCost = cost;
    }

    private void setComponent(DataComponentType type, Object value) {
        if (value == null) {
            components.remove(type);
        } else {
            components.put(type, value);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StandInItemMeta that
                && data.equals(that.data)
                && components.equals(that.components)
                && Objects.equals(itemName, that.itemName)
                && Objects.equals(lore, that.lore)
                && damage == that.damage
                && repairCost == that.repairCost
                && Objects.equals(damageResistant, that.damageResistant)
                && Objects.equals(itemModel, that.itemModel);
    }

    @Override
    public int hashCode() {
        return Objects.hash(data, components, itemName, lore, damage, repairCost, damageResistant, itemModel);
    }
}

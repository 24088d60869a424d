// Stands in for the Paper server API: a stack of one material whose meta is copied in and out.
package org.bukkit.inventory;

import io.papermc.paper.datacomponent.DataComponentType;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public final class ItemStack implements Cloneable {
    private final Material type;
    private int amount;
    /** Null for air, which holds no data. */
    private StandInItemMeta meta;

    private ItemStack(Material type, int amount, StandInItemMeta meta) {
        this.type = type;
        this.amount = amount;
        this.meta = meta;
    }

    public static ItemStack of(Material type) {
        return new ItemStack(type, 1, type.isAir() ? null : new StandInItemMeta());
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /** A copy, or null for air. */
    public ItemMeta getItemMeta() {
        return meta == null ? null : meta.copy();
    }

    public boolean setItemMeta(ItemMeta meta) {
        if (this.meta == null) {
            return false;
        }
        this.meta = ((StandInItemMeta) meta).copy();
        return true;
    }

    public boolean editMeta(Consumer<? super ItemMeta> consumer) {
        ItemMeta copy = getItemMeta();
        if (copy == null) {
            return false;
        }
        consumer.accept(copy);
        return setItemMeta(copy);
    }

    /** Sets each accepted component to the value the source has, its own or its material's. */
    public void copyDataFrom(ItemStack source, Predicate<DataComponentType> filter) {
        for (DataComponentType component : DataComponentType.values()) {
            if (filter.test(component) && meta != null) {
                meta.components().put(component, source.value(component));
            }
        }
    }

    /** Puts back the material's value of the component. */
    public void resetData(DataComponentType component) {
        if (meta != null) {
            meta.components().remove(component);
        }
    }

    private Object value(DataComponentType component) {
        return meta != null && meta.components().containsKey(component)
                ? meta.components().get(component)
                : component.defaultValue(type);
    }

    @Override
    public ItemStack clone() {
        return new ItemStack(type, amount, meta == null ? null : meta.copy());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemStack that && type == that.type && amount == that.amount && Objects.equals(meta, that.meta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, meta);
    }
}

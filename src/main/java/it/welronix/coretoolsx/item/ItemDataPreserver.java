/*
 * Builds a new stack of another material. The source meta is converted to fit that material and
 * passed to the caller's mutator before being applied. A source without meta gives a bare target
 * item, and the mutator is then not called.
 */
package it.welronix.coretoolsx.item;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class ItemDataPreserver {
    public ItemStack changeMaterial(
            ItemStack source,
            Material targetMaterial,
            Consumer<ItemMeta> metaMutator
    ) {
        ItemStack result = ItemStack.of(targetMaterial);
        ItemMeta sourceMeta = source.getItemMeta();
        if (sourceMeta != null) {
            ItemMeta converted = Bukkit.getItemFactory().asMetaFor(sourceMeta, targetMaterial);
            metaMutator.accept(converted);
            result.setItemMeta(converted);
        }
        return result;
    }
}

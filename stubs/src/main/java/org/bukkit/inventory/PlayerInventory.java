// Stands in for the Paper server API: 36 storage slots, the first of them held in the main hand,
// four armour slots and the off hand. Empty slots read as null in the content arrays and as air
// in the hands.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

public final class PlayerInventory {
    private final ItemStack[] storage = new ItemStack[36];
    private final ItemStack[] armor = new ItemStack[4];
    private ItemStack offHand;

    public ItemStack getItemInMainHand() {
        return orAir(storage[0]);
    }

    public void setItemInMainHand(ItemStack item) {
        storage[0] = item;
    }

    public ItemStack[] getStorageContents() {
        return storage.clone();
    }

    public void setStorageContents(ItemStack[] items) {
        System.arraycopy(items, 0, storage, 0, storage.length);
    }

    public ItemStack[] getArmorContents() {
        return armor.clone();
    }

    public void setArmorContents(ItemStack[] items) {
        System.arraycopy(items, 0, armor, 0, armor.length);
    }

    public ItemStack getItemInOffHand() {
        return orAir(offHand);
    }

    public void setItemInOffHand(ItemStack item) {
        this.offHand = item;
    }

    /** Each stack goes to the first empty storage slot; what finds none comes back under its argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int slot = firstEmpty();
            if (slot < 0) {
                leftovers.put(i, items[i]);
            } else {
                storage[slot] = items[i];
            }
        }
        return leftovers;
    }

    private int firstEmpty() {
        for (int i = 0; i < storage.length; i++) {
            if (storage[i] == null || storage[i].getType().isAir()) {
                return i;
            }
        }
        return -1;
    }

    private static ItemStack orAir(ItemStack item) {
        return item == null ? ItemStack.of(Material.AIR) : item;
    }
}

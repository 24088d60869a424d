/*
 * Where skin max durability comes from: off, one global value, per skin, or per skin and piece.
 */
package it.welronix.coretoolsx.item;

public enum CosmeticDurabilityMode {
    DISABLED,
    GLOBAL,
    BY_SKIN,
    BY_ITEM
}

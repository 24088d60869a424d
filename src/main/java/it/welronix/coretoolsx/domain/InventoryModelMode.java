/*
 * Chooses whether the inventory model follows the real tier or the visual skin.
 */
package it.welronix.coretoolsx.domain;

public enum InventoryModelMode {
    REAL_TIER,
    VISUAL_SKIN
}

/*
 * Result of addDamage or repair: no change, damage changed, or damage reached the max.
 */
package it.welronix.coretoolsx.item;

public enum CosmeticDurabilityUpdate {
    NOOP,
    UPDATED,
    BROKEN
}

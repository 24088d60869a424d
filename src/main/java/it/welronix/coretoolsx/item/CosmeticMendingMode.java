/*
 * How mendingPlan divides repair: all to the item, halved with the skin, or full to both.
 */
package it.welronix.coretoolsx.item;

public enum CosmeticMendingMode {
    DISABLED,
    SPLIT,
    DOUBLE
}

/*
 * Chooses between the vanilla recipe cost and a custom cost for definitions.
 */
package it.welronix.coretoolsx.domain;

public enum CostMode {
    VANILLA_RECIPE_COST,
    CUSTOM
}

package it.welronix.coretoolsx.item;

/** Immutable distribution of mending points between the item and its skin. */
public record CosmeticMendingPlan(int itemRepair, int skinRepair) {
}

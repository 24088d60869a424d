/*
 * Three durability options: refill, keep the damage value, or keep the percentage.
 */
package it.welronix.coretoolsx.domain;

public enum DurabilityMode {
    REFILL,
    KEEP_DAMAGE,
    KEEP_PERCENTAGE
}

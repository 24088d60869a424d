package it.welronix.coretoolsx.item;

/** Immutable skin durability read from an item. Damage counts up from 0 towards max. */
public record CosmeticDurabilityState(boolean enabled, int max, int damage) {
    public int remaining() {
        return max - damage;
    }

    /**
     * Rounded to a whole percent: 2500 remaining of 5000 gives 50.
     */
    public int percentRemaining() {
        return (int) Math.round(remaining() * 100.0D / max);
    }
}

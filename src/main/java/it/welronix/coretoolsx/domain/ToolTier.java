/*
 * Seven tiers in fixed order; id() lowercases the name, so DIAMOND gives "diamond".
 */
package it.welronix.coretoolsx.domain;

import java.util.Locale;

/** Tool visual tiers. */
public enum ToolTier {
    WOOD,
    STONE,
    COPPER,
    IRON,
    GOLD,
    DIAMOND,
    NETHERITE;

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }
}

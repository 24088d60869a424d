package it.welronix.coretoolsx.domain;

import java.util.List;

/** Immutable snapshot of upgrade and cosmetic definitions. */
public record DefinitionCatalog(List<ToolUpgradeDefinition> upgrades, List<ToolSkinDefinition> skins) {
    /**
     * Both lists come from List.of, so they are unmodifiable and adding to either throws.
     */
    public static DefinitionCatalog empty() {
        return new DefinitionCatalog(List.of(), List.of());
    }
}

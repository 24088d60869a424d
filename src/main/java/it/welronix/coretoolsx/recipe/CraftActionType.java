/*
 * Kinds of craft the matcher produces; permission checks, previews and ingredient removal branch
 * on them.
 */
package it.welronix.coretoolsx.recipe;

public enum CraftActionType {
    UPGRADE,
    SKIN,
    REMOVE_SKIN
}

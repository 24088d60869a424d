/*
 * Two handling choices for custom items: block when detected, or replace anyway.
 */
package it.welronix.coretoolsx.domain;

public enum CustomItemBehavior {
    BLOCK_IF_DETECTED,
    REPLACE_ANYWAY
}

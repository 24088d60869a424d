/*
 * Lists the two strip causes, lava and fire, a skin can be stripped by.
 */
package it.welronix.coretoolsx.domain;

public enum SkinStripCause {
    LAVA,
    FIRE
}

/*
 * Holds a single strip mode, STRIP_SKIN, so any switch over it has one case.
 */
package it.welronix.coretoolsx.domain;

public enum SkinStripMode {
    STRIP_SKIN
}

/*
 * Three quality levels that CompressQuality turns into target frame sizes.
 */
package de.belvezo.messenger.media;

public enum Quality {

    HIGH,

    MEDIUM,

    LOW
}

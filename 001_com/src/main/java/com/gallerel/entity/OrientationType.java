/*
 * Two screen orientations; UInitConfig defaults to LANDSCAPE.
 */
package com.gallerel.entity;

public enum OrientationType {
    LANDSCAPE, PORTRAIT
}

/*
 * Startup display options that default to landscape orientation, with both the float and the
 * countdown flags off.
 */
package com.gallerel.entity;

public class UInitConfig {
    public OrientationType orientation = OrientationType.LANDSCAPE;
    public boolean ableShowFloat = false;
    public boolean ableShowCountDown = false;

    public boolean isAbleShowCountDown() {
        return ableShowCountDown;
    }

    public boolean isAbleShowFloat() {
        return ableShowFloat;
    }

    /**
     * True only for LANDSCAPE, so either PORTRAIT or a null passed to setOrientation reads as not
     * landscape.
     */
    public boolean isLandscape() {
        return orientation == OrientationType.LANDSCAPE;
    }

    public void setAbleShowCountDown(boolean ableShowCountDown) {
        this.ableShowCountDown = ableShowCountDown;
    }

    public void setAbleShowFloat(boolean ableShowFloat) {
        this.ableShowFloat = ableShowFloat;
    }

    public void setOrientation(OrientationType type) {
        orientation = type;
    }

}

package com.gallerel.channel.dxsdk.entify;

/**
 * One cell of the device debug grid.
 */
public class GridItem {
    private int index;
    private String title;

    public GridItem(int index) {
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

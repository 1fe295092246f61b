/*
 * Holds the integer min and max X and Y bounds of a box; minX and minY can be set but not read
 * back.
 */
package com.drarivik.kbackup.model;

public final class Rect2 {
    private int maxX;
    private int maxY;
    private int minX;
    private int minY;

    public final void setMinX(int i) {
        this.minX = i;
    }

    public final void setMinY(int i) {
        this.minY = i;
    }

    public final int getMaxX() {
        return this.maxX;
    }

    public final void setMaxX(int i) {
        this.maxX = i;
    }

    public final int getMaxY() {
        return this.maxY;
    }

    public final void setMaxY(int i) {
        this.maxY = i;
    }
}

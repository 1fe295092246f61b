package com.drarivik.kbackup.animation;

/**
 * Mutable pair of public float pivot coordinates with no behavior.
 */
public final class FloatPoint {
    public float pivotX;
    public float pivotY;
}

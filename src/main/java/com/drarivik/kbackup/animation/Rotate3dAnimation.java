/*
 * Animation that rotates a view around its X or Y axis. On each frame the angle is interpolated
 * from the start degrees to the end degrees, a Camera turns that angle into a 3D projection
 * matrix, and the matrix is shifted so the turn pivots on the given centre point. The Camera is
 * created in initialize, which the animation framework calls before any frame is drawn.
 */
package com.drarivik.kbackup.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class Rotate3dAnimation
extends Animation {
    private final float centerX;
    private final float centerY;
    /**
     * Null until initialize runs; applyTransformation relies on it being set.
     */
    private Camera camera;
    private final float depth;
    private final float fromDegrees;
    private final boolean reverse;
    private final boolean rotateAroundX;
    private final float toDegrees;

    public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, boolean reverse, boolean rotateAroundX) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depth = 0.0f;
        this.reverse = reverse;
        this.rotateAroundX = rotateAroundX;
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
        float from = this.fromDegrees;
        float degrees = this.toDegrees;
        float cx = this.centerX;
        float cy = this.centerY;
        Camera camera = this.camera;
        Matrix matrix = transformation.getMatrix();
        // save and restore keep each frame's rotation from building on the previous frame's camera
        // state.
        camera.save();
        if (this.reverse) {
            camera.translate(0.0f, 0.0f, this.depth * interpolatedTime);
        } else {
            camera.translate(0.0f, 0.0f, this.depth * (1.0f - interpolatedTime));
        }
        // Linear blend by the interpolated time: from 0 to 90 degrees at time 0.5 gives 45
        // degrees.
        degrees = from + (degrees - from) * interpolatedTime;
        if (this.rotateAroundX) {
            camera.rotateX(degrees);
        } else {
            camera.rotateY(degrees);
        }
        camera.getMatrix(matrix);
        camera.restore();
        // Moving the pivot to the origin before the camera matrix and back after it makes the turn
        // happen around (cx, cy). With cx = 50, a point at x = 50 stays fixed while the rest of
        // the view turns around it.
        matrix.preTranslate(-cx, -cy);
        matrix.postTranslate(cx, cy);
    }

    @Override
    public final void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        this.camera = new Camera();
    }
}

/*
 * Turns a view around its vertical centre axis to flip from one face to another. In the first half
 * the front view turns edge-on. From the midpoint on, the front view is hidden, the back view is
 * shown, and the back turns from edge-on to flat. initialize must run before applyTransformation,
 * because it creates the Camera and sets the pivot. reverse swaps the two views and mirrors the
 * direction of rotation.
 */
package com.server.auditor.ssh.client.utils.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {

    private Camera camera;
    private View frontView;
    private View backView;

    private float pivotX;
    private float pivotY;

    private boolean forward = true;

    /**
     * Creates a 3D flip animation between two views.
     *
     * @param fromView First view in the animation sequence.
     * @param toView   Second view in the animation sequence.
     */
    public FlipAnimation(View fromView, View toView) {
        this.frontView = fromView;
        this.backView = toView;

        setDuration(700);
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * Call this before starting the animation to play the flip the other way. It cannot be undone,
     * because forward is only ever set to false.
     */
    public void reverse() {
        forward = false;
        View temp = backView;
        backView = frontView;
        frontView = temp;
    }
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The pi factors cancel, so the angle in degrees is interpolatedTime times 180: 0.25 gives
        // 45 and 0.75 gives 135.
        final double startY = (interpolatedTime * 3.141592653589793 * 180) / 3.141592653589793;
        float radians = (float) startY;
        float startAngle = 180;
        final float yAxis;
        if(interpolatedTime < 0.5f) {
            yAxis = radians;
        } else {
            // At the midpoint the angle jumps from 90 to -90, which is edge-on both times, so the
            // back view appears already turned and comes back toward 0; for example, 0.75 gives
            // -45. The visibility calls repeat on every later frame.
            yAxis = (radians - startAngle);
            frontView.setVisibility(View.GONE);
            backView.setVisibility(View.VISIBLE);
        }

        float centerX = pivotX;
        float centerY = pivotY;
        final Matrix matrix = t.getMatrix();

        float currentRotation = (forward) ? -yAxis : yAxis;

        camera.save();
        camera.rotateY(currentRotation);
        camera.getMatrix(matrix);
        camera.restore();
        // The translations move the pivot to the origin before the camera rotation and back
        // afterwards, so the turn happens around the view's centre.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // Integer division, so an odd width loses half a pixel: a width of 101 gives a pivot of
        // 50.
        pivotX = width / 2;
        pivotY = height / 2;
        camera = new Camera();
    }
}

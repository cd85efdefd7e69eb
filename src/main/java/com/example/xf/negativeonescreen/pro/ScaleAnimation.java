/*
 * A page transformer that shrinks the panel page toward its centre as it moves away from position
 * 0.
 */
package com.example.xf.negativeonescreen.pro;

import android.view.View;

public class ScaleAnimation implements AnimationBase {
    @Override
    public void transformPage(View view, float position) {
        // Grows from the centre while it slides in.
        if (position <= -1 || position >= 1) {
            // Outside (-1, 1) the page goes back to full size.
            view.setScaleX(1);
            view.setScaleY(1);
        } else {
            // Pivot at the centre, so the page shrinks evenly on all sides.
            view.setPivotX(view.getWidth() / 2);
            view.setPivotY(view.getHeight() / 2);
            // E.g. position -0.25 gives scale 0.75.
            view.setScaleX(1 - Math.abs(position));
            view.setScaleY(view.getScaleX());
        }
    }
}

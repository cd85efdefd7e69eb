/*
 * A page transformer that spins the panel page about its centre while it slides.
 */
package com.example.xf.negativeonescreen.pro;

import android.view.View;

public class RotationAnimation implements AnimationBase {
    @Override
    public void transformPage(View view, float position) {
        // Spins about its centre while it slides in.
        if (position <= -1 || position >= 1) {
            // Outside (-1, 1) the rotation is cleared.
            view.setRotation(0);
        } else {
            view.setPivotX(view.getWidth() / 2);
            view.setPivotY(view.getHeight() / 2);
            // E.g. position 0.5 gives 90°.
            view.setRotation(180 * position);
        }
    }
}

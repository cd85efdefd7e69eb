/*
 * A page transformer that turns the panel page in 3D about a vertical edge while it slides.
 */
package com.example.xf.negativeonescreen.pro;

import android.view.View;

public class OutCubeAnimation implements AnimationBase {
    @Override
    public void transformPage(View view, float position) {
        // Turns on the outer side of a cube: pivot on the edge next to the screen.
        if (position <= -1 || position >= 1) {
            // Outside (-1, 1) the page is off screen or at rest, so its turn is cleared.
            view.setRotationY(0);
        } else {
            view.setPivotX(position < 0 ? view.getWidth() : 0);
            view.setPivotY(view.getHeight() / 2);
            // E.g. position 0.5 gives 45°.
            view.setRotationY(90 * position);
        }
    }
}

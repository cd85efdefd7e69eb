/*
 * Page transition that rotates the panel page about a vertical edge, like the inside face of a
 * turning cube.
 */
package com.example.xf.negativeonescreen.pro;

import android.view.View;

public class InCubeAnimation implements AnimationBase {
    @Override
    public void transformPage(View view, float position) {
        // Turns in on the inner side of a cube: pivot on the edge away from the screen.
        if (position <= -1 || position >= 1) {
            // Reset outside the range so that a settled page is not left rotated.
            view.setRotationY(0);
        } else {
            view.setPivotX(position > 0 ? 0 : view.getWidth());
            view.setPivotY(view.getHeight() / 2);
            // E.g. position 0.5 gives -45°.
            view.setRotationY(-90 * position);
        }
    }
}

/*
 * Page transition that narrows the panel page toward the edge it enters from instead of moving it.
 */
package com.example.xf.negativeonescreen.pro;

import android.view.View;

public class CompressAnimation implements AnimationBase {
    @Override
    public void transformPage(View view, float position) {
        // Squeezed flat against the edge it comes from, and stretched out while it slides in.
        if (position <= -1 || position >= 1) {
            // Outside the open range only the scale is reset, so a page that has settled draws at
            // full width.
            view.setScaleX(1);
        } else {
            // The pivot is on the left edge for negative positions and on the right edge for
            // positive ones.
            view.setPivotX(position < 0 ? 0 : view.getWidth());
            // Stays in place; only the width changes. E.g. position 0.5 gives half width.
            view.setTranslationX(-view.getWidth() * position);
            view.setScaleX(1 - Math.abs(position));
        }
    }
}

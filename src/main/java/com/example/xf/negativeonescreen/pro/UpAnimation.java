/*
 * A page transformer that moves the panel page vertically instead of sliding it sideways.
 */
package com.example.xf.negativeonescreen.pro;

import android.view.View;

public class UpAnimation implements AnimationBase {
    /** 1 rises from below, -1 drops from above. */
    public float direction = 1;

    @Override
    public void transformPage(View view, float position) {
        // Moves vertically in place of the side slide.
        if (position <= -1 || position >= 1) {
            // Outside (-1, 1) both translations are cleared.
            view.setTranslationX(0);
            view.setTranslationY(0);
        } else {
            // Cancels the horizontal slide, so only the vertical move shows.
            view.setTranslationX(-view.getWidth() * position);
            // E.g. position -0.5 puts it half its height lower.
            view.setTranslationY(direction * view.getHeight() * Math.abs(position));
        }
    }
}

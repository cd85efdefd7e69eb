/*
 * A page transformer that keeps the panel page in place and fades and scales it instead of sliding
 * it.
 */
package com.example.xf.negativeonescreen.pro;

import android.view.View;

public class PageAnimation implements AnimationBase {
    @Override
    public void transformPage(View view, float position) {
        // Comes up from underneath like the next page: in place, fading and growing from 0.75.
        if (position <= -1 || position >= 1) {
            // Outside (-1, 1) every property it changes goes back to its resting value.
            view.setTranslationX(0);
            view.setAlpha(1);
            view.setScaleX(1);
            view.setScaleY(1);
        } else {
            // Cancels the slide: at position 0.5 the page is moved back by half its width.
            view.setTranslationX(-view.getWidth() * position);
            // E.g. position 0.5 gives alpha 0.5.
            view.setAlpha(1 - Math.abs(position));
            // E.g. position 0.5 gives scale 0.875.
            view.setScaleX(0.75F + 0.25F * (1 - Math.abs(position)));
            view.setScaleY(view.getScaleX());
        }
    }
}

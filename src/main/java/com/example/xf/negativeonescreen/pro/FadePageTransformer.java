/*
 * Page transformer that, for positions from 0 up to 1, shifts the page left by width times
 * position and fades it, resetting pages at or beyond ±1.
 */
package com.example.xf.negativeonescreen.pro;

import android.view.View;

public class FadePageTransformer implements AnimationBase {
    @Override
    public void transformPage(View view, float position) {
        if (position <= -1.0F || position >= 1.0F) {
            view.setTranslationX(0.0F);
            view.setAlpha(1.0F);
        } else if (position >= 0.0) {
            view.setTranslationX(-view.getWidth() * position);
            view.setAlpha(1.0F - position);
        }
    }
}

package com.example.xf.negativeonescreen.pro;

import android.view.View;

public class UpAnimation implements AnimationBase {
    @Override
    public void transformPage(View view, float position) {
        // Rises from below in place of the side slide.
        if (position <= -1 || position >= 1) {
            view.setTranslationX(0);
            view.setTranslationY(0);
        } else {
            view.setTranslationX(-view.getWidth() * position);
            // E.g. position -0.5 puts it half its height lower.
            view.setTranslationY(view.getHeight() * Math.abs(position));
        }
    }
}

package com.example.xf.negativeonescreen.pro;

import android.view.View;

public class DownAnimation implements AnimationBase {
    @Override
    public void transformPage(View view, float position) {
        // Drops from above in place of the side slide.
        if (position <= -1 || position >= 1) {
            view.setTranslationX(0);
            view.setTranslationY(0);
        } else {
            view.setTranslationX(-view.getWidth() * position);
            // E.g. position 0.5 puts it half its height higher.
            view.setTranslationY(-view.getHeight() * Math.abs(position));
        }
    }
}

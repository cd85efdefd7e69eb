package com.example.xf.negativeonescreen.pro;

import android.view.View;

public class FadePageTransformer implements AnimationBase {
    @Override
    public void transformPage(View paramView, float paramFloat) {
        // Same as the zoom variant without scaling. Only positions in [0, 1) are changed.
        if (paramFloat <= -1.0F || paramFloat >= 1.0F) {
            paramView.setTranslationX(0.0F);
            paramView.setAlpha(1.0F);
        } else if (paramFloat >= 0.0) {
            // E.g. position 0.25 shifts a quarter width left at alpha 0.75.
            paramView.setTranslationX(-paramView.getWidth() * paramFloat);
            paramView.setAlpha(1.0F - paramFloat);
        }
    }
}

/*
 * Page transformer that, for positions from 0 up to 1, shifts the page left by width times
 * position while shrinking it toward its right edge and fading it; pages at or beyond ±1 are
 * reset.
 */
package com.example.xf.negativeonescreen.pro;

import android.view.View;

public class ZoomOutPageTransformer implements AnimationBase {

    private static final float MIN_SCALE = 0.5f;

    @Override
    public void transformPage(View view, float position) {
        if (position <= -1.0F || position >= 1.0F) {
            view.setTranslationX(0.0F);
            //放大倍数
            view.setScaleX(1.0F);
            view.setScaleY(1.0F);
            //透明度
            view.setAlpha(1.0F);
        } else if (position >= 0.0) { //正在向右(后)滑动
            view.setPivotX(view.getWidth());
            view.setPivotY(view.getHeight() / 2);
            //位移 右View的宽度乘以paramFloat
            view.setTranslationX(-view.getWidth() * position);
            //透明度 1 → 0
            view.setAlpha(1.0F - position);
            //缩放 1 → 0.5
            view.setScaleX((2.0F - position) * MIN_SCALE);
            view.setScaleY(view.getScaleX());
        }
    }
}

package com.example.xf.negativeonescreen.pro;

import android.view.View;

public class ZoomOutPageTransformer implements AnimationBase {

    private static final float MIN_SCALE = 0.5f;

    @Override
    public void transformPage(View paramView , float paramFloat) {
        // Outside (-1, 1) all properties are reset. Negative positions inside the range are left
        // untouched.
        if (paramFloat <= -1.0F || paramFloat >= 1.0F) {
            paramView.setTranslationX(0.0F);
            //放大倍数
            paramView.setScaleX(1.0F);
            paramView.setScaleY(1.0F);
            //透明度
            paramView.setAlpha(1.0F);
        } else if (paramFloat >= 0.0) { //正在向右(后)滑动
            // Scales toward the right edge at half height. E.g. position 0.5 gives shift -0.5
            // width, alpha 0.5, scale 0.75.
            paramView.setPivotX(paramView.getWidth());
            paramView.setPivotY(paramView.getHeight() / 2);
            //位移 右View的宽度乘以paramFloat
            paramView.setTranslationX(-paramView.getWidth() * paramFloat);
            //透明度 1 → 0
            paramView.setAlpha(1.0F - paramFloat);
            //缩放 1 → 0.5
            paramView.setScaleX((2.0F - paramFloat) * MIN_SCALE);
            paramView.setScaleY(paramView.getScaleX());
        }
    }
}

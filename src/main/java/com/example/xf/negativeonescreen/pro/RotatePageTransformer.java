/*
 * Page transformer that rotates pages strictly between -1 and 1 about their bottom centre by up to
 * 90 degrees, and clears rotation elsewhere.
 */
package com.example.xf.negativeonescreen.pro;

import android.view.View;

public class RotatePageTransformer implements AnimationBase {
    private static final float MAX_ROTATE = 90;

    @Override
    public void transformPage(View view, float position) {
        if (position<= -1 || position>= 1){
            view.setRotation(0);
        }else {
            view.setPivotX(view.getWidth() / 2);
            view.setPivotY(view.getHeight());
            // E.g. position -0.5 gives -45 degrees.
            view.setRotation(MAX_ROTATE * position);
        }
    }
}

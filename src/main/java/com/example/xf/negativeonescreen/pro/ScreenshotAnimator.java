/*
 * An update listener that moves the screenshot preview on each frame of a ValueAnimator, reading
 * the animated fraction.
 */
package com.example.xf.negativeonescreen.pro;

import android.animation.ValueAnimator;

import com.example.xf.negativeonescreen.pro.activity.screenshot.ScreenshotActivity;

/**
 * Moves the screenshot preview from its crop position by (endX, endY), which brings it to the
 * centre when the animation ends.
 */
public class ScreenshotAnimator implements ValueAnimator.AnimatorUpdateListener {
    public ScreenshotActivity activity;
    public float startX;
    public float endX;
    public float startY;
    /**
     * endX and endY are distances added on top of the start, not end positions.
     */
    public float endY;

    public ScreenshotAnimator(ScreenshotActivity activity, float startX, float endX, float startY, float endY) {
        this.activity = activity;
        this.startX = startX;
        this.endX = endX;
        this.startY = startY;
        this.endY = endY;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float fraction = animation.getAnimatedFraction();
        // E.g. startX 100 and endX -60 give 70 half way and 40 at the end.
        activity.previewImage.setTranslationX(startX + endX * fraction);
        activity.previewImage.setTranslationY(startY + endY * fraction);
    }
}

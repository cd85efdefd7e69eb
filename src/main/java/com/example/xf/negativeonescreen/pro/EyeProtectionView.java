/*
 * Tinted overlay that covers the whole display, including areas outside the normal layout bounds.
 * FLAG_NOT_TOUCHABLE lets touches reach the apps below, and remove acts only while the view is
 * attached, so repeated removes do nothing.
 */
package com.example.xf.negativeonescreen.pro;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;

/**
 * A full-screen colour filter in the "eye_protection_color" colour that lets every touch through.
 */
public class EyeProtectionView extends View {
    public WindowManager windowManager;

    public EyeProtectionView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The colour is read only once, so a changed preference needs a new view.
        setBackgroundColor(DensityUtil.getPreferences().getInt("eye_protection_color", 1677721600));
    }

    public void show(int windowType) {
        windowManager.addView(this, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, windowType, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT));
    }

    public void remove() {
        if (getParent() != null) {
            windowManager.removeViewImmediate(this);
        }
    }
}

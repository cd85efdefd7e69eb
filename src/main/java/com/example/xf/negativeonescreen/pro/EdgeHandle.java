/*
 * Touch strip along one screen edge, 12 dp thick and half the screen long, in its own
 * non-focusable overlay window. Each gesture starts at ACTION_DOWN, which saves the start point
 * and clears opened. Later moves are compared against a 10 dp slop in the inward direction of that
 * edge. open fires at most once per gesture, vibrates if asked, and has the listener show the
 * panel on the matching side. updatePreference lets live setting changes reach the colour and the
 * vibration without rebuilding the window.
 */
package com.example.xf.negativeonescreen.pro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.example.xf.negativeonescreen.pro.service.MainService;

/**
 * A strip along one screen edge in its own window. A slide inward opens the panel, or with
 * touchToShow any touch does.
 */
public class EdgeHandle extends View {
    public EdgeListener listener;
    /**
     * Expected to be Gravity.LEFT, RIGHT, TOP or BOTTOM; the move test treats any other value as
     * bottom.
     */
    public int gravity;
    public boolean touchToShow;
    public boolean vibrate;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    public float downX;
    public float downY;
    /**
     * Stops repeated opens within one gesture; only ACTION_DOWN resets it.
     */
    public boolean opened;

    public EdgeHandle(Context context, EdgeListener listener, int gravity, boolean visible, boolean touchToShow, boolean vibrate) {
        super(context);
        this.listener = listener;
        this.gravity = gravity;
        this.touchToShow = touchToShow;
        this.vibrate = vibrate;
        setVisibleColor(visible);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        boolean vertical = gravity == Gravity.LEFT || gravity == Gravity.RIGHT;
        int thickness = (int) DensityUtil.dpToPx(12);
        int length = (vertical ? getResources().getDisplayMetrics().heightPixels
                : getResources().getDisplayMetrics().widthPixels) / 2;
        layoutParams.width = vertical ? thickness : length;
        layoutParams.height = vertical ? length : thickness;
        // The extra centring gravity on the other axis puts the strip in the middle of its edge.
        layoutParams.gravity = gravity | (vertical ? Gravity.CENTER_VERTICAL : Gravity.CENTER_HORIZONTAL);
    }

    public final void setVisibleColor(boolean visible) {
        // A handle that is not visible gets a transparent background but still takes touches.
        setBackgroundColor(visible ? 0x6633B5E5 : 0);
    }

    public void show(int windowType) {
        // The type is taken at show time, so the caller passes whichever overlay type is current.
        layoutParams.type = windowType;
        try {
            windowManager.addView(this, layoutParams);
        } catch (Exception e) {
            // A failed addView, such as one without overlay permission, is only logged, and the
            // handle stays off screen.
            e.printStackTrace();
        }
    }

    /** Takes the keys the handle reads; false for any other. */
    public boolean updatePreference(SharedPreferences sp, String key) {
        // Callers can offer each changed key here first and handle it elsewhere when false comes
        // back.
        switch (key) {
            case "touch_visible":
                setVisibleColor(sp.getBoolean(key, true));
                return true;
            case "vibrate":
                vibrate = sp.getBoolean(key, true);
                return true;
            default:
                return false;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Screen coordinates, so later moves are measured from the same origin even after
                // the finger leaves the strip.
                downX = event.getRawX();
                downY = event.getRawY();
                opened = false;
                if (touchToShow) {
                    // With touchToShow the panel opens on the first touch, and the move test then
                    // finds opened already set.
                    open();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // For example, at density 3.0 the slop is 30 px, so a left handle opens once the
                // finger is more than 30 px right of where it went down; moving the other way
                // never opens it.
                float slop = DensityUtil.dpToPx(10);
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                if (gravity == Gravity.LEFT ? dx > slop : gravity == Gravity.RIGHT ? dx < -slop
                        : gravity == Gravity.TOP ? dy > slop : dy < -slop) {
                    open();
                }
                break;
        }
        // Consuming ACTION_DOWN is what keeps the moves of the same gesture arriving here.
        return true;
    }

    /** Once a touch: left opens at -1, right at +1, top and bottom at the default side. */
    public final void open() {
        if (opened) {
            return;
        }
        opened = true;
        if (vibrate) {
            DensityUtil.vibrate();
        }
        // Top and bottom handles read MainService.instance here, so the service must exist when
        // they open.
        listener.showAtPosition(gravity == Gravity.LEFT ? -1 : gravity == Gravity.RIGHT ? 1
                : MainService.instance.handleConfig.defaultPosition);
    }

    public interface EdgeListener {
        void showAtPosition(int position);
    }
}

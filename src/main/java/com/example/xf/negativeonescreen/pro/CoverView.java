/*
 * Black overlay window used as a full-screen cover page. show adds it with the same window type as
 * the trigger panel's window. If the cover is already shown, show replaces the window so that a
 * changed fullScreen or window type takes effect. remove takes the window off and clears the
 * service's coverView reference. displayed tracks whether the window is attached, so neither path
 * removes a view that is not there.
 */
package com.example.xf.negativeonescreen.pro;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.example.xf.negativeonescreen.pro.service.MainService;

/**
 * The cover page: a black full-screen window that keeps the screen on while it is shown. A tap
 * removes it unless it is locked; fullScreen lays it over the status bar too.
 */
public class CoverView extends View {
    public MainService service;
    public WindowManager windowManager;
    public boolean displayed;
    /**
     * While true, taps are swallowed without closing the cover.
     */
    public boolean locked;
    public boolean fullScreen;

    public CoverView(MainService service) {
        super(service);
        this.service = service;
        windowManager = (WindowManager) service.getSystemService(MainService.WINDOW_SERVICE);
        setBackgroundColor(Color.BLACK);
        setKeepScreenOn(true);
    }

    /** Adds the window, again with the service's current window type when it is already shown. */
    public void show() {
        if (displayed) {
            windowManager.removeViewImmediate(this);
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, service.triggerView.layoutParams.type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | (fullScreen ? WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN : 0), PixelFormat.OPAQUE);
        windowManager.addView(this, params);
        displayed = true;
    }

    /** Takes the window away; the service then has no cover. */
    public void remove() {
        if (displayed) {
            windowManager.removeViewImmediate(this);
            displayed = false;
        }
        // Cleared even when the window is not displayed, so a late call still drops the service's
        // reference.
        service.coverView = null;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The cover closes only when the finger lifts, and returning true consumes every event of
        // the gesture.
        if (!locked && event.getActionMasked() == MotionEvent.ACTION_UP) {
            remove();
        }
        return true;
    }
}

/*
 * Shows toasts through the application context and always builds them on the main thread. It keeps
 * the last toast so it can be cancelled.
 */
package com.example.xf.negativeonescreen.pro;

import android.widget.Toast;

/**
 * Shows one toast at a time, from any thread; a new one replaces the one on screen.
 */
public class ToastHelper {
    private static final ToastHelper INSTANCE = new ToastHelper();

    public Toast toast;

    public static ToastHelper getInstance() {
        return INSTANCE;
    }

    public void show(int resId) {
        // E.g. 2000 ms gives a short toast.
        showText(MyAppliciation.app.getText(resId), 2000L);
    }

    /**
     * A toast lasts at most about 3.5 s, so millis only picks the short or the long one.
     */
    public void showText(final CharSequence text, final long millis) {
        // Posting to the main handler lets background work, such as tasks on TaskExecutor's
        // thread, call this.
        TaskExecutor.getInstance().handler.post(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                // E.g. 2000 gives LENGTH_SHORT and 2001 gives LENGTH_LONG.
                toast = Toast.makeText(MyAppliciation.app, text, millis > 2000L ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }
}

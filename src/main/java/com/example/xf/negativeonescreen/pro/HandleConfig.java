/*
 * Holder for panel settings. The constructor reads only the status-bar cover and landscape
 * auto-close switches; the other fields stay zero until they are set elsewhere.
 */
package com.example.xf.negativeonescreen.pro;

import android.content.SharedPreferences;

/**
 * Settings shared by the trigger panel and its handles. MainService fills the rest in onCreate.
 */
public class HandleConfig {
    public int position; //面板当前所在一侧：-1 左，1 右
    /**
     * -1 or 1, like position; EdgeHandle passes it when a top or bottom handle opens.
     */
    public int defaultPosition;
    public int maskAlpha;
    public int animationDuration;
    public boolean coverStatusBar;
    public boolean autoCloseInLandscape;

    public HandleConfig() {
        SharedPreferences setting = DensityUtil.getPreferences();
        coverStatusBar = setting.getBoolean("cover_status_bar", false);
        autoCloseInLandscape = setting.getBoolean("ls_auto_close", false);
    }
}

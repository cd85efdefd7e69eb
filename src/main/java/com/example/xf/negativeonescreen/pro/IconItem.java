/*
 * Plain generic holder of a panel item's label, icon and payload, with no behaviour of its own.
 */
package com.example.xf.negativeonescreen.pro;

import android.graphics.drawable.Drawable;

/**
 * One item of the trigger panel; data is what a tap opens (an Intent for an app).
 */
public class IconItem<T> {
    /**
     * Null, together with a null icon, for the widget items IconLoadTask makes.
     */
    public CharSequence title;
    public Drawable icon;
    public T data;

    public IconItem(CharSequence title, Drawable icon, T data) {
        this.title = title;
        this.icon = icon;
        this.data = data;
    }
}

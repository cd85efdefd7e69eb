/*
 * A plain holder filled from a notification and read by NotificationQueue to build and time one
 * popup.
 */
package com.example.xf.negativeonescreen.pro;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;

/**
 * What a notification popup shows, and for how long in milliseconds.
 */
public class NotificationInfo {
    public String title;
    public String text;
    public String packageName;
    public Bitmap largeIcon;
    public Icon icon;
    public PendingIntent contentIntent;
    public int duration;
}

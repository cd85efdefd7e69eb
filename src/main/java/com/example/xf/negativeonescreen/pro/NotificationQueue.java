/*
 * Keeps a first-in, first-out queue of NotificationInfo and shows at most one as an overlay window
 * at a time. enqueue only starts showing when nothing is current. showNext builds the popup in the
 * service's context, adds it with the panel's window type, and posts itself to the main-thread
 * handler for the info's duration. run is reached by that timer or by a tap. It removes the popup
 * and calls showNext again, so the chain goes on until the queue is empty and current is left
 * null.
 */
package com.example.xf.negativeonescreen.pro;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.xf.negativeonescreen.pro.service.MainService;

import java.util.LinkedList;

/**
 * Shows notifications one at a time in a popup at the top of the screen, each for its duration.
 * A tap on the popup sends the notification's intent and moves on to the next.
 */
public class NotificationQueue implements Runnable, View.OnClickListener {
    public static NotificationQueue instance;

    /**
     * Entries are added at the tail and polled from the head, so popups show in arrival order.
     */
    public final LinkedList<NotificationInfo> queue = new LinkedList<>();
    /**
     * Null means no popup is on screen; enqueue checks this to decide whether to start the chain.
     */
    public NotificationInfo current;
    public View popup;
    public WindowManager windowManager;

    public void enqueue(NotificationInfo info) {
        queue.add(info);
        // While a popup is showing, a new one only waits; run reaches it when the current one
        // ends.
        if (current == null) {
            showNext();
        }
    }

    /** Shows the next popup; once the service is gone, none is shown and the rest are dropped. */
    public final void showNext() {
        MainService service = MainService.instance;
        if (service == null) {
            queue.clear();
        }
        // poll gives null on an empty queue, including right after the clear above, so the method
        // returns before the missing service is used.
        current = queue.poll();
        if (current == null) {
            return;
        }
        windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        LinearLayout layout = new LinearLayout(service);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setBackgroundColor(0xEE263238);
        // 12 dp; the icon is three times this, a 36 dp square.
        int padding = (int) DensityUtil.dpToPx(12);
        layout.setPadding(padding, padding, padding, padding);
        ImageView icon = new ImageView(service);
        // Picks the notification's small icon first, then its large bitmap, then the icon of its
        // package.
        if (current.icon != null) {
            icon.setImageIcon(current.icon);
        } else if (current.largeIcon != null) {
            icon.setImageBitmap(current.largeIcon);
        } else {
            ImageLoader.getInstance().display(icon, current.packageName, null);
        }
        layout.addView(icon, padding * 3, padding * 3);
        TextView text = new TextView(service);
        // Without a title only the text shows; with one, title and text take two lines.
        text.setText(current.title == null ? current.text : current.title + "\n" + current.text);
        text.setTextColor(0xFFFFFFFF);
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);
        layout.setOnClickListener(this);
        // Uses the same window type as the side panel's window.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, service.triggerView.layoutParams.type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        windowManager.addView(layout, params);
        popup = layout;
        // This object is the Runnable, so run fires on the main thread after duration ms.
        TaskExecutor.getInstance().handler.postDelayed(this, current.duration);
    }

    /** The current popup's time is up: it goes, and the next one shows. */
    @Override
    public void run() {
        // A tap calls run early; removing the pending post stops the old timer from ending the
        // next popup too soon.
        TaskExecutor.getInstance().handler.removeCallbacks(this);
        windowManager.removeViewImmediate(popup);
        popup = null;
        showNext();
    }

    @Override
    public void onClick(View v) {
        try {
            // A failed send is only logged, and the popup still closes.
            current.contentIntent.send();
        } catch (Exception e) {
            e.printStackTrace();
        }
        run();
    }
}

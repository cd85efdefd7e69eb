/*
 * Base dialog built in code: a padded vertical layout with a title, a content frame and one text
 * button at the end. ColorDialog and IconPackDialog put their own view in with setView and wire
 * the button with setButton, and a button press calls the listener with the button's text id.
 * show(anchor, gravity) sizes the window to five sixths of the screen width before showing it.
 */
package com.example.xf.negativeonescreen.pro;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with a title, a content view and one button; a press on the button goes to the
 * button's listener with the button's text id as tag.
 */
public class ListDialog extends Dialog implements View.OnClickListener {
    public TextView titleView;
    public FrameLayout content;
    public TextView button;
    public int buttonText;
    public ListDialogListener listener;

    public ListDialog(Context context) {
        // Theme 0 uses the context's default dialog theme.
        this(context, 0);
    }

    public ListDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Window features must be requested before setContentView is called.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) DensityUtil.dpToPx(16);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setTextAppearance(android.R.style.TextAppearance_Medium);
        layout.addView(titleView);
        content = new FrameLayout(context);
        // Height 0 with weight 1 gives the content all the height left after the title and the
        // button.
        layout.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        button = new TextView(context);
        button.setPadding(padding, padding, 0, 0);
        button.setOnClickListener(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = android.view.Gravity.END;
        layout.addView(button, params);
        setContentView(layout);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setButton(int text, ListDialogListener listener) {
        buttonText = text;
        button.setText(text);
        this.listener = listener;
    }

    /** Inflates a layout to serve as the content; setView puts it in. */
    public View inflateContent(int layout) {
        return LayoutInflater.from(getContext()).inflate(layout, content, false);
    }

    public void setView(View view) {
        // Any earlier content is dropped, so the dialog holds one content view at a time.
        content.removeAllViews();
        content.addView(view);
    }

    public void show(View anchor, int gravity) {
        getWindow().setGravity(gravity);
        // For example, a screen 1080 px wide gives a dialog 900 px wide; the anchor plays no part.
        getWindow().setLayout(getContext().getResources().getDisplayMetrics().widthPixels * 5 / 6,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        show();
    }

    @Override
    public void onClick(View v) {
        // listener must have been set through setButton before the button is pressed.
        listener.onItemSelected(buttonText, this);
    }

    public interface ListDialogListener {
        void onItemSelected(int tag, ListDialog dialog);
    }
}

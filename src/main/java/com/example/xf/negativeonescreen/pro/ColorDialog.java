/*
 * Colour picker built on ListDialog: four 0–255 seek bars, in alpha, red, green, blue order, under
 * a preview strip 48 dp tall. Any bar move repaints the preview from all four bars. The OK button
 * goes through ListDialog to onItemSelected, which reports the colour with the tag given to showAt
 * and then closes.
 */
package com.example.xf.negativeonescreen.pro;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Picks a colour with four bars, alpha, red, green and blue, over a preview; OK hands it to the
 * listener with the tag it was shown with.
 */
public class ColorDialog extends ListDialog implements ListDialog.ListDialogListener, SeekBar.OnSeekBarChangeListener {
    /**
     * The index order is alpha, red, green, blue, and both getColor and setColor rely on it.
     */
    public SeekBar[] channels = new SeekBar[4];
    public View preview;
    /**
     * Kept from showAt and handed back unchanged, so one listener can tell which colour it asked
     * for.
     */
    public int tag;
    /**
     * Must be set before OK is pressed, since onItemSelected calls it.
     */
    public ColorDialogListener listener;

    public ColorDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        preview = new View(context);
        layout.addView(preview, LinearLayout.LayoutParams.MATCH_PARENT, (int) DensityUtil.dpToPx(48));
        for (int i = 0; i < 4; i++) {
            channels[i] = new SeekBar(context);
            channels[i].setMax(255);
            channels[i].setOnSeekBarChangeListener(this);
            layout.addView(channels[i]);
        }
        setView(layout);
        // The dialog is its own ListDialog listener, so OK comes back to onItemSelected here.
        setButton(R.string.ok, this);
    }

    public int getColor() {
        // For example, bars at 255, 255, 0, 0 give opaque red, 0xFFFF0000.
        return Color.argb(channels[0].getProgress(), channels[1].getProgress(),
                channels[2].getProgress(), channels[3].getProgress());
    }

    public void setColor(int color) {
        // Each bar whose value changes fires onProgressChanged, so the preview ends on the new
        // colour.
        channels[0].setProgress(Color.alpha(color));
        channels[1].setProgress(Color.red(color));
        channels[2].setProgress(Color.green(color));
        channels[3].setProgress(Color.blue(color));
    }

    public void showAt(View anchor, int tag) {
        this.tag = tag;
        // The dialog is centred on the screen; ListDialog.show places it by gravity alone.
        show(anchor, android.view.Gravity.CENTER);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        preview.setBackgroundColor(getColor());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onItemSelected(int tag, ListDialog dialog) {
        // The tag argument is the button's text id; the value reported is the one kept from
        // showAt.
        listener.onColorChanged(this.tag, getColor());
        dismiss();
    }

    public interface ColorDialogListener {
        void onColorChanged(int tag, int color);
    }
}

/*
 * A dialog with one SeekBar and an OK button. The dialog is its own button listener, and OK passes
 * the bar's progress to SeekDialogListener.
 */
package com.example.xf.negativeonescreen.pro;

import android.content.Context;
import android.widget.SeekBar;

/**
 * Picks a whole number between minValue and maxValue; OK hands it to the listener.
 */
public class SeekDialog extends ListDialog implements ListDialog.ListDialogListener {
    public SeekBar seekBar;
    /**
     * Applied only in setValue, so it must be set before that call.
     */
    public int maxValue = 100;
    public SeekDialogListener listener;

    public SeekDialog(Context context) {
        super(context);
        seekBar = new SeekBar(context);
        setView(seekBar);
        setButton(R.string.ok, this);
    }

    public void setMinValue(int minValue) {
        // SeekBar.setMin exists from API 26.
        seekBar.setMin(minValue);
    }

    public void setValue(int value) {
        seekBar.setMax(maxValue);
        seekBar.setProgress(value);
    }

    @Override
    public void onItemSelected(int tag, ListDialog dialog) {
        // listener must be set before OK is pressed; the dialog closes after passing the value.
        listener.onValueChanged(seekBar.getProgress());
        dismiss();
    }

    public interface SeekDialogListener {
        void onValueChanged(int value);
    }
}

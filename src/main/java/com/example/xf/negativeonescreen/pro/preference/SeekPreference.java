/*
 * An inline SeekBar whose summary shows the current value plus a unit suffix; clicking the row
 * opens a SeekDialog. Values are stored as ints in two cases: when a drag on the bar ends, and
 * when the dialog reports a value. The bar itself runs from zero to maxValue, and
 * onProgressChanged enforces minValue by snapping lower progress back up.
 */
package com.example.xf.negativeonescreen.pro.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.example.xf.negativeonescreen.pro.BasePreference;
import com.example.xf.negativeonescreen.pro.MyAppliciation;
import com.example.xf.negativeonescreen.pro.ProHelper;
import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.SeekDialog;
import com.example.xf.negativeonescreen.pro.TextBuilder;

public class SeekPreference extends BasePreference implements SeekBar.OnSeekBarChangeListener,
        View.OnClickListener, SeekDialog.SeekDialogListener {
    /**
     * Set from XML by onGetDefaultValue; it stays 0 when XML gives none and is the fallback for
     * getPersistedInt.
     */
    public int defaultValue;
    public int maxValue;
    public int minValue;
    public String unitSuffix;

    public SeekBar seekBar;
    public SeekDialog seekDialog;

    public SeekPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekPreference);
        // The range defaults to 0 to 100.
        minValue = a.getInt(R.styleable.SeekPreference_minValue, 0);
        maxValue = a.getInt(R.styleable.SeekPreference_maxValue, 100);
        unitSuffix = a.getString(R.styleable.SeekPreference_unit);
        if (TextUtils.isEmpty(unitSuffix)) {
            unitSuffix = "";
        }
        a.recycle();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public View onCreateView(ViewGroup parent) {
        return TextBuilder.inflate(parent, R.layout.pref_seek, parent, false);
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        view.setOnClickListener(this);
        if (summaryView.getVisibility() == View.GONE) {
            summaryView.setVisibility(View.VISIBLE);
        }

        summaryView.setText(getPersistedInt(defaultValue) + unitSuffix);
        seekBar = view.findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        // The maximum is set before the progress because setProgress clamps to the current
        // maximum; in the other order, a stored value above the old maximum would be cut down.
        seekBar.setMax(maxValue);
        seekBar.setProgress(getPersistedInt(defaultValue));
        seekBar.setEnabled(enabled);
    }

    @Override
    public void onClick(View v) {
        if (!enabled) {
            ProHelper.showUpgrade(MyAppliciation.app);
            return;
        }

        if (seekDialog == null) {
            seekDialog = new SeekDialog(v.getContext());
            seekDialog.listener = this;
        }

        seekDialog.setMinValue(minValue);
        seekDialog.maxValue = maxValue;
        seekDialog.setValue(seekBar.getProgress());
        seekDialog.setTitle(getTitle());
        seekDialog.show(v, Gravity.CENTER);
    }

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        defaultValue = a.getInt(index, 0);
        return defaultValue;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Snapping back calls this method again with minValue, which passes the check and updates
        // the summary. Example: with minValue 10 and unit "%", a drag to 3 resets progress to 10
        // and the summary reads "10%".
        if (progress < minValue) {
            seekBar.setProgress(minValue);
        }
        summaryView.setText(seekBar.getProgress() + unitSuffix);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int value = seekBar.getProgress();
        // Storing only when the drag ends means intermediate positions update the summary but are
        // never saved.
        if (callChangeListener(value)) {
            persistInt(value);
        }
    }

    @Override
    public void onValueChanged(int value) {
        // Moving the bar refreshes the summary through onProgressChanged. The value is stored
        // separately here because onStopTrackingTouch fires only for drags.
        seekBar.setProgress(value);
        if (callChangeListener(value)) {
            persistInt(value);
        }
    }
}

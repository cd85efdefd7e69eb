/*
 * Shows the stored colour as a swatch and, on click, opens a ColorDialog seeded with that colour.
 * A colour reported back through onColorChanged is offered to the change listener, stored as an
 * int and shown on the swatch. When the inherited enabled flag is false, a click shows the upgrade
 * prompt instead.
 */
package com.example.xf.negativeonescreen.pro.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.example.xf.negativeonescreen.pro.BasePreference;
import com.example.xf.negativeonescreen.pro.ColorDialog;
import com.example.xf.negativeonescreen.pro.MyAppliciation;
import com.example.xf.negativeonescreen.pro.ProHelper;
import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.TextBuilder;

/**
 * ColorPreference 点击后弹出颜色对话框
 */
public class ColorPreference extends BasePreference implements ColorDialog.ColorDialogListener,
        View.OnClickListener {
    public View previewView;
    public ColorDialog colorDialog;
    /**
     * Fallback for every getPersistedInt call while nothing is stored: opaque white until
     * onSetInitialValue replaces it with the parsed XML default.
     */
    public int colorValue = 0xffffffff;

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public View onCreateView(ViewGroup parent) {
        return TextBuilder.inflate(parent, R.layout.pref_color, parent, false);
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        previewView = view.findViewById(R.id.color_preview);
        previewView.setBackgroundColor(getPersistedInt(colorValue));
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (!enabled) {
            ProHelper.showUpgrade(MyAppliciation.app);
            return;
        }
        // The dialog is built once and reused; later clicks only reseed its colour.
        if (colorDialog == null) {
            colorDialog = new ColorDialog(getContext());
            colorDialog.listener = this;
        }

        colorDialog.setColor(getPersistedInt(colorValue));
        colorDialog.showAt(v, 0);
    }

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    public void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        if (defaultValue != null) {
            // The default is the string returned by onGetDefaultValue, for example "#ff0000" for
            // Color.parseColor. It only becomes the fallback and is not persisted.
            colorValue = Color.parseColor((String) defaultValue);
        }
    }

    @Override
    public void onColorChanged(int tag, int color) {
        // The tag argument is unused; a rejected change leaves both the stored value and the
        // swatch unchanged.
        if (callChangeListener(color)) {
            persistInt(color);
            previewView.setBackgroundColor(color);
        }
    }
}

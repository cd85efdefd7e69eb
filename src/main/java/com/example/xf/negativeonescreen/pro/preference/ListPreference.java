/*
 * Shows the label of the stored choice as its summary and, on click, opens a ListDialog of the
 * entries with the stored one marked. entries and values are parallel arrays read from XML; the
 * stored string is one of values, and getValueIndex maps it back to a position. onClick has two
 * roles: an untagged view opens the dialog, and a view with an Integer tag counts as a picked row,
 * which is stored if it differs from the current choice, after which the dialog is dismissed.
 */
package com.example.xf.negativeonescreen.pro.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.example.xf.negativeonescreen.pro.BasePreference;
import com.example.xf.negativeonescreen.pro.ListDialog;
import com.example.xf.negativeonescreen.pro.MyAppliciation;
import com.example.xf.negativeonescreen.pro.OptionAdapter;
import com.example.xf.negativeonescreen.pro.ProHelper;
import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.TextBuilder;

public class ListPreference extends BasePreference implements View.OnClickListener,
        ListDialog.ListDialogListener {
    public CharSequence[] entries;
    public CharSequence[] values;
    /**
     * Kept by onGetDefaultValue so getValueIndex has a fallback while nothing is stored.
     */
    public String defaultValue;

    public OptionAdapter adapter;
    public ListDialog dialog;

    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListPreference);
        entries = a.getTextArray(R.styleable.ListPreference_android_entries);
        values = a.getTextArray(R.styleable.ListPreference_android_entryValues);
        a.recycle();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public View onCreateView(ViewGroup parent) {
        return TextBuilder.inflate(parent, R.layout.pref_list, parent, false);
    }

    public final int getValueIndex() {
        String value = getPersistedString(defaultValue);

        if (value != null && values != null) {
            // Scans from the last index down, so among duplicate values the highest matching index
            // wins. Example: values {"a","b","c"} with stored "b" gives 1, and a stored "z", a
            // null value or a null array gives 0.
            for (int i = values.length; --i >= 0; ) {
                if (values[i].equals(value)) {
                    return i;
                }
            }
        }

        return 0;
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        if (summaryView.getVisibility() == View.GONE) {
            summaryView.setVisibility(View.VISIBLE);
        }
        // Because getValueIndex falls back to 0, an unmatched stored value shows the first entry's
        // label.
        summaryView.setText(entries != null ? entries[getValueIndex()] : null);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() != null) {
            //是item进入的，弹出item点击，调用item更新方法
            if (!enabled) {
                ProHelper.showUpgrade(MyAppliciation.app);
            } else {
                // The tag is cast straight to int, so it has to be an Integer index valid for both
                // values and entries.
                int selectedIndex = (int) v.getTag();
                // Picking the current choice skips the change listener and persistence; the dialog
                // still closes below, even after the upgrade prompt.
                if (getValueIndex() != selectedIndex) {
                    if (callChangeListener(values[selectedIndex])) {
                        persistString(values[selectedIndex].toString());
                        summaryView.setText(entries[selectedIndex]);
                    }
                }
            }

            dialog.dismiss();
        } else {
            //普通进入
            if (dialog == null) {
                final Context context = v.getContext();
                dialog = new ListDialog(context);
                dialog.setTitle(getTitle());
                dialog.setButton(R.string.cancel, this);

                // Inflate the content
                RecyclerView list = (RecyclerView) dialog.inflateContent(R.layout.dialog_content_recycler);
                list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                adapter = new OptionAdapter(this);
                list.setAdapter(adapter);
                dialog.setView(list);
            }

            adapter.entries = entries;
            adapter.selectedIndex = getValueIndex();
            adapter.notifyDataSetChanged();
            dialog.show(v, Gravity.CENTER);
        }
    }

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        defaultValue = a.getString(index);
        return defaultValue;
    }

    @Override
    public void onItemSelected(int tag, ListDialog dialog) {
        dialog.dismiss();
    }
}

/*
 * A settings row with no stored value. A click shows the upgrade prompt when the inherited enabled
 * flag is false; otherwise it runs the click listener or, if there is none, starts the
 * preference's intent.
 */
package com.example.xf.negativeonescreen.pro.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.example.xf.negativeonescreen.pro.BasePreference;
import com.example.xf.negativeonescreen.pro.MyAppliciation;
import com.example.xf.negativeonescreen.pro.ProHelper;
import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.TextBuilder;

public class Preference extends BasePreference implements View.OnClickListener {
    public Preference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public View onCreateView(ViewGroup parent) {
        return TextBuilder.inflate(parent, R.layout.pref_list, parent, false);
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (!enabled) {
            ProHelper.showUpgrade(MyAppliciation.app);
        } else {
            // A set click listener takes precedence: the intent starts only when no listener is
            // set, and when neither is set the click does nothing.
            if (getOnPreferenceClickListener() != null) {
                getOnPreferenceClickListener().onPreferenceClick(this);
            } else if (getIntent() != null) {
                v.getContext().startActivity(getIntent());
            }
        }
    }

}

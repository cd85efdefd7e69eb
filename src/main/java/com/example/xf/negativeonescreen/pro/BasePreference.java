/*
 * Settings row base that decides once, at construction, whether it is usable: a paid user gets
 * every row, and anyone else gets only rows without pro="true". It also keeps the summary view
 * found when the row is bound.
 */
package com.example.xf.negativeonescreen.pro;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * The settings rows' base. A row marked pro="true" in the settings XML is not enabled while the
 * app is unpaid, and its controls open the upgrade prompt instead.
 */
public class BasePreference extends Preference {
    public boolean enabled;
    public TextView summaryView;

    public BasePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read with a null namespace, so the attribute must be written without a prefix;
        // ProHelper.paid is read only here, so the row does not see a later change until it is
        // created again.
        enabled = ProHelper.paid || !attrs.getAttributeBooleanValue(null, "pro", false);
    }

    /** Title and summary are bound by Preference; an empty summary is hidden. */
    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        // Stays null until the first bind and is replaced on every rebind.
        summaryView = view.findViewById(android.R.id.summary);
    }
}

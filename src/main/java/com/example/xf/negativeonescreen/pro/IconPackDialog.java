/*
 * Dialog listing a default row and then one row for each distinct package that answers either pack
 * intent, in query order. Each row carries its package name as its tag, null for the default row.
 * Tapping a row reports that tag and closes the dialog, while the Cancel button goes through
 * ListDialog and only closes it. Rows and button share onClick, which tells them apart by
 * comparing the view with button.
 */
package com.example.xf.negativeonescreen.pro;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the installed icon packs, the apps that answer the usual icon pack intents, after the
 * default icons; a pick hands the pack's package name (null for the default) to the listener.
 */
public class IconPackDialog extends ListDialog implements ListDialog.ListDialogListener, View.OnClickListener {
    public static final String[] PACK_ACTIONS = {"org.adw.launcher.THEMES", "com.gau.go.launcherex.theme"};

    public LinearLayout rows;
    public IconPackDialogListener listener;

    public IconPackDialog(Context context, int themeResId) {
        super(context, themeResId);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        // Added before any query, so the default row always heads the list.
        addRow(context.getText(R.string.default_icons), null);
        PackageManager pm = context.getPackageManager();
        List<String> packs = new ArrayList<>();
        for (String action : PACK_ACTIONS) {
            for (ResolveInfo info : pm.queryIntentActivities(new Intent(action), 0)) {
                String packageName = info.activityInfo.packageName;
                // A pack that answers both actions is listed once, under the label from its first
                // match.
                if (!packs.contains(packageName)) {
                    packs.add(packageName);
                    addRow(info.loadLabel(pm), packageName);
                }
            }
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(rows);
        setView(scroll);
        setButton(R.string.cancel, this);
    }

    public final void addRow(CharSequence label, String packageName) {
        TextView row = new TextView(getContext());
        int padding = (int) DensityUtil.dpToPx(12);
        row.setPadding(0, padding, 0, padding);
        row.setText(label);
        row.setTag(packageName);
        row.setOnClickListener(this);
        rows.addView(row);
    }

    @Override
    public void onClick(View v) {
        if (v == button) {
            // Handing the button on to ListDialog.onClick makes it call onItemSelected here with
            // the Cancel text id.
            super.onClick(v);
        } else {
            // listener must be set before a row is tapped.
            listener.onPackSelected((String) v.getTag());
            dismiss();
        }
    }

    @Override
    public void onItemSelected(int tag, ListDialog dialog) {
        dismiss();
    }

    public interface IconPackDialogListener {
        void onPackSelected(String packName);
    }
}

/*
 * Shows the image of the stored icon pack and, on click, opens an IconPackDialog anchored at that
 * image. The dialog and its listener are made on the first click and reused. A picked pack name is
 * offered to the change listener, stored as a string, and the image is reloaded from the stored
 * value.
 */
package com.example.xf.negativeonescreen.pro.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.xf.negativeonescreen.pro.BasePreference;
import com.example.xf.negativeonescreen.pro.IconPackDialog;
import com.example.xf.negativeonescreen.pro.ImageLoader;
import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.TextBuilder;

public class IconPackPref extends BasePreference implements View.OnClickListener {
    public ImageView iconView;
    public IconPackDialog packDialog;

    public IconPackPref(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public View onCreateView(ViewGroup parent) {
        return TextBuilder.inflate(parent, R.layout.pref_icon_pack, parent, false);
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        view.setOnClickListener(this);
        iconView = view.findViewById(R.id.icon);
        // getPersistedString(null) passes null to the loader while no pack has been stored.
        ImageLoader.getInstance().display(iconView, getPersistedString(null), null);
    }

    @Override
    public void onClick(View v) {
        if (packDialog == null) {
            packDialog = new IconPackDialog(getContext(), 0);
            packDialog.listener = new IconPackDialog.IconPackDialogListener() {
                @Override
                public void onPackSelected(String packName) {
                    // A rejected name changes neither the stored value nor the displayed image.
                    if (callChangeListener(packName)) {
                        persistString(packName);
                        ImageLoader.getInstance().display(iconView, getPersistedString(null), null);
                    }
                }
            };
        }

        // iconView is assigned in onBindView, so the dialog anchors to the image of the most
        // recently bound row.
        packDialog.show(iconView, Gravity.CENTER);
    }
}

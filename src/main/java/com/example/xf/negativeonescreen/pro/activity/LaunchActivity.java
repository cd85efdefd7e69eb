/*
 * Builds the settings from R.xml.settings. Three rows act directly on the running MainService
 * rather than only storing a value. Adding a widget takes two steps: the click allocates an id and
 * starts the system picker with request code 1, and onActivityResult either appends that id to the
 * "info" JSON or releases it. With no running service the rows do nothing.
 */
package com.example.xf.negativeonescreen.pro.activity;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.example.xf.negativeonescreen.pro.AppWatcher;
import com.example.xf.negativeonescreen.pro.DensityUtil;
import com.example.xf.negativeonescreen.pro.EyeProtectionView;
import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.service.MainService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;

/**
 * The launcher screen: the settings. Opened with the extra "action" 0 (the hide-handles
 * notification), it shows the handles of the running service again and closes.
 */
public class LaunchActivity extends PreferenceActivity implements android.preference.Preference.OnPreferenceClickListener {
    /** The id the widget picker is filling. */
    public int widgetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is -1 when missing, so a normal launch shows the settings.
        if (getIntent().getIntExtra("action", -1) == 0) {
            if (MainService.instance != null) {
                MainService.instance.setHandlesVisible(true);
            }
            finish();
            // Returning here skips loading preferences into an activity that is already finishing.
            return;
        }
        addPreferencesFromResource(R.xml.settings);
        findPreference("cover").setOnPreferenceClickListener(this);
        findPreference("eye_protection").setOnPreferenceClickListener(this);
        findPreference("add_widget").setOnPreferenceClickListener(this);
    }

    /**
     * The cover and eye protection rows turn their window on or off in the running service; the
     * widget row has the system pick a widget for a new id of the service's widget host.
     */
    @Override
    public boolean onPreferenceClick(android.preference.Preference preference) {
        MainService service = MainService.instance;
        if (service == null) {
            // Returns false to report the click unhandled when there is no service to act on.
            return false;
        }
        if ("add_widget".equals(preference.getKey())) {
            // Kept in widgetId so onActivityResult can store or free the same id.
            widgetId = service.appWidgetHost.allocateAppWidgetId();
            startActivityForResult(new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId), 1);
        } else if ("cover".equals(preference.getKey())) {
            if (service.isCoverVisible()) {
                service.coverView.remove();
            } else {
                service.getOrCreateCover();
            }
        } else if (service.isEyeProtectionOn()) {
            service.eyeProtectionView.remove();
            // The next click builds a new view instead of reusing the removed one.
            service.eyeProtectionView = null;
        } else {
            service.eyeProtectionView = new EyeProtectionView(service);
            // Shown with the panel's current window type, as the same kind of overlay.
            service.eyeProtectionView.show(service.triggerView.layoutParams.type);
        }
        return true;
    }

    /** A picked widget is added to "info", which reloads the panel; a cancelled pick frees its id. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked; 1 is the only request started here.
        if (resultCode == RESULT_OK) {
            JSONArray info = new JSONArray(AppWatcher.readInfo());
            // The stored array gains one {"widget": id} object at its end, e.g. {"widget":5} for
            // id 5.
            info.put(new JSONObject(Collections.singletonMap("widget", widgetId)));
            DensityUtil.getEditor().putString("info", info.toString()).apply();
        } else if (MainService.instance != null) {
            MainService.instance.appWidgetHost.deleteAppWidgetId(widgetId);
        }
    }
}

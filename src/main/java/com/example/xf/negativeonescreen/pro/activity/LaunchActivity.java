package com.example.xf.negativeonescreen.pro.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.example.xf.negativeonescreen.pro.EyeProtectionView;
import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.service.MainService;

/**
 * The launcher screen: the settings. Opened with the extra "action" 0 (the hide-handles
 * notification), it shows the handles of the running service again and closes.
 */
public class LaunchActivity extends PreferenceActivity implements android.preference.Preference.OnPreferenceClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getIntExtra("action", -1) == 0) {
            if (MainService.instance != null) {
                MainService.instance.setForegroundNotification(true);
            }
            finish();
            return;
        }
        addPreferencesFromResource(R.xml.settings);
        findPreference("cover").setOnPreferenceClickListener(this);
        findPreference("eye_protection").setOnPreferenceClickListener(this);
    }

    /** The cover and eye protection rows turn their window on or off in the running service. */
    @Override
    public boolean onPreferenceClick(android.preference.Preference preference) {
        MainService service = MainService.instance;
        if (service == null) {
            return false;
        }
        if ("cover".equals(preference.getKey())) {
            if (service.isCoverVisible()) {
                service.coverView.remove();
            } else {
                service.getOrCreateCover();
            }
        } else if (service.isEyeProtectionOn()) {
            service.eyeProtectionView.remove();
            service.eyeProtectionView = null;
        } else {
            service.eyeProtectionView = new EyeProtectionView(service);
            service.eyeProtectionView.show(service.triggerView.layoutParams.type);
        }
        return true;
    }
}

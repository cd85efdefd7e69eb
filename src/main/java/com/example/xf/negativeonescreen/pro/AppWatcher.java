/*
 * Turns the settings into lookups that MainService uses when the foreground app changes or a
 * notification arrives. The constructor walks the info entries once. It builds the per-app volume
 * and brightness lists, the hidden set and the notification set, then reads four plain keys
 * through updatePreference, which can be called again with one key when that preference changes.
 * applySettings later pushes a list of SettingState values to the music stream and the system
 * brightness. lastPackage, the two counters and defaultSettings are public but are never set here.
 */
package com.example.xf.negativeonescreen.pro;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.provider.Settings;

import com.example.xf.negativeonescreen.pro.service.MainService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What MainService needs to react to app switches and notifications, read from the settings.
 * The per-app data is the "info" preference, a JSON array in panel order, one object an app:
 * {"package": "...", "volume": 5, "brightness": 100, "hidden": true, "notify": true}, every field
 * but the package optional.
 */
public class AppWatcher {
    /**
     * Used only for system services and the content resolver in applySettings.
     */
    public MainService service;
    public CharSequence lastPackage;
    public int eventCount;
    public int notificationCount;
    /**
     * Only apps with at least one of volume or brightness get an entry, so a missing key means the
     * app has no settings of its own.
     */
    public Map<String, ArrayList<SettingState>> appSettings = new HashMap<>();
    /** Volume and brightness from before the first app with its own settings. */
    public ArrayList<SettingState> defaultSettings;
    public Set<String> hiddenApps = new HashSet<>();
    public boolean copyVerificationCode;
    public boolean notificationEnabled;
    /** Apps whose notifications are shown; null for every app. */
    public Set<String> notificationApps;
    public String[] clickKeywords;
    public String notificationStyle;

    public AppWatcher(MainService service) {
        this.service = service;
        // readInfo never returns null, so a missing or broken info leaves every map and set empty.
        for (JSONObject app : readInfo()) {
            String packageName = app.optString("package");
            ArrayList<SettingState> settings = new ArrayList<>();
            // Checked with has rather than opt, so a stored volume of 0 still counts as set; type
            // 0 is volume and type 1 is brightness, the same codes applySettings switches on.
            if (app.has("volume")) {
                settings.add(new SettingState(0, app.optInt("volume")));
            }
            if (app.has("brightness")) {
                settings.add(new SettingState(1, app.optInt("brightness")));
            }
            if (!settings.isEmpty()) {
                appSettings.put(packageName, settings);
            }
            if (app.optBoolean("hidden")) {
                hiddenApps.add(packageName);
            }
            if (app.optBoolean("notify")) {
                // Created on the first app with notify true; when no entry has it, the field stays
                // null.
                if (notificationApps == null) {
                    notificationApps = new HashSet<>();
                }
                notificationApps.add(packageName);
            }
        }
        SharedPreferences sp = DensityUtil.getPreferences();
        // Start-up goes through the same switch as later live changes, so both read these keys
        // with the same defaults.
        for (String key : new String[]{"copy_verification_code", "notification_enabled", "click_keywords", "notification_style"}) {
            updatePreference(sp, key);
        }
    }

    /** The objects of the "info" array; none when it is missing or malformed, and other entries are skipped. */
    public static List<JSONObject> readInfo() {
        List<JSONObject> entries = new ArrayList<>();
        try {
            // The "[]" default turns a missing preference into an empty list; a value that is not
            // a JSON array throws and is only logged.
            JSONArray info = new JSONArray(DensityUtil.getPreferences().getString("info", "[]"));
            for (int i = 0; i < info.length(); i++) {
                // optJSONObject gives null for numbers, strings or nested arrays, so only object
                // entries are kept.
                JSONObject entry = info.optJSONObject(i);
                if (entry != null) {
                    entries.add(entry);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return entries;
    }

    public void updatePreference(SharedPreferences sp, String key) {
        // A key not listed here matches no case and changes nothing, so callers may pass every
        // changed key.
        switch (key) {
            case "copy_verification_code":
                copyVerificationCode = sp.getBoolean(key, false);
                break;
            case "notification_enabled":
                notificationEnabled = sp.getBoolean(key, false);
                break;
            case "click_keywords":
                String words = sp.getString(key, "").trim();
                // Trimmed first, then split on runs of whitespace; for example " ok  allow " gives
                // ["ok", "allow"], while a blank value gives null rather than an empty array.
                clickKeywords = words.isEmpty() ? null : words.split("\\s+");
                break;
            case "notification_style":
                // Falls back to "popup" when the key has never been written.
                notificationStyle = sp.getString(key, "popup");
                break;
        }
    }

    /** Type 0 sets the music volume, type 1 the screen brightness. */
    public void applySettings(ArrayList<SettingState> settings) {
        AudioManager audioManager = (AudioManager) service.getSystemService(MainService.AUDIO_SERVICE);
        for (SettingState state : settings) {
            if (state.type == 0) {
                // Flags 0: the volume changes without showing the system volume UI.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, state.value, 0);
            } else {
                // Needs the user's leave to change system settings.
                try {
                    // Any type other than 0 ends up here as brightness.
                    Settings.System.putInt(service.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, state.value);
                } catch (Exception e) {
                    // A failure, such as a refused write, is reported as a toast with the
                    // exception's message, and the loop goes on with the next setting.
                    ToastHelper.getInstance().showText(e.getMessage(), 1500L);
                }
            }
        }
    }
}

/*
 * Static helpers that reach the application through MyAppliciation.app, so callers need no context
 * of their own. They cover the default shared preferences, dp conversion, a short vibration,
 * checks for an enabled accessibility service and for su, and running a command through su. They
 * also give the overlay window type and start activities or a share chooser. The only state is
 * systemVibrate, which vibrate reads on each call.
 */
package com.example.xf.negativeonescreen.pro;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.WindowManager;

import com.example.xf.negativeonescreen.pro.service.MainService;

import java.io.File;

/**
 * Shared helpers: settings, sizes, vibration, root and starting activities.
 */
public class DensityUtil {
    public static boolean systemVibrate; //是否使用系统震动

    public static SharedPreferences getPreferences() {
        // Looked up again on every call; anyone writing through getEditor must apply or commit the
        // editor themselves.
        return PreferenceManager.getDefaultSharedPreferences(MyAppliciation.app);
    }

    public static SharedPreferences.Editor getEditor() {
        return getPreferences().edit();
    }

    public static float dpToPx(float dp) {
        // For example, 12 dp on a density of 3.0 gives 36 px; callers cast the result to int,
        // which drops any fraction.
        return dp * MyAppliciation.app.getResources().getDisplayMetrics().density;
    }

    /**
     * A short buzz, or the system's click effect when system_vibrate is on.
     */
    public static void vibrate() {
        Vibrator vibrator = (Vibrator) MyAppliciation.app.getSystemService(Context.VIBRATOR_SERVICE);
        // The predefined click effect exists only from Android 10 (API 29), so older systems use a
        // fixed 30 ms pulse even when systemVibrate is on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && systemVibrate) {
            vibrator.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK));
        } else {
            vibrator.vibrate(30);
        }
    }

    /**
     * Whether the enabled accessibility services name the given class, in full or short form.
     */
    public static boolean isAccessibilityEnabled(String className) {
        // The setting is a colon-separated list of flattened component names, and it is null when
        // no service has been enabled.
        String services = Settings.Secure.getString(MyAppliciation.app.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (services != null) {
            for (String service : services.split(":")) {
                // Short entries such as pkg/.Cls are expanded to the full class name before the
                // comparison, and only the class name is compared, not the package; entries that
                // cannot be parsed give null and are skipped.
                ComponentName component = ComponentName.unflattenFromString(service);
                if (component != null && component.getClassName().equals(className)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean hasRoot() {
        // Only checks whether su exists at two common paths; it neither runs su nor asks for
        // permission.
        return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
    }

    public static boolean execRootCommand(String command) {
        try {
            // Blocks the caller until su exits; the result is true only for exit status 0, and
            // false when su cannot start or the wait is interrupted.
            return Runtime.getRuntime().exec(new String[]{"su", "-c", command}).waitFor() == 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * With highest_level the windows are accessibility overlays, above other apps' overlays.
     */
    public static int getWindowType() {
        return getPreferences().getBoolean("highest_level", false)
                ? WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY
                : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    }

    /**
     * Starts intent from context, or from the application when context is null; closePanel hides
     * the trigger panel afterwards.
     */
    public static void launchActivity(Context context, Intent intent, boolean closePanel) {
        if (context == null) {
            context = MyAppliciation.app;
            // Starting from the application needs FLAG_ACTIVITY_NEW_TASK; the flag is added to the
            // caller's own intent object.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // MainService.instance is null when the service is not running, and the panel step is then
        // skipped.
        if (closePanel && MainService.instance != null) {
            MainService.instance.hideTriggerIfShown();
        }
    }

    public static Intent buildShareIntent(String path, String mime) {
        Intent send = new Intent(Intent.ACTION_SEND).setType(mime)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        // The chooser gets its own FLAG_ACTIVITY_NEW_TASK so it can be started from a non-activity
        // context; a null title leaves the system's default title.
        return Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}

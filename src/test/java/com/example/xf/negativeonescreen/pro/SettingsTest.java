/*
 * Robolectric tests drive the settings screen of LaunchActivity through its preference rows. Each
 * test builds the activity, binds the row view for a key and clicks it. It then acts on the dialog
 * Robolectric reports as the latest one and checks the stored value and the row's summary or
 * preview. Values are read back through DensityUtil's shared preferences. The pro test flips the
 * static ProHelper.paid flag and restores it in a finally block, so other tests still see the
 * unpaid state.
 */
package com.example.xf.negativeonescreen.pro;

import static com.example.xf.negativeonescreen.pro.MainServiceTest.app;
import static com.example.xf.negativeonescreen.pro.MainServiceTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.xf.negativeonescreen.pro.activity.LaunchActivity;
import com.example.xf.negativeonescreen.pro.preference.ColorPreference;
import com.example.xf.negativeonescreen.pro.preference.SeekPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    static LaunchActivity screen() {
        return Robolectric.setupActivity(LaunchActivity.class);
    }

    /** The bound row of key, as the screen's list shows it. */
    static View row(LaunchActivity activity, String key) {
        // Passing null as the convert view makes the preference build a fresh row bound to its
        // current value, with the screen's list view as parent.
        return activity.findPreference(key).getView(null, activity.getListView());
    }

    static String stored(String key) {
        // The null default lets a test tell a key that was never written apart from any stored
        // string.
        return DensityUtil.getPreferences().getString(key, null);
    }

    @Test
    public void listShowsTheStoredEntryAndARowPickPersists() {
        // The value is committed before the activity is built, so the row binds with
        // "second_click", which it shows as "Touch twice".
        DensityUtil.getEditor().putString("trigger_way", "second_click").commit();
        LaunchActivity activity = screen();
        View row = row(activity, "trigger_way");
        assertEquals("Touch twice", ((TextView) row.findViewById(android.R.id.summary)).getText().toString());
        row.performClick();
        ListDialog dialog = (ListDialog) ShadowDialog.getLatestDialog();
        // Called before the dialog's list children are read, so the checks below have row views to
        // inspect.
        idle(0);
        RecyclerView list = (RecyclerView) dialog.content.getChildAt(0);
        assertEquals(5, list.getAdapter().getItemCount());
        // Index 3 is checked because it matches the stored "second_click". Clicking index 4 then
        // stores "suspension_ball", updates the same row's summary and dismisses the dialog.
        assertTrue(((RadioButton) list.getChildAt(3)).isChecked());
        list.getChildAt(4).performClick();
        assertEquals("suspension_ball", stored("trigger_way"));
        assertEquals("Floating ball", ((TextView) row.findViewById(android.R.id.summary)).getText().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void seekKeepsItsMinimumAndPersistsTheDialogValue() {
        LaunchActivity activity = screen();
        SeekPreference speed = (SeekPreference) activity.findPreference("speed");
        View row = row(activity, "speed");
        // Progress 40 reads back as 100, so the bar clamps values below its minimum, and the
        // summary follows the clamped value.
        speed.seekBar.setProgress(40);
        assertEquals(100, speed.seekBar.getProgress());
        assertEquals("100 ms", speed.summaryView.getText().toString());
        row.performClick();
        SeekDialog dialog = (SeekDialog) ShadowDialog.getLatestDialog();
        dialog.seekBar.setProgress(800);
        // The dialog value of 800 is stored only when this button is clicked. The row summary then
        // shows "800 ms".
        dialog.button.performClick();
        assertEquals(800, DensityUtil.getPreferences().getInt("speed", 0));
        assertEquals("800 ms", speed.summaryView.getText().toString());
    }

    @Test
    public void colorDialogPersistsAndPreviewsThePick() {
        LaunchActivity activity = screen();
        ColorPreference color = (ColorPreference) activity.findPreference("eye_protection_color");
        row(activity, "eye_protection_color").performClick();
        ColorDialog dialog = (ColorDialog) ShadowDialog.getLatestDialog();
        // With nothing stored, the dialog opens on 0x64000000.
        assertEquals(0x64000000, dialog.getColor());
        dialog.setColor(0x80112233);
        dialog.button.performClick();
        assertEquals(0x80112233, DensityUtil.getPreferences().getInt("eye_protection_color", 0));
        assertEquals(0x80112233, ((ColorDrawable) color.previewView.getBackground()).getColor());
    }

    @Test
    public void iconPackDialogListsInstalledPacksAndPersistsThePick() throws Exception {
        ComponentName pack = new ComponentName("com.pack", "com.pack.Theme");
        // A fake activity that answers the THEMES filter makes one installed pack visible, so the
        // dialog lists two rows. Index 1 is that pack, stored as its package name.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(pack);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(pack, new IntentFilter("org.adw.launcher.THEMES"));
        LaunchActivity activity = screen();
        row(activity, "iconpack").performClick();
        IconPackDialog dialog = (IconPackDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, dialog.rows.getChildCount());
        dialog.rows.getChildAt(1).performClick();
        assertEquals("com.pack", stored("iconpack"));
        assertFalse(dialog.isShowing());
    }

    /** Picks the entry at index in the dialog that a tap on the row of key opens. */
    static void pick(String key, int index) {
        // Each call builds a new activity, so the second pick sees the changed paid flag.
        row(screen(), key).performClick();
        idle(0);
        ((RecyclerView) ((ListDialog) ShadowDialog.getLatestDialog()).content.getChildAt(0)).getChildAt(index).performClick();
    }

    @Test
    public void proRowOpensTheUpgradePromptUntilPaid() {
        // While unpaid, the entry at index 3 shows the upgrade toast, closes the dialog and stores
        // nothing. Once paid, it stores "scale".
        pick("animation", 3);
        assertEquals(app().getString(R.string.upgrade), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(stored("animation"));
        ProHelper.paid = true;
        try {
            pick("animation", 3);
            assertEquals("scale", stored("animation"));
        } finally {
            ProHelper.paid = false;
        }
    }

    @Test
    public void accessibilityRowOpensTheSystemSettings() {
        LaunchActivity activity = screen();
        row(activity, "accessibility").performClick();
        // This row starts the system accessibility settings rather than opening a dialog, so the
        // next started intent is checked instead.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, started.getAction());
    }
}

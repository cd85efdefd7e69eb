/*
 * Drives MainService and LaunchActivity end to end to check three features: the full-screen cover,
 * the eye-protection colour filter and widgets added to the side panel. Each test starts the
 * service with MainServiceTest.start. It then changes settings, either by tapping preference rows
 * through tapRow or by committing values through DensityUtil's editor, and reads back the window
 * state the service exposes. The tests expect a committed setting to take effect on the running
 * service at once, with no looper idle. The widget test also drains the background executor before
 * the new widget view exists.
 */
package com.example.xf.negativeonescreen.pro;

import static com.example.xf.negativeonescreen.pro.MainServiceTest.app;
import static com.example.xf.negativeonescreen.pro.MainServiceTest.idle;
import static com.example.xf.negativeonescreen.pro.MainServiceTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.Preference;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.xf.negativeonescreen.pro.activity.AppWidgetResponseActivity;
import com.example.xf.negativeonescreen.pro.activity.LaunchActivity;
import com.example.xf.negativeonescreen.pro.service.MainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoverTest {
    /** Taps the settings row of key as a user would. */
    static void tapRow(LaunchActivity activity, String key) {
        // findPreference returns null for an unknown key, so a mistyped key fails here with a
        // NullPointerException rather than an assertion.
        Preference preference = activity.findPreference(key);
        ListView list = activity.getListView();
        // A fresh row view is bound for every call, so two calls with the same key toggle the
        // setting twice, which coverShowsAndGoes relies on.
        preference.getView(null, list).performClick();
    }

    @Test
    public void coverShowsAndGoes() {
        MainService service = start();
        // getOrCreateCover both builds the cover and shows it; the next asserts expect it attached
        // to a window and the screen kept on while it is up.
        CoverView cover = service.getOrCreateCover();
        assertTrue(service.isCoverVisible());
        assertNotNull(cover.getParent());
        assertTrue(service.isKeepScreenOn());
        // A single ACTION_UP at (5, 5) with no preceding DOWN is enough to dismiss the cover, and
        // the cover is expected to leave its window rather than just hide.
        cover.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        assertFalse(service.isCoverVisible());
        assertNull(cover.getParent());
        LaunchActivity activity = Robolectric.setupActivity(LaunchActivity.class);
        // The "cover" row toggles on the same running service: the first tap shows the cover
        // again, the second hides it.
        tapRow(activity, "cover");
        assertTrue(service.isCoverVisible());
        tapRow(activity, "cover");
        assertFalse(service.isCoverVisible());
    }

    @Test
    public void eyeProtectionRowTurnsTheFilterOnAndOff() {
        // The colour is stored before the service starts, so the filter already has it when it is
        // first shown.
        DensityUtil.getEditor().putInt("eye_protection_color", 0x3300FF00).commit();
        MainService service = start();
        LaunchActivity activity = Robolectric.setupActivity(LaunchActivity.class);
        tapRow(activity, "eye_protection");
        assertTrue(service.isEyeProtectionOn());
        EyeProtectionView filter = service.eyeProtectionView;
        assertNotNull(filter.getParent());
        // The filter paints its colour as a plain ColorDrawable background, so the colour is read
        // back from there.
        assertEquals(0x3300FF00, ((ColorDrawable) filter.getBackground()).getColor());
        // Committing a new colour while the filter is showing must repaint the same view at once,
        // without a restart or a looper idle.
        DensityUtil.getEditor().putInt("eye_protection_color", 0x44FF0000).commit();
        assertEquals(0x44FF0000, ((ColorDrawable) filter.getBackground()).getColor());
        tapRow(activity, "eye_protection");
        assertFalse(service.isEyeProtectionOn());
        // Turning the filter off removes the view from its window instead of leaving it attached.
        assertNull(filter.getParent());
    }

    @Test
    public void aWidgetPickedFromTheRowShowsInThePanelAndItsTapsGoThroughTheRelay() throws Exception {
        MainService service = start();
        // The shadow host hands out id 12 on its next allocation, so the pick request and the
        // bound widget can be matched by that number.
        shadowOf(service.appWidgetHost).setAppWidgetIdToAllocate(12);
        LaunchActivity screen = Robolectric.setupActivity(LaunchActivity.class);
        tapRow(screen, "add_widget");
        // Tapping "add_widget" is expected to allocate an id and start the widget picker for a
        // result, carrying that id.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.getAction());
        assertEquals(12, pick.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
        provider.provider = new ComponentName("com.clock", "com.clock.Widget");
        // Registers provider info under id 12, so that when the result comes back the id resolves
        // to a bound widget.
        shadowOf(AppWidgetManager.getInstance(app())).addBoundWidget(12, provider);
        // The result intent is empty; the id is already known from the pick request.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent());
        // Adding the widget finishes on the background executor and posts back, so both are
        // drained before the panel is opened.
        MainServiceTest.drain();
        service.showAtPosition(-1);
        ViewGroup rows = service.triggerView.itemList;
        // The new widget is expected as the last row of the panel's item list.
        AppWidgetHostView view = (AppWidgetHostView) rows.getChildAt(rows.getChildCount() - 1);
        assertEquals(12, view.getAppWidgetId());
        PendingIntent widget = PendingIntent.getActivity(app(), 0, new Intent("widget"), PendingIntent.FLAG_IMMUTABLE);
        // With close_when_click_appwidget unset, a pending intent started from the host view's
        // context goes straight to its target.
        view.getContext().startIntentSender(widget.getIntentSender(), null, 0, 0, 0, null);
        assertEquals("widget", shadowOf(app()).getNextStartedActivity().getAction());
        DensityUtil.getEditor().putBoolean("close_when_click_appwidget", true).commit();
        // Once the setting is on, the same intent is expected to go through
        // AppWidgetResponseActivity, which starts the target itself, finishes and leaves the panel
        // to close.
        view.getContext().startIntentSender(widget.getIntentSender(), new Intent(), 0, 0, 0, Bundle.EMPTY);
        Intent relay = shadowOf(app()).getNextStartedActivity();
        assertEquals(AppWidgetResponseActivity.class.getName(), relay.getComponent().getClassName());
        AppWidgetResponseActivity activity = Robolectric.buildActivity(AppWidgetResponseActivity.class, relay).create().get();
        assertTrue(AppWidgetResponseActivity.active);
        assertEquals("widget", shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
        // Waits out the panel's close before checking that it no longer reports showing.
        idle(600);
        assertFalse(service.triggerView.isShowing());
    }
}

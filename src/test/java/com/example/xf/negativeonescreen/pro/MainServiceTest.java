/*
 * Holds the helpers the other test classes import, and checks MainService's main behaviour: window
 * setup and teardown, the side panel and its page animations, edge handles and the floating ball,
 * reactions to settings and configuration changes, and screen locking. start builds the service
 * and runs one main-looper pass, so work posted during creation is done before any assert. drain
 * waits on TaskExecutor's executor and then runs what it posted back to the main thread. idle
 * advances the looper's clock so delayed work such as panel animations runs. Settings go through
 * DensityUtil's editor: before start when they shape creation, afterwards to test live reactions.
 */
package com.example.xf.negativeonescreen.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.xf.negativeonescreen.pro.activity.LaunchActivity;
import com.example.xf.negativeonescreen.pro.activity.screenshot.ScreenshotActivity;
import com.example.xf.negativeonescreen.pro.receiver.DeviceReceiver;
import com.example.xf.negativeonescreen.pro.service.MainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    /**
     * Robolectric builds a new application for each test, so preferences and shadows set in one
     * test do not carry into the next.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle(long millis) {
        // idleFor advances the paused main looper's clock by millis and runs every task that falls
        // due, so idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs what waits on the background thread, then what it posted back. */
    static void drain() throws Exception {
        // Waiting on an empty task submitted last holds the test until the executor reaches it,
        // and idle(0) then runs the results posted back to the main looper.
        TaskExecutor.getInstance().executor.submit(() -> { }).get();
        idle(0);
    }

    static MainService start() {
        MainService service = Robolectric.setupService(MainService.class);
        // Runs what the service posted while starting, such as the "Service started" toast that
        // the first test reads.
        idle(0);
        return service;
    }

    static void touch(View view, int action, float x, float y) {
        // Down time and event time both use the current uptime; the event is recycled once
        // dispatched, so each call takes a fresh one.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void startBuildsPanelAndLeftHandleAndStopRemovesThem() {
        MainService service = start();
        // Starting registers the running service in the static instance, and onDestroy is expected
        // to clear it again.
        assertEquals(service, MainService.instance);
        assertNotNull(service.triggerView.getParent());
        // With no trigger_position stored, only a left edge handle is made and rightEdgeHandle
        // stays null.
        assertEquals(Gravity.LEFT, service.edgeHandle.gravity);
        assertNotNull(service.edgeHandle.getParent());
        assertNull(service.rightEdgeHandle);
        assertNotNull(service.appWatcher);
        assertEquals("Service started", ShadowToast.getTextOfLatestToast());
        service.onDestroy();
        // Window removal and the "Service stopped" toast are expected after one looper pass.
        idle(0);
        assertNull(service.triggerView.getParent());
        assertNull(service.edgeHandle.getParent());
        assertNull(MainService.instance);
        assertEquals("Service stopped", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void panelOpensAtASideAndATapOutsideClosesIt() {
        MainService service = start();
        TriggerView panel = service.triggerView;
        assertFalse(panel.isShowing());
        // Position 1 opens the panel on the right, so its page gets RIGHT gravity; other tests use
        // -1 for the left.
        service.showAtPosition(1);
        idle(600);
        assertTrue(panel.isShowing());
        assertEquals(Gravity.RIGHT, ((android.widget.FrameLayout.LayoutParams) panel.page.getLayoutParams()).gravity);
        // Once the open animation has run for 600 ms, the panel is left unscrolled.
        assertEquals(0, panel.getScrollX());
        // A click on the panel itself closes it, and after the close animation it is GONE.
        panel.performClick();
        idle(600);
        assertFalse(panel.isShowing());
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void panelRunsTheChosenAnimation() {
        MainService service = start();
        // Changing "animation" while running swaps the page transformer at once: "scale" gives a
        // ScaleAnimation and "translation" gives none, a null animation.
        DensityUtil.getEditor().putString("animation", "scale").commit();
        idle(0);
        assertTrue(service.triggerView.animation instanceof ScaleAnimation);
        service.showAtPosition(-1);
        // Forcing the animator to its halfway point shows the transformer runs during the open:
        // the page is partly scaled, between 0 and 1, and reaches full scale when the animation
        // ends.
        service.triggerView.animator.setCurrentFraction(0.5F);
        float half = service.triggerView.page.getScaleX();
        assertTrue(half > 0 && half < 1);
        idle(600);
        assertEquals(1, service.triggerView.page.getScaleX(), 0.001);
        DensityUtil.getEditor().putString("animation", "translation").commit();
        assertNull(service.triggerView.animation);
    }

    static ComponentName installApp(String packageName) {
        // Registers a launcher activity named package plus ".Main", so the package manager reports
        // the package as an installed app with a launchable main activity.
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            shadowOf(app().getPackageManager()).addIntentFilterForActivity(component, filter);
        } catch (Exception e) {
            // The shadow call declares a checked exception; rethrowing it as an AssertionError
            // spares callers a throws clause and still fails the test.
            throw new AssertionError(e);
        }
        return component;
    }

    @Test
    public void panelShowsTheAppsOfInfoAndATapStartsOne() throws Exception {
        ComponentName chosen = installApp("com.chosen");
        installApp("com.other");
        // "info" holds a JSON array of chosen packages; only com.chosen is listed, so the panel
        // should show that one app and leave out com.other.
        DensityUtil.getEditor().putString("info", "[{\"package\":\"com.chosen\"}]").commit();
        MainService service = start();
        // The chosen apps are loaded on the executor, so it is drained before iconItems is
        // counted.
        drain();
        assertEquals(1, service.iconItems.size());
        service.showAtPosition(-1);
        idle(600);
        TextView row = (TextView) service.triggerView.itemList.getChildAt(0);
        assertEquals(1, service.triggerView.itemList.getChildCount());
        // Clicking a row is expected to start that app's component and then close the panel.
        row.performClick();
        assertEquals(chosen, shadowOf(app()).getNextStartedActivity().getComponent());
        idle(600);
        assertFalse(service.triggerView.isShowing());
    }

    @Test
    public void panelListsTheScreenshotScreenAndATapOpensIt() throws Exception {
        MainService service = start();
        drain();
        service.showAtPosition(-1);
        idle(600);
        // Rows are found by their label, so this relies on the text "Screenshot"; if no row
        // matches, nothing starts and the final assert fails on a null intent.
        for (int i = 0; i < service.triggerView.itemList.getChildCount(); i++) {
            TextView row = (TextView) service.triggerView.itemList.getChildAt(i);
            if ("Screenshot".equals(row.getText().toString())) {
                row.performClick();
            }
        }
        assertEquals(ScreenshotActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everyAnimationMovesThePageAsItsNameSays() {
        View v = new View(app());
        v.layout(0, 0, 100, 100);
        // Worked numbers on a 100 by 100 view: InCube at -0.5 turns 45 degrees about the right
        // edge (pivot 100) and at 0.5 turns -45 degrees about the left edge (pivot 0). OutCube
        // keeps the same pivots with the opposite sign.
        new InCubeAnimation().transformPage(v, -0.5F);
        assertEquals(45, v.getRotationY(), 0.01);
        assertEquals(100, v.getPivotX(), 0.01);
        new InCubeAnimation().transformPage(v, 0.5F);
        assertEquals(-45, v.getRotationY(), 0.01);
        assertEquals(0, v.getPivotX(), 0.01);
        new OutCubeAnimation().transformPage(v, -0.5F);
        assertEquals(-45, v.getRotationY(), 0.01);
        assertEquals(100, v.getPivotX(), 0.01);
        new OutCubeAnimation().transformPage(v, 0.5F);
        assertEquals(45, v.getRotationY(), 0.01);
        // A fresh view drops the pivot and rotation left by the cube calls; later transformers
        // share this view, so each check covers only properties that transformer sets.
        v = new View(app());
        v.layout(0, 0, 100, 100);
        // Scale gives 1 minus the offset's size: 0.75 at -0.25 and 0.5 at 0.5.
        new ScaleAnimation().transformPage(v, -0.25F);
        assertEquals(0.75, v.getScaleY(), 0.01);
        new ScaleAnimation().transformPage(v, 0.5F);
        assertEquals(0.5, v.getScaleX(), 0.01);
        // Compress at -0.5 pins the left edge (pivot 0) and shifts right by 50, half the width; at
        // 0.25 it scales to 0.75 about the right edge (pivot 100).
        new CompressAnimation().transformPage(v, -0.5F);
        assertEquals(0, v.getPivotX(), 0.01);
        assertEquals(50, v.getTranslationX(), 0.01);
        new CompressAnimation().transformPage(v, 0.25F);
        assertEquals(0.75, v.getScaleX(), 0.01);
        assertEquals(100, v.getPivotX(), 0.01);
        // Rotation turns 180 degrees per unit of offset: -90 at -0.5, 45 at 0.25.
        new RotationAnimation().transformPage(v, -0.5F);
        assertEquals(-90, v.getRotation(), 0.01);
        new RotationAnimation().transformPage(v, 0.25F);
        assertEquals(45, v.getRotation(), 0.01);
        // Up moves down by the offset's size times the height (50 at -0.5, 25 at 0.25) and shifts
        // x by minus offset times width, -25 at 0.25. Down moves up by the same amounts, -50 and
        // -25, with x 50 at -0.5.
        new UpAnimation().transformPage(v, -0.5F);
        assertEquals(50, v.getTranslationY(), 0.01);
        new UpAnimation().transformPage(v, 0.25F);
        assertEquals(25, v.getTranslationY(), 0.01);
        assertEquals(-25, v.getTranslationX(), 0.01);
        new DownAnimation().transformPage(v, -0.5F);
        assertEquals(-50, v.getTranslationY(), 0.01);
        assertEquals(50, v.getTranslationX(), 0.01);
        new DownAnimation().transformPage(v, 0.25F);
        assertEquals(-25, v.getTranslationY(), 0.01);
        // Page at -0.5 gives alpha 0.5 and scaleX 0.875; at 0.25 it gives alpha 0.75 and
        // translationX -25.
        new PageAnimation().transformPage(v, -0.5F);
        assertEquals(0.5, v.getAlpha(), 0.01);
        assertEquals(0.875, v.getScaleX(), 0.01);
        new PageAnimation().transformPage(v, 0.25F);
        assertEquals(-25, v.getTranslationX(), 0.01);
        assertEquals(0.75, v.getAlpha(), 0.01);
    }

    @Test
    public void handlesOnBothSidesOpenThePanelAtTheirSide() {
        // "both" gives a handle on each side, each with gravity matching its edge.
        DensityUtil.getEditor().putString("trigger_position", "both").commit();
        MainService service = start();
        EdgeHandle left = service.edgeHandle;
        EdgeHandle right = service.rightEdgeHandle;
        assertEquals(Gravity.LEFT, left.gravity);
        assertEquals(Gravity.RIGHT, right.gravity);
        touch(left, MotionEvent.ACTION_DOWN, 0, 500);
        // A 2 px pull stays below the opening distance; a 100 px pull opens the panel, and the
        // left side is recorded as position -1.
        touch(left, MotionEvent.ACTION_MOVE, 2, 500);
        assertFalse(service.triggerView.isShowing());
        touch(left, MotionEvent.ACTION_MOVE, 100, 500);
        assertTrue(service.triggerView.isShowing());
        assertEquals(-1, service.handleConfig.position);
        touch(right, MotionEvent.ACTION_DOWN, 700, 500);
        // Pulling the right handle 100 px inward, from x 700 to 600, records position 1.
        touch(right, MotionEvent.ACTION_MOVE, 600, 500);
        assertEquals(1, service.handleConfig.position);
    }

    @Test
    public void ballFlingUpGoesHomeTapGoesBackAndDragSavesPosition() {
        DensityUtil.getEditor().putString("trigger_way", "suspension_ball").commit();
        MainService service = start();
        SideBarView ball = service.ballHandle;
        assertNotNull(ball.getParent());
        assertNull(service.edgeHandle);
        // Moving 200 px upward within about 20 ms counts as a fling up, which is expected to
        // perform HOME once 300 ms have passed.
        touch(ball, MotionEvent.ACTION_DOWN, 300, 1000);
        idle(10);
        touch(ball, MotionEvent.ACTION_MOVE, 300, 900);
        idle(10);
        touch(ball, MotionEvent.ACTION_UP, 300, 800);
        idle(300);
        assertEquals(AccessibilityService.GLOBAL_ACTION_HOME, (int) shadowOf(service).getGlobalActionsPerformed().get(0));
        // A down and up at the same point with no wait is a tap, which by default performs BACK.
        touch(ball, MotionEvent.ACTION_DOWN, 300, 1000);
        touch(ball, MotionEvent.ACTION_UP, 300, 1000);
        idle(300);
        assertEquals(AccessibilityService.GLOBAL_ACTION_BACK, (int) shadowOf(service).getGlobalActionsPerformed().get(1));
        touch(ball, MotionEvent.ACTION_DOWN, 300, 1000);
        // Holding for 1000 ms before moving turns the gesture into a drag: the new place is saved
        // as sb_v_width_ratio, away from the 0.5 default, and no third global action follows.
        idle(1000);
        touch(ball, MotionEvent.ACTION_MOVE, 100, 400);
        touch(ball, MotionEvent.ACTION_UP, 100, 400);
        idle(300);
        assertNotEquals(0.5F, DensityUtil.getPreferences().getFloat("sb_v_width_ratio", 0.5F), 0.01F);
        assertEquals(2, shadowOf(service).getGlobalActionsPerformed().size());
    }

    @Test
    public void ballOpensThePanelAtTheLeft() {
        // Setting sb_single_click to "left_open_nos" makes a tap open the panel on the left,
        // position -1, instead of going back.
        DensityUtil.getEditor().putString("trigger_way", "suspension_ball").putString("sb_single_click", "left_open_nos").commit();
        MainService service = start();
        touch(service.ballHandle, MotionEvent.ACTION_DOWN, 300, 1000);
        touch(service.ballHandle, MotionEvent.ACTION_UP, 300, 1000);
        idle(600);
        assertTrue(service.triggerView.isShowing());
        assertEquals(-1, service.handleConfig.position);
    }

    @Test
    public void settingsChangedWhileRunningRebuildTheWindows() {
        MainService service = start();
        EdgeHandle handle = service.edgeHandle;
        // Turning highest_level on while running changes the window type of both the panel and the
        // existing handle, and the same handle object stays attached.
        DensityUtil.getEditor().putBoolean("highest_level", true).commit();
        assertEquals(WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, service.triggerView.layoutParams.type);
        assertEquals(WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, handle.layoutParams.type);
        assertNotNull(handle.getParent());
        // Switching the trigger to the ball removes the edge handle's window and adds the ball's.
        DensityUtil.getEditor().putString("trigger_way", "suspension_ball").commit();
        assertNull(handle.getParent());
        assertNotNull(service.ballHandle.getParent());
        // sb_alpha works as a percentage of transparency: 30 gives an idle alpha of 1 - 30/100 =
        // 0.7.
        DensityUtil.getEditor().putInt("sb_alpha", 30).commit();
        assertEquals(0.7F, service.ballHandle.idleAlpha, 0.001F);
    }

    @Test
    public void hiddenHandlesComeBackFromTheNotification() {
        MainService service = start();
        // Hiding the handles is expected to post notification 1, whose content intent leads back
        // to LaunchActivity.
        service.setHandlesVisible(false);
        assertNull(service.edgeHandle.getParent());
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(1);
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LaunchActivity.class.getName(), intent.getComponent().getClassName());
        // Creating LaunchActivity from that intent restores the handles, cancels the notification
        // and finishes at once without showing its settings.
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
        assertNotNull(service.edgeHandle.getParent());
        assertNull(shadowOf(nm).getNotification(1));
    }

    @Test
    public void landscapeHidesTheHandlesWhenAutoCloseIsOn() {
        DensityUtil.getEditor().putBoolean("ls_auto_close", true).commit();
        MainService service = start();
        Configuration config = new Configuration();
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // onConfigurationChanged is called directly with a new Configuration; only its orientation
        // field matters here.
        service.onConfigurationChanged(config);
        assertNull(service.edgeHandle.getParent());
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        service.onConfigurationChanged(config);
        assertNotNull(service.edgeHandle.getParent());
    }

    @Test
    public void lockScreenUsesTheDeviceAdminElseTellsWhy() {
        MainService service = start();
        // With no device admin active, locking fails and shows lock_failed_1 once the looper has
        // run.
        service.lockScreen();
        idle(0);
        assertEquals(app().getString(R.string.lock_failed_1), ShadowToast.getTextOfLatestToast());
        DevicePolicyManager dpm = (DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(new ComponentName(app(), DeviceReceiver.class));
        // With DeviceReceiver as active admin, lockScreen locks through the device policy manager,
        // so the keyguard reports locked and no global action is performed.
        service.lockScreen();
        assertTrue(((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
        // ENABLED_ACCESSIBILITY_SERVICES is a colon-separated list of flattened components; once
        // this service appears in it, lockScreen is expected to use the global lock action instead
        // of the admin.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.other/.A:com.example.xf.negativeonescreen.pro/.service.MainService");
        service.lockScreen();
        assertEquals(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN, (int) shadowOf(service).getGlobalActionsPerformed().get(0));
    }
}

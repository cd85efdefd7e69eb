/*
 * Runs as an accessibility service that owns every floating window of the app: the edge handles or
 * floating ball, the trigger view, the cover page and the eye-protection overlay. It adds these
 * windows, removes them and re-adds them under the current window type. It watches app switches to
 * apply per-app volume and brightness and to hide the handles in chosen apps. It also reads posted
 * notifications to copy codes, auto-open them, or show them as toasts or queued popups. Preference
 * changes are routed to whichever component owns the changed key. onCreate must build handleConfig
 * and triggerView before any other method here runs, since most of them dereference both without
 * null checks.
 */
package com.example.xf.negativeonescreen.pro.service;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetHost;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.example.xf.negativeonescreen.pro.AnimationBase;
import com.example.xf.negativeonescreen.pro.AppWatcher;
import com.example.xf.negativeonescreen.pro.CompressAnimation;
import com.example.xf.negativeonescreen.pro.CoverView;
import com.example.xf.negativeonescreen.pro.DensityUtil;
import com.example.xf.negativeonescreen.pro.DownAnimation;
import com.example.xf.negativeonescreen.pro.EdgeHandle;
import com.example.xf.negativeonescreen.pro.EventDispatcher;
import com.example.xf.negativeonescreen.pro.EyeProtectionView;
import com.example.xf.negativeonescreen.pro.FadePageTransformer;
import com.example.xf.negativeonescreen.pro.HandleConfig;
import com.example.xf.negativeonescreen.pro.IconItem;
import com.example.xf.negativeonescreen.pro.IconLoadTask;
import com.example.xf.negativeonescreen.pro.ImageLoader;
import com.example.xf.negativeonescreen.pro.InCubeAnimation;
import com.example.xf.negativeonescreen.pro.NotificationInfo;
import com.example.xf.negativeonescreen.pro.NotificationQueue;
import com.example.xf.negativeonescreen.pro.OutCubeAnimation;
import com.example.xf.negativeonescreen.pro.PageAnimation;
import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.RotatePageTransformer;
import com.example.xf.negativeonescreen.pro.RotationAnimation;
import com.example.xf.negativeonescreen.pro.ScaleAnimation;
import com.example.xf.negativeonescreen.pro.SettingState;
import com.example.xf.negativeonescreen.pro.SideBarView;
import com.example.xf.negativeonescreen.pro.TaskExecutor;
import com.example.xf.negativeonescreen.pro.ToastHelper;
import com.example.xf.negativeonescreen.pro.TriggerView;
import com.example.xf.negativeonescreen.pro.UpAnimation;
import com.example.xf.negativeonescreen.pro.ZoomOutPageTransformer;
import com.example.xf.negativeonescreen.pro.activity.AppWidgetResponseActivity;
import com.example.xf.negativeonescreen.pro.activity.LaunchActivity;
import com.example.xf.negativeonescreen.pro.receiver.DeviceReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as host and listener for its own components: the ball, edge handles, trigger view, icon
 * task and widget host all receive this service as their callback target.
 */
public class MainService extends AccessibilityService implements SideBarView.SideBarHost,
        SharedPreferences.OnSharedPreferenceChangeListener, EdgeHandle.EdgeListener,
        IconLoadTask.TaskCallback, View.OnClickListener, TriggerView.TriggerListener {
    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while the service is alive.
     */
    public static MainService instance; //单例

    //各部件开始
    public EdgeHandle rightEdgeHandle; //右侧边栏
    public AppWidgetHost appWidgetHost;
    public AppWatcher appWatcher;
    public CoverView coverView; //遮罩页
    public HandleConfig handleConfig; //各部件的配置情况
    public EdgeHandle edgeHandle; //左侧、顶部或底部边栏
    public SideBarView ballHandle; //悬浮球
    public TriggerView triggerView;
    public EyeProtectionView eyeProtectionView; //护眼模式
    //各部件结束

    public List<IconItem<?>> iconItems; //要显示的图标
    public boolean pending;
    public int lastIndex = -1;

    /**
     * Loads the icon list off the main thread on the shared executor, and the result comes back
     * through the TaskCallback interface this service implements. Called at start, when the app
     * list changes ("info") and when the icon pack changes.
     */
    public final void reloadIcons() {
        IconLoadTask task = new IconLoadTask();
        task.callback = this;
        task.type = 1;
        TaskExecutor.getInstance().executor.execute(task);
    }

    public boolean isCoverVisible() {//遮罩页是否显示
        return coverView != null && coverView.displayed;
    }

    public boolean isCoverLocked() {//遮罩页是否锁定
        return coverView != null && coverView.locked;
    }

    public boolean isCoverFullScreen() {//遮罩页是否全屏
        return coverView != null && coverView.fullScreen;
    }

    /**
     * Shows or hides the handles. The notification is the inverse: hiding the handles posts an
     * ongoing notification, and showing them cancels it.
     */
    public void setHandlesVisible(boolean visible) { //显示/隐藏边栏
        // Showing goes through applyTriggerType with the trigger's current window type, so the
        // trigger view, cover and eye-protection overlay are re-added along with the handles.
        if (visible) {
            applyTriggerType(triggerView.layoutParams.type);//重新添加边栏
        } else {
            removeHandleViews();//移除旧的边栏
            // Hiding the handles alone would leave an open trigger panel on screen with no way to
            // call it again from an edge.
            if (triggerView.isShowing()) { //如果还在显示，则取消显示
                triggerView.hide();
            }
            ToastHelper.getInstance().show(R.string.hide_trigger);
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (visible) { //真正的显示或隐藏通知
            // Notification id 1 is shared by cancel and notify, so showing the handles always
            // removes the reminder posted when they were hidden.
            notificationManager.cancel(1);
        } else {
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                builder = new Notification.Builder(this);
            } else {
                String id = "NegativeOneScreen";
                // Creating a channel with an id that already exists is allowed, so repeating this
                // on every hide only keeps the channel present.
                notificationManager.createNotificationChannel(new NotificationChannel(id, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
                builder = new Notification.Builder(this, id);
            }
            // The ongoing notification opens LaunchActivity with action 0 and clears activities
            // above it, giving a way back when no handle is on screen.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, LaunchActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("action", 0), PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentTitle(getString(R.string.app_name)).setContentText(
                    getString(R.string.hide_or_show_trigger)).setSmallIcon(R.drawable.ic_stat_name).setOngoing(
                    true).setContentIntent(contentIntent);
            notificationManager.notify(1, builder.build());
        }
    }

    public void lockScreen() {
        // The lock methods are tried in order: the accessibility global action on Android P and
        // later when this service is enabled, then key event 26 through a root shell, then
        // DevicePolicyManager if DeviceReceiver is an active admin. Otherwise a toast is shown,
        // with a different message on P and later.
        boolean canLock = DensityUtil.isAccessibilityEnabled(MainService.class.getCanonicalName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                && canLock) {
            performGlobalAction(GLOBAL_ACTION_LOCK_SCREEN);
        } else if (DensityUtil.hasRoot()) {
            DensityUtil.execRootCommand("input keyevent 26");
        } else {
            DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
            if (dpm.isAdminActive(new ComponentName(this, DeviceReceiver.class))) {
                dpm.lockNow();
            } else { //不能锁屏
                ToastHelper.getInstance().show(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ?
                        R.string.lock_failed_1 : R.string.lock_failed);
            }
        }
    }

    @Override
    public void showAtPosition(int position) {
        // The trigger view is moved only when the position really changes, but the offset is reset
        // to 0 and the view made visible on every call.
        if (handleConfig.position != position) {
            handleConfig.position = position;
            triggerView.updatePosition(position);
        }
        triggerView.offset = 0;
        triggerView.setVisibility(View.VISIBLE);
    }

    public void refreshTriggerType() {
        // The handles are rebuilt only when the window type has changed, for example after the
        // accessibility connection or the "highest_level" preference changes it. Otherwise
        // existing windows stay untouched.
        int type = DensityUtil.getWindowType();
        if (triggerView.layoutParams.type != type) {
            removeHandleViews();
            applyTriggerType(type);
        }
    }

    //移除边栏
    public final void removeHandleViews() {
        // Each view is removed on its own and errors are swallowed, because a handle that was
        // never attached makes removeViewImmediate throw, and one failure must not leave the other
        // handles on screen.
        if (ballHandle != null) {
            try {
                ballHandle.windowManager.removeViewImmediate(ballHandle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (rightEdgeHandle != null) {
            try {
                rightEdgeHandle.windowManager.removeViewImmediate(rightEdgeHandle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (edgeHandle != null) {
            try {
                edgeHandle.windowManager.removeViewImmediate(edgeHandle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Re-adds every window under the given type. The trigger view is removed first, and the
     * exception when it is not attached is ignored. Handles are shown next, then the trigger
     * layout is updated, then the cover. The eye-protection view is removed before being shown so
     * it is never added twice.
     */
    public final void applyTriggerType(int type) {
        try {
            triggerView.windowManager.removeViewImmediate(triggerView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (edgeHandle != null) {
            edgeHandle.show(type);
        }
        if (rightEdgeHandle != null) {
            rightEdgeHandle.show(type);
        }
        if (ballHandle != null) {
            ballHandle.show(type);
        }
        triggerView.updateLayout(type);
        if (coverView != null) {
            coverView.show(); //遮罩页
        }
        if (eyeProtectionView != null) { //护眼模式
            eyeProtectionView.remove();
            eyeProtectionView.show(type);
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Non-notification events are treated as app switches, and packageName is compared with
        // watcher.lastPackage so repeated events from the same app do nothing.
        AppWatcher watcher = appWatcher;
        int eventType = event.getEventType();
        if (eventType != AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) { //切换应用
            CharSequence packageName = event.getPackageName();
            // System UI, input methods and this app's own package are skipped, so opening the
            // keyboard or the shade does not count as leaving the current app.
            if (packageName != null && !packageName.equals(watcher.lastPackage)
                    && !"com.android.systemui".equals(packageName)
                    && !packageName.toString().contains("inputmethod")
                    && !watcher.service.getPackageName().equals(packageName)) {
                watcher.eventCount++;
                Map<String, ArrayList<SettingState>> appSettings = watcher.appSettings;
                if (appSettings != null) {
                    ArrayList<SettingState> settings = appSettings.get(packageName);
                    if (settings != null) {
                        // The original music volume (state 0) and screen brightness (state 1) are
                        // captured only once, on the first entry into an app with its own
                        // settings. If reading brightness fails, only the volume is recorded and
                        // the error text is toasted.
                        if (watcher.defaultSettings == null) { //记录原来的音量和亮度
                            watcher.defaultSettings = new ArrayList<>();
                            AudioManager audioManager = (AudioManager) watcher.service.getSystemService(AUDIO_SERVICE);
                            watcher.defaultSettings.add(new SettingState(0, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)));
                            try {
                                watcher.defaultSettings.add(new SettingState(1,
                                        Settings.System.getInt(watcher.service.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS)));
                            } catch (Exception e) {
                                ToastHelper.getInstance().showText(e.getMessage(), 1500L);
                            }
                        }
                        watcher.applySettings(settings);
                    } else if (watcher.appSettings.containsKey(watcher.lastPackage)) { //离开设置过的应用，恢复原来的设置
                        watcher.applySettings(watcher.defaultSettings);
                    }
                }
                // With auto-close in landscape on and the screen in landscape, hidden-app handling
                // is skipped and lastPackage is not updated. onConfigurationChanged then handles
                // showing the handles again when the screen turns upright.
                if (!handleConfig.autoCloseInLandscape
                        || getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    Set<String> hiddenApps = watcher.hiddenApps;
                    // Entering a listed app hides the handles and leaving one shows them again.
                    // Moving directly between two listed apps matches the first branch and keeps
                    // them hidden.
                    if (hiddenApps != null && hiddenApps.contains(packageName)) { //进入隐藏边栏的应用
                        watcher.service.setHandlesVisible(false);
                    } else if (hiddenApps != null && hiddenApps.contains(watcher.lastPackage)) { //离开隐藏边栏的应用
                        watcher.service.setHandlesVisible(true);
                    }
                    watcher.lastPackage = packageName;
                }
            }
        } else if (event.getParcelableData() instanceof Notification) { //收到通知
            Notification notification = (Notification) event.getParcelableData();
            // Apps may give styled text, so both are read as any text and made plain.
            String title = Objects.toString(notification.extras.getCharSequence("android.title"), null);
            String content = Objects.toString(notification.extras.getCharSequence("android.text"), null);
            CharSequence tickerText = notification.tickerText;
            String text;
            // Text is built as title plus content, else title plus ticker, else title alone, else
            // content, else ticker. A notification with none of these returns early and is not
            // counted.
            if (!TextUtils.isEmpty(title)) {
                if (!TextUtils.isEmpty(content)) {
                    text = title + "\n" + content;
                } else if (TextUtils.isEmpty(tickerText)) {
                    text = title;
                } else {
                    text = title + "\n" + tickerText;
                }
            } else if (!TextUtils.isEmpty(content)) {
                text = content;
            } else {
                if (TextUtils.isEmpty(tickerText)) {
                    return;
                }
                text = tickerText.toString();
            }
            watcher.notificationCount++;
            if (watcher.copyVerificationCode) { //复制验证码
                // Finds a fixed prefix followed, after the shortest run of any characters, by four
                // or more digits or uppercase letters. The first such run is group 1.
                Matcher matcher = Pattern.compile("\u9a8c\u8bc1\u7801.*?([0-9A-Z]{4,})").matcher(text);
                String code;
                if (matcher.find()) {
                    code = matcher.group(1);
                } else {
                    code = null;
                }
                // Only a non-empty match replaces the clipboard, and the copied code is toasted
                // for 5 seconds.
                if (!TextUtils.isEmpty(code)) {
                    ((ClipboardManager) watcher.service.getSystemService(CLIPBOARD_SERVICE))
                            .setPrimaryClip(ClipData.newPlainText("text", code));
                    ToastHelper.getInstance().showText(String.format(watcher.service.getString(R.string.code_copied), code), 5000L);
                }
            }
            CharSequence packageName = event.getPackageName();
            if (watcher.notificationEnabled) {
                Set<String> apps = watcher.notificationApps;
                // A null app list means notifications from every app are accepted.
                if (apps == null || apps.contains(packageName)) {
                    if (watcher.clickKeywords != null) { //包含关键字时自动打开通知
                        // The first keyword found in the text sends the notification's
                        // contentIntent once and stops the loop. A failing send only toasts its
                        // message.
                        for (String keyword : watcher.clickKeywords) {
                            if (text.contains(keyword)) {
                                try {
                                    notification.contentIntent.send();
                                } catch (Exception e) {
                                    ToastHelper.getInstance().showText(e.getMessage(), 1500L);
                                }
                                break;
                            }
                        }
                    }
                    if ("toast".equals(watcher.notificationStyle)) {
                        // Toast time is 150 ms per character, clamped to 4 to 10 seconds: 20
                        // characters give 3000, raised to 4000, and 100 characters give 15000, cut
                        // to 10000.
                        ToastHelper.getInstance().showText(text, Math.max(4000, Math.min(10000, text.length() * 150)));
                    } else {
                        NotificationInfo info = new NotificationInfo();
                        info.title = title;
                        // The popup prefers ticker text over content, unlike the toast text, and
                        // keeps the title separately.
                        info.text = !TextUtils.isEmpty(tickerText) ? tickerText.toString() : content;
                        info.packageName = packageName != null ? packageName.toString() : null;
                        info.largeIcon = notification.largeIcon;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Icon objects exist only from Android M, so older versions carry just
                            // the bitmap in largeIcon.
                            info.icon = notification.getLargeIcon();
                        }
                        info.contentIntent = notification.contentIntent;
                        // Popup time has a floor of 3 seconds and no ceiling: 30 characters give
                        // 4500 ms.
                        info.duration = Math.max(3000, text.length() * 150);
                        // The queue is created lazily on the first popup and then reused through
                        // its static instance.
                        if (NotificationQueue.instance == null) {
                            NotificationQueue.instance = new NotificationQueue();
                        }
                        NotificationQueue.instance.enqueue(info);
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Orientation matters only with auto-close in landscape enabled. Returning to portrait
        // shows the handles unless the current app is in the hidden list, which matches the rule
        // used on app switches.
        if (handleConfig.autoCloseInLandscape) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
                setHandlesVisible(false);//隐藏边栏
            } else {//竖屏
                Set<String> hiddenApps = appWatcher.hiddenApps;
                if (!(hiddenApps != null && hiddenApps.contains(appWatcher.lastPackage))) {
                    setHandlesVisible(true);//显示边栏
                }
            }
        }
    }

    @Override
    public void onCreate() {
        instance = this;
        // handleConfig must exist before the trigger view is built, since the view is handed this
        // config.
        handleConfig = new HandleConfig();
        SharedPreferences setting = DensityUtil.getPreferences();
        handleConfig.defaultPosition = "left".equals(
                setting.getString("default_show_position", "left")) ? -1 : 1; //显示默认位置
        // The preference stores a percentage that is inverted and scaled to 0-255. With the
        // default 20, the result is (100 - 20) * 255 / 100 = 204.
        handleConfig.maskAlpha = (100 - setting.getInt("mask_alpha", 20)) * 255 / 100; //遮罩的透明度（0-255）
        handleConfig.animationDuration = setting.getInt("speed", 500); //切换动画的时长
        DensityUtil.systemVibrate = setting.getBoolean("system_vibrate", false); //是否使用系统震动
        // The widget host starts listening here and stops in onDestroy.
        appWidgetHost = new EventDispatcher(this, this, 256);
        appWidgetHost.startListening();
        //初始化各部件
        triggerView = new TriggerView(this);
        triggerView.config = handleConfig;
        triggerView.listener = this;
        AnimationBase animation = createAnimation();
        // A freshly built trigger view has no animation yet, so this reset only matters in the
        // matching code of the "animation" preference handler.
        if (triggerView.animation != null) {
            triggerView.resetAnimation();
        }
        triggerView.animation = animation;
        // Handles must be created before applyTriggerType, which shows only the ones that exist.
        createHandles(); //边缘栏、悬浮球
        applyTriggerType(DensityUtil.getWindowType());
        reloadIcons(); //初始化应用列表
        // appWatcher is dereferenced by onAccessibilityEvent and onConfigurationChanged without a
        // null check, so it must exist before those callbacks arrive.
        appWatcher = new AppWatcher(this);
        // The listener is registered last, so preference changes made during setup are not
        // delivered.
        setting.registerOnSharedPreferenceChangeListener(this);
        ToastHelper.getInstance().show(R.string.hint_started);
    }

    @Override
    public void onDestroy() {
        // Teardown undoes onCreate: every window is removed, and removal errors for views that are
        // not attached are ignored.
        try {
            triggerView.windowManager.removeViewImmediate(triggerView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        removeHandleViews(); //清掉边缘
        if (eyeProtectionView != null) {
            eyeProtectionView.remove();
        }
        if (coverView != null) {
            coverView.remove();
        }
        // Unregistering keeps the preference store from calling a destroyed service.
        DensityUtil.getPreferences().unregisterOnSharedPreferenceChangeListener(this);
        appWidgetHost.stopListening();
        instance = null;
        ToastHelper.getInstance().show(R.string.hint_stopped);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        // Most keys return from this switch. "cover_status_bar" breaks instead, so it reaches the
        // layout refresh below, and any key not listed goes on to the ball, edge, eye-protection
        // and app-watcher handlers in that order.
        switch (key) {
            case "info": //更新要显示的应用列表
                // The watcher is replaced rather than updated, so its app lists are read again
                // from the preferences.
                appWatcher = new AppWatcher(this);
                reloadIcons();
                return;
            case "iconpack":
                reloadIcons();
                return;
            case "mask_alpha":
                // Uses the same 0-255 conversion as onCreate.
                handleConfig.maskAlpha = (100 - sp.getInt(key, 20)) * 255 / 100;
                return;
            case "speed":
                handleConfig.animationDuration = sp.getInt(key, 500);
                return;
            case "cover_status_bar":
                handleConfig.coverStatusBar = sp.getBoolean(key, false);
                break;
            case "ls_auto_close":
                handleConfig.autoCloseInLandscape = sp.getBoolean(key, false);
                return;
            case "system_vibrate": //是否使用系统震动
                DensityUtil.systemVibrate = sp.getBoolean(key, false);
                return;
            case "default_show_position": //更新显示默认位置
                handleConfig.defaultPosition = "left".equals(sp.getString(key, "left")) ? -1 : 1;
                return;
            case "animation": { //更新转场动画
                // A null result from createAnimation, for "translation" or any unknown name, is
                // stored as is. The old animation is reset before being replaced.
                AnimationBase animation = createAnimation();
                if (triggerView.animation != null) {
                    triggerView.resetAnimation();
                }
                triggerView.animation = animation;
                return;
            }
            case "highest_level": //在多窗口模式时显示在最上层
                refreshTriggerType();
                return;
            case "trigger_way": //更新触发方式
            case "trigger_position": //更新边栏位置及数量
                // Old windows must be removed before createHandles drops the references to them,
                // or they would stay on screen with no way to remove them.
                removeHandleViews();//移除边栏
                createHandles();//创建边缘栏、悬浮球
                applyTriggerType(triggerView.layoutParams.type);
                return;
        }
        // Only "cover_status_bar" gets here from the switch above.
        if ("cover_status_bar".equals(key)) {
            triggerView.updateLayout(triggerView.layoutParams.type);
            return;
        }
        if (ballHandle != null) { //悬浮球的设置
            boolean handled = true;
            switch (key) {
                case "avoid_inputmethod":
                    // The ball is re-shown only when it is attached, so a hidden ball is not added
                    // back by a settings change.
                    if (ballHandle.isAttachedToWindow()) {
                        ballHandle.show(ballHandle.layoutParams.type);
                    }
                    break;
                case "sb_self_define":
                    // The assignment stores the flag and tests it. Turning it on loads the saved
                    // image path, and turning it off restores the built-in background.
                    if (ballHandle.customBackground = sp.getBoolean(key, false)) {
                        ImageLoader.getInstance().load(ballHandle, ballHandle.backgroundPath, null);
                    } else {
                        ballHandle.setImageResource(R.drawable.bg_sidebar);
                    }
                    break;
                case "sb_bg_path":
                    ballHandle.backgroundPath = sp.getString(key, null);
                    // A new path is loaded only while custom backgrounds are on, and otherwise the
                    // built-in background is set again.
                    if (ballHandle.customBackground) {
                        ImageLoader.getInstance().load(ballHandle, ballHandle.backgroundPath, null);
                    } else {
                        ballHandle.setImageResource(R.drawable.bg_sidebar);
                    }
                    break;
                case "sb_radius":
                    // The radius is stored first and the ball re-shown only when attached, the
                    // same as for "avoid_inputmethod".
                    ballHandle.radius = sp.getInt(key, 45);
                    if (ballHandle.isAttachedToWindow()) {
                        ballHandle.show(ballHandle.layoutParams.type);
                    }
                    break;
                case "sb_alpha":
                    // The percentage is inverted: the default 100 gives idle alpha 0, and 30 gives
                    // 0.7.
                    ballHandle.setAlpha(ballHandle.idleAlpha = 1.0F - sp.getInt(key, 100) / 100.0F);
                    break;
                case "vibrate":
                    ballHandle.vibrate = sp.getBoolean(key, true);
                    break;
                case "sb_breath_mode":
                    // Callbacks are cleared before posting so turning breathing on twice does not
                    // queue two runnables. Turning it off only clears the flag.
                    if (ballHandle.breathMode = sp.getBoolean(key, false)) {
                        ballHandle.removeCallbacks(ballHandle);
                        ballHandle.post(ballHandle);
                    }
                    break;
                case "sb_breath_frequency":
                    ballHandle.breathFrequency = sp.getInt(key, 2);
                    break;
                case "sb_fade_out":
                    ballHandle.fadeOut = sp.getBoolean(key, false);
                    break;
                case "sb_wait_time":
                    ballHandle.waitTime = sp.getInt(key, 10);
                    break;
                case "sb_single_click":
                    ballHandle.singleClickAction = sp.getString(key, "back");
                    break;
                case "sb_double_click":
                    ballHandle.doubleClickAction = sp.getString(key, "none");
                    break;
                case "sb_slide_left":
                    ballHandle.slideLeftAction = sp.getString(key, "recent");
                    break;
                case "sb_slide_right":
                    ballHandle.slideRightAction = sp.getString(key, "open_nos");
                    break;
                case "sb_slide_up":
                    ballHandle.slideUpAction = sp.getString(key, "home");
                    break;
                case "sb_slide_down":
                    ballHandle.slideDownAction = sp.getString(key, "notification");
                    break;
                default:
                    // Keys the ball does not own fall through to the edge handles.
                    handled = false;
                    break;
            }
            if (handled) {
                return;
            }
        }
        // Both edge handles get the key. The result from rightEdgeHandle, when present, decides
        // whether handling stops here.
        boolean handled = edgeHandle != null && edgeHandle.updatePreference(sp, key);
        if (rightEdgeHandle != null) {
            handled = rightEdgeHandle.updatePreference(sp, key);
        }
        if (handled) {
            return;
        }
        // Only reached when neither edge handle claimed the key.
        if (eyeProtectionView != null && "eye_protection_color".equals(key)) {
            eyeProtectionView.setBackgroundColor(sp.getInt(key, 1677721600));
            return;
        }
        // Whatever is left goes to the app watcher.
        appWatcher.updatePreference(sp, key);
    }

    public void hideTriggerIfShown() {
        if (triggerView.isShowing()) {
            triggerView.hide();
        }
    }

    public boolean isKeepScreenOn() { //遮罩页是否保持亮屏
        // False when no cover has been created.
        return coverView != null && coverView.getKeepScreenOn();
    }

    public boolean isEyeProtectionOn() {
        // The overlay counts as on whenever the view object exists, whether or not it is attached.
        return eyeProtectionView != null;
    }

    /**
     * Creates and shows the cover only once. Later calls return the same instance without showing
     * it again.
     */
    public final CoverView getOrCreateCover() {
        if (coverView == null) {
            coverView = new CoverView(this);
            coverView.show();
        }
        return coverView;
    }

    public final void createHandles() {
        // All three references are cleared first so none from the previous mode survives. "none"
        // leaves them all null and no handle is shown.
        edgeHandle = rightEdgeHandle = null;
        ballHandle = null;
        String way = DensityUtil.getPreferences().getString("trigger_way", "slide"); //获取当前呼出方式
        if ("none".equals(way)) {
            return;
        }
        SharedPreferences setting = DensityUtil.getPreferences();
        boolean vibrate = setting.getBoolean("vibrate", true);
        if ("suspension_ball".equals(way)) { //悬浮球模式
            ballHandle = new SideBarView(this, this, vibrate);
        } else { //边栏模式
            boolean visible = DensityUtil.getPreferences().getBoolean("touch_visible", true); //触发区域是否可见
            // The two "second_*" ways make the edge need a second touch before it opens the
            // trigger.
            boolean touchToShow = "second_slide".equals(way) || "second_click".equals(way); //二次触发
            String position = DensityUtil.getPreferences().getString("trigger_position", "left"); //获取当前位置
            if ("top".equals(position)) { //顶部
                edgeHandle = new EdgeHandle(this, this, Gravity.TOP, visible, touchToShow, vibrate);
            } else if ("bottom".equals(position)) { //底部
                edgeHandle = new EdgeHandle(this, this, Gravity.BOTTOM, visible, touchToShow, vibrate);
            } else if ("both".equals(position) || "left".equals(position)) { //左侧、两侧
                edgeHandle = new EdgeHandle(this, this, Gravity.LEFT, visible, touchToShow, vibrate);
            }
            if ("both".equals(position) || "right".equals(position)) { //右侧、两侧
                rightEdgeHandle = new EdgeHandle(this, this, Gravity.RIGHT, visible, touchToShow, vibrate);
            }
        }
    }

    public final AnimationBase createAnimation() { //转场动画
        // Maps the stored name to a new animation object on every call, so each caller gets its
        // own instance.
        switch (DensityUtil.getPreferences().getString("animation", "translation")) {
            case "in_cube":
                return new InCubeAnimation();
            case "out_cube":
                return new OutCubeAnimation();
            case "scale":
                return new ScaleAnimation();
            case "compress":
                return new CompressAnimation();
            case "rotation":
                return new RotationAnimation();
            case "up":
                return new UpAnimation();
            case "down":
                return new DownAnimation();
            case "page":
                return new PageAnimation();
            case "stack":
                return new FadePageTransformer();
            case "stack_scale":
                return new ZoomOutPageTransformer();
            case "turn_table":
                return new RotatePageTransformer();
            default:
                return null;
        }
    }

    @Override
    public void onClick(View v) {
        // Every view that registers this service as its click listener closes an open trigger
        // panel.
        hideTriggerIfShown();
    }

    @Override
    public void onInterrupt() {
        // Window type checks run again when the service is interrupted or connected, since the
        // usable overlay type may depend on the accessibility connection.
        refreshTriggerType();
    }

    @Override
    public void onServiceConnected() {
        refreshTriggerType();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY; //如果Service被终止，系统会尝试重建被销毁的service，onStartCommand回传的Intent将是null
    }

    @Override
    public void startIntentSender(IntentSender intent, Intent fillInIntent,
                                  int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        // Widget clicks go through this method. With the preference on, the sender and all its
        // arguments are passed as extras to AppWidgetResponseActivity, which is started as a new
        // task. The active flag keeps a second relay from starting while that activity is open,
        // and in that case the sender is started directly.
        if (DensityUtil.getPreferences().getBoolean("close_when_click_appwidget", false)
                && !AppWidgetResponseActivity.active) {
            Intent relay = new Intent(this, AppWidgetResponseActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("intent", intent).putExtra("fillInIntent", fillInIntent)
                    .putExtra("flagsMask", flagsMask).putExtra("flagsValues", flagsValues)
                    .putExtra("extraFlags", extraFlags).putExtra("options", options);
            DensityUtil.launchActivity(null, relay, false);
        } else {
            super.startIntentSender(intent, fillInIntent, flagsMask, flagsValues, extraFlags, options);
        }
    }
}

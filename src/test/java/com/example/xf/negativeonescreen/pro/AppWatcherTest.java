/*
 * Robolectric tests that drive MainService through synthetic accessibility events. A window-state
 * change stands for an app coming to the front, and a notification-state change carries a built
 * Notification. They check per-app settings read from the "info" JSON (volume, hidden handles,
 * chosen apps), copying of verification codes, opening on a keyword, toast and popup display, and
 * that popups stop with the service. Each test commits its preferences before calling start.
 */
package com.example.xf.negativeonescreen.pro;

import static com.example.xf.negativeonescreen.pro.MainServiceTest.app;
import static com.example.xf.negativeonescreen.pro.MainServiceTest.idle;
import static com.example.xf.negativeonescreen.pro.MainServiceTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.text.Html;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.example.xf.negativeonescreen.pro.service.MainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppWatcherTest {
    static void enter(MainService service, String packageName) {
        // Only the package name is set, standing for that app coming to the front.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        service.onAccessibilityEvent(event);
    }

    static void notify(MainService service, String packageName, CharSequence title, CharSequence text, PendingIntent intent) {
        // Channel "c" satisfies the channelled Builder constructor; the Notification travels as
        // the event's parcelable data.
        Notification notification = new Notification.Builder(app(), "c").setContentTitle(title)
                .setContentText(text).setContentIntent(intent).build();
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName(packageName);
        event.setParcelableData(notification);
        service.onAccessibilityEvent(event);
    }

    static PendingIntent intent(String action) {
        // Request code 0 for all; different actions still yield distinct PendingIntents, which
        // later tests tell apart by action.
        return PendingIntent.getActivity(app(), 0, new Intent(action), PendingIntent.FLAG_IMMUTABLE);
    }

    @Test
    public void anAppsOwnVolumeHoldsWhileItIsInFront() {
        DensityUtil.getEditor().putString("info", "[{\"package\":\"com.game\",\"volume\":3}]").commit();
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // Music is at 7 before start; the stored 3 applies while com.game is in front, and 7
        // returns when another app is.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        MainService service = start();
        enter(service, "com.game");
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        enter(service, "com.mail");
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void anEntryThatIsNoObjectIsSkipped() throws Exception {
        MainServiceTest.installApp("com.game");
        // The bare 42 comes first, and the game's entry is still read and becomes the first icon
        // item.
        DensityUtil.getEditor().putString("info", "[42, {\"package\":\"com.game\",\"volume\":3}]").commit();
        MainService service = start();
        MainServiceTest.drain();
        assertEquals("com.game", ((Intent) service.iconItems.get(0).data).getComponent().getPackageName());
        enter(service, "com.game");
        assertEquals(3, ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void handlesHideWhileAHiddenAppIsInFront() {
        DensityUtil.getEditor().putString("info", "[{\"package\":\"com.video\",\"hidden\":true}]").commit();
        MainService service = start();
        enter(service, "com.video");
        // No parent means the handle's window was removed, not merely hidden.
        assertNull(service.edgeHandle.getParent());
        enter(service, "com.mail");
        assertNotNull(service.edgeHandle.getParent());
    }

    @Test
    public void aVerificationCodeIsCopied() {
        DensityUtil.getEditor().putBoolean("copy_verification_code", true).commit();
        MainService service = start();
        // The text holds the code AB12CD after a keyword; no intent is needed because only the
        // copy is checked.
        notify(service, "com.sms", "Bank", "\u9a8c\u8bc1\u7801 AB12CD", null);
        idle(0);
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("AB12CD", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Verification code AB12CD copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chosenAppsNotificationsOpenOnAKeywordAndShowAsToast() {
        DensityUtil.getEditor().putString("info", "[{\"package\":\"com.chat\",\"notify\":true}]")
                .putBoolean("notification_enabled", true).putString("click_keywords", "urgent now")
                .putString("notification_style", "toast").commit();
        MainService service = start();
        // com.news is not a chosen app, so its keyword text opens nothing.
        notify(service, "com.news", "News", "urgent", intent("news"));
        idle(0);
        assertNull(shadowOf(app()).getNextStartedActivity());
        // For com.chat, "now" in "come now" is a keyword, so the intent opens and the toast shows
        // title and text on two lines.
        notify(service, "com.chat", "Ann", "come now", intent("chat"));
        idle(0);
        assertEquals("chat", shadowOf(app()).getNextStartedActivity().getAction());
        assertEquals("Ann\ncome now", ShadowToast.getTextOfLatestToast());
        // Both notifications with text were counted.
        assertEquals(2, service.appWatcher.notificationCount);
        // A notification with no title or text leaves the count unchanged.
        notify(service, "com.chat", null, null, intent("chat"));
        assertEquals(2, service.appWatcher.notificationCount);
        // Styled text shows as plain text, with its bold and italic spans dropped.
        notify(service, "com.chat", Html.fromHtml("<b>Bob</b>", 0), Html.fromHtml("<i>late</i>", 0), null);
        idle(0);
        assertEquals("Bob\nlate", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void popupsShowOneAfterAnother() {
        DensityUtil.getEditor().putBoolean("notification_enabled", true).commit();
        MainService service = start();
        notify(service, "com.chat", "Ann", "one", intent("one"));
        notify(service, "com.chat", "Bob", "two", intent("two"));
        NotificationQueue queue = NotificationQueue.instance;
        // The first popup shows at once, and the second waits in the queue.
        assertEquals("Ann", queue.current.title);
        assertNotNull(queue.popup.getParent());
        // 3000 ms is enough for the first popup to time out and the second to appear.
        idle(3000);
        assertEquals("Bob", queue.current.title);
        // A tap sends the second popup's intent; with nothing left, current ends null.
        queue.popup.performClick();
        assertEquals("two", shadowOf(app()).getNextStartedActivity().getAction());
        assertNull(queue.current);
        assertTrue(queue.queue.isEmpty());
    }

    @Test
    public void queuedPopupsStopWithTheService() {
        DensityUtil.getEditor().putBoolean("notification_enabled", true).commit();
        MainService service = start();
        notify(service, "com.chat", "Ann", "one", intent("one"));
        notify(service, "com.chat", "Bob", "two", intent("two"));
        View popup = NotificationQueue.instance.popup;
        // The service goes away while Bob still waits; after Ann's timeout her popup is removed
        // and no new one is shown.
        service.onDestroy();
        idle(10000);
        assertNull(popup.getParent());
        assertNull(NotificationQueue.instance.popup);
    }
}

/*
 * Tests the app's push notifications and its status notifications under Robolectric. Push messages
 * become notifications, push tokens reach the native call log, status notifications are scheduled
 * as unique WorkManager work named by tag, that work can be cancelled, and broadcasts can start
 * it. setUp clears any test WorkManager, so tests that use the app's own scheduler wait in real
 * time through await. statusWithTestDriver instead installs WorkManager's test driver, and fire
 * then meets the initial delay at once. Posted notifications are read back from the shadow
 * NotificationManager: status ones by tag with id 0, push ones by id 1.
 */
package jp.ne.obbelor.libs.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import jp.ne.obbelor.AppHarness;
import jp.ne.obbelor.bungomayoi.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

public class NotificationsTest extends AppHarness {
    /**
     * Application context, used for WorkManager, permissions, string resources and broadcasts.
     */
    private Context app;
    /**
     * Shadow of the system NotificationManager, through which every posted notification is read
     * back.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // No test WorkManager left from an earlier test: the app's own starts when first asked.
        WorkManagerImpl.setDelegate(null);
        // Notifications may be posted only while this permission is granted;
        // statusNotificationRules later denies it to check that fired work then shows nothing.
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
    }

    /**
     * Puts only the keys that are given into the data bundle, so a null argument leaves its key
     * absent instead of storing a null.
     */
    private static RemoteMessage message(String title, String body) {
        Bundle data = new Bundle();
        if (title != null) data.putString("title", title);
        if (body != null) data.putString("body", body);
        return new RemoteMessage(data);
    }

    /**
     * Blocks on the future and takes the last WorkInfo for the unique work named by the tag,
     * treating it as the latest enqueue after a replacement. It throws if nothing was ever
     * scheduled under that tag.
     */
    private WorkInfo work(String tag) throws Exception {
        List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork(tag).get();
        return infos.get(infos.size() - 1);
    }

    /** Swaps in WorkManager's test driver, for tests that fire delayed work at once. */
    private AmbStatusNotification statusWithTestDriver() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        return new AmbStatusNotification();
    }

    /**
     * Marks the initial delay of the tag's latest work as met so it runs now; this only works
     * after statusWithTestDriver has installed the test driver.
     */
    private void fire(String tag) throws Exception {
        WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(work(tag).getId());
    }

    /**
     * Status notifications are posted under their tag with id 0, so a null result means nothing is
     * shown for that tag.
     */
    private Notification shown(String tag) {
        return notifications.getNotification(tag, 0);
    }

    @Test
    public void pushMessageBecomesNotification() {
        AmbGcmListenerService service = Robolectric.buildService(AmbGcmListenerService.class).create().get();
        service.onMessageReceived(message("News", "A new chapter"));
        // Push notifications are posted with id 1, so each new message replaces the one before.
        Notification n = notifications.getNotification(1);
        assertEquals("News", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A new chapter", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getString(R.string.default_notification_channel_id), n.getChannelId());
        assertEquals(R.drawable.ic_notify, n.getSmallIcon().getResId());

        // An empty title falls back to the app name.
        service.onMessageReceived(message("", "Untitled"));
        assertEquals(app.getString(R.string.app_name), notifications.getNotification(1).extras.getString(Notification.EXTRA_TITLE));

        // A message with no body posts nothing: the count stays 1 and the earlier "Untitled" text
        // is still shown.
        service.onMessageReceived(message("Only a title", null));
        assertEquals(1, notifications.size());
        assertEquals("Untitled", notifications.getNotification(1).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void pushTokenReachesNative() {
        // No Google Play services package is installed yet, so registration reports a failure to
        // native instead of a token.
        AmbRemoteNotification.registerPushId();
        idle();
        assertEquals("onFailureNative(PlayServices unavailable.)", calls().get(0));

        // Installing the com.google.android.gms package is enough for registration to produce a
        // token.
        installPackage("com.google.android.gms");
        AmbRemoteNotification.registerPushId();
        idle();
        String token = calls().get(1);
        assertTrue(token, token.matches("onRegistrationNative\\(.+\\)"));

        // A token refresh through the instance ID service sends the same token to native again,
        // after the looper runs.
        Robolectric.buildService(AmbInstanceIdListenerService.class).create().get().onTokenRefresh();
        idle();
        assertEquals(token, calls().get(2));

        // onNewToken forwards the token it is given straight away, without needing idle().
        Robolectric.buildService(AmbGcmListenerService.class).create().get().onNewToken("refreshed");
        assertEquals("onRegistrationNative(refreshed)", calls().get(3));
    }

    @Test
    public void scheduledStatusNotificationFires() throws Exception {
        AmbStatusNotification status = new AmbStatusNotification();
        long start = System.currentTimeMillis();
        // Scheduled with a 5-second delay and not fired yet, so nothing is shown right after
        // scheduling.
        status.schedule("ap_full", 5, "AP is full", true);
        assertNull(shown("ap_full"));

        await(() -> shown("ap_full") != null);
        // Because await keeps the looper's clock in step with the wall clock, the notification
        // appears only after the real 5000 ms have passed.
        assertTrue(System.currentTimeMillis() - start >= 5000);
        Notification n = shown("ap_full");
        assertEquals("AP is full", n.extras.getString(Notification.EXTRA_TEXT));
        // The title comes from the app name, since schedule takes only a tag, delay, message and
        // flag.
        assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.ic_notify, n.getSmallIcon().getResId());
    }

    @Test
    public void statusNotificationRules() throws Exception {
        AmbStatusNotification status = statusWithTestDriver();
        // Work scheduled with an empty message runs but posts nothing.
        status.schedule("empty", 60, "", false);
        fire("empty");
        assertNull(shown("empty"));

        // Scheduling the same tag again replaces the pending work: only one entry stays ENQUEUED,
        // and the latest entry has a new id.
        status.schedule("again", 60, "first", false);
        WorkInfo first = work("again");
        status.schedule("again", 120, "second", false);
        List<WorkInfo> pending = WorkManager.getInstance(app).getWorkInfosForUniqueWork("again").get();
        assertEquals(1, pending.stream().filter(w -> w.getState() == WorkInfo.State.ENQUEUED).count());
        assertNotEquals(first.getId(), work("again").getId());

        // With the permission denied, the fired work shows nothing.
        shadowOf((android.app.Application) app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        fire("again");
        assertNull(shown("again"));

        // After end, a new instance can still schedule and cancel, and its work is enqueued as
        // before.
        status.end();
        AmbStatusNotification restarted = new AmbStatusNotification();
        restarted.schedule("after_restart", 60, "", false);
        restarted.cancel("empty");
        assertEquals(WorkInfo.State.ENQUEUED, work("after_restart").getState());
    }

    @Test
    public void cancelByTagAndAll() throws Exception {
        AmbStatusNotification status = statusWithTestDriver();
        status.schedule("shown", 60, "shown", false);
        status.schedule("pending", 60, "pending", false);
        status.schedule("other", 60, "other", false);
        fire("shown");
        // Cancelling a tag that was never scheduled leaves the shown notification alone.
        status.cancel("unknown");
        assertEquals(1, notifications.size());

        // Cancelling a shown tag removes its notification, and cancelling a pending tag cancels
        // its work but leaves other tags enqueued.
        status.cancel("shown");
        assertEquals(0, notifications.size());
        status.cancel("pending");
        assertEquals(WorkInfo.State.CANCELLED, work("pending").getState());
        assertEquals(WorkInfo.State.ENQUEUED, work("other").getState());

        // cancelAll cancels whatever work is left; after end the same instance rejects further
        // calls with IllegalStateException.
        status.cancelAll();
        assertEquals(WorkInfo.State.CANCELLED, work("other").getState());
        status.end();
        assertThrows(IllegalStateException.class, () -> status.cancel("other"));
    }

    /**
     * Builds an explicit broadcast to the given receiver class, carrying the extras the receivers
     * read, with the message text "Broadcast <tag>".
     */
    private Intent statusBroadcast(Class<?> receiver, String tag, boolean isStatus) {
        return new Intent(app, receiver).putExtra("is_status", isStatus).putExtra("is_sound", true)
                .putExtra("tag", tag).putExtra("message", "Broadcast " + tag);
    }

    @Test
    public void broadcastBecomesStatusNotification() throws Exception {
        // The job-dispatcher receiver does not post directly: it starts a service, so the test
        // takes the started intent and runs that service by hand.
        app.sendBroadcast(statusBroadcast(AmbStatusReceiverForJobDispatcher.class, "job", true));
        idle();
        Intent job = shadowOf((android.app.Application) app).getNextStartedService();
        Robolectric.buildService(AmbNotificationServiceForJobDispatcher.class, job).create().startCommand(0, 1);
        await(() -> shown("job") != null);
        assertEquals("Broadcast job", shown("job").extras.getString(Notification.EXTRA_TEXT));

        // The direct receiver posts once the looper idles; a broadcast with is_status false shows
        // nothing.
        app.sendBroadcast(statusBroadcast(AmbStatusReceiver.class, "direct", true));
        app.sendBroadcast(statusBroadcast(AmbStatusReceiver.class, "silent", false));
        idle();
        assertEquals("Broadcast direct", shown("direct").extras.getString(Notification.EXTRA_TEXT));
        assertNull(shown("silent"));
    }
}

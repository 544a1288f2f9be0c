/*
 * Turns Firebase Cloud Messaging traffic into on-device effects: a data message carrying both
 * "title" and "body" becomes a system notification, and a refreshed registration token is handed
 * to AmbRemoteNotification, which passes it to native code. Tapping the notification fires a VIEW
 * intent for the URI built from the url_scheme string and the package name, restricted to this
 * package. Every notification posted here uses the same fixed id, so a newer message replaces the
 * one still on screen.
 */
package jp.ne.obbelor.libs.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import jp.ne.obbelor.bungomayoi.R;

public class AmbGcmListenerService extends FirebaseMessagingService {
  private static final int REQUEST_CODE = 0;
  /**
   * Fixed id with no tag, so each notify call here overwrites the previous notification instead of
   * adding another.
   */
  private static final int ID_OF_NOTIFICATION = 1;

  private void sendNotification(String title, String alert) {
    String packageName = getApplicationInfo().packageName;
    Resources resources = getResources();

    String urlScheme = getString(R.string.url_scheme);

    String uri = urlScheme + "://" + packageName;
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    intent.setPackage(packageName);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // FLAG_ONE_SHOT lets the pending intent fire only once; FLAG_IMMUTABLE stops the system or
    // other apps from changing the wrapped intent.
    PendingIntent pendingIntent = PendingIntent.getActivity(this, REQUEST_CODE, intent,
        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

    Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_launcher);
    // A null title never gets here because onMessageReceived returns first; only an empty one
    // falls back to the app name.
    if (title.isEmpty()) {
      title = getString(R.string.app_name);
    }

    NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
        getString(R.string.default_notification_channel_id))
      .setAutoCancel(true)
      .setContentTitle(title)
      .setContentText(alert)
      .setSmallIcon(R.drawable.ic_notify)
      .setLargeIcon(bitmap)
      .setTicker(alert)
      .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
      .setContentIntent(pendingIntent);

    // The channel id is the same one already given to the builder's constructor.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      builder.setChannelId(getString(R.string.default_notification_channel_id));
    }

    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    // If the service lookup returns null, the message is dropped without a notification.
    if (null != notificationManager) {
      Log.d("FCMListener", "sendNotification:" + getString(R.string.app_name));
      notificationManager.notify(ID_OF_NOTIFICATION, builder.build());
    }
  }

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    Map<String, String> data = remoteMessage.getData();

    // Only the data map is read; a message without data entries shows nothing from this method.
    if (!data.isEmpty()) {
      String title = data.get("title");
      String alert = data.get("body");
      // Both keys must be present, or the message is ignored; an empty title is still accepted and
      // replaced later.
      if (null == title
       || null == alert) return;
      sendNotification(title, alert);
    }
  }

  @Override
  public void onNewToken(String token) {
    super.onNewToken(token);
    // This is the only path by which a refreshed token reaches native code without a call to
    // registerPushId.
    AmbRemoteNotification.getInstance().updateToken(token);
  }
}

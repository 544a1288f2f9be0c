/*
 * Builds and posts a local notification whose text is a message, whose title is the application
 * label, and which opens the app through the url_scheme URI. Callers either fill a Parameter and
 * call notify(Context, Parameter), or pass a Bundle, which is copied into a Parameter and sent
 * down the same path. A notification is identified by its tag and the id 0, so posting the same
 * tag again replaces it, and AmbStatusNotification cancels it with that same pair.
 */
package jp.ne.obbelor.libs.notifications;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import jp.ne.obbelor.bungomayoi.R;

public class AmbNotificationService {
  /**
   * Plain holder for one request. notify shows nothing unless _isStatus is true. _tag together
   * with the id 0 names the posted notification.
   */
  public static class Parameter {
    public String _tag = "";
    public String _message = "";
    public boolean _isStatus = false;
    public boolean _isSound = false;
  }

  /**
   * Returns null for a null or empty message, which notify treats as "nothing to show".
   */
  private NotificationCompat.Builder createBuilder(String message, Context context)
  {
    if(TextUtils.isEmpty(message))
    {
      return null;
    }

    Log.d("AmbNotificationService", "createBuilder");
    String packageName = context.getApplicationInfo().packageName;
    Resources resources = context.getResources();

    Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_launcher);

    String urlScheme = context.getString(R.string.url_scheme);

    String uri = urlScheme + "://" + packageName;
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    intent.setPackage(packageName);
    // Every call wraps an identical intent with request code 0, so all notifications from here
    // share one matching pending intent.
    PendingIntent pendingIntent = PendingIntent.getActivity(
        context.getApplicationContext(),
        0,
        intent,
        PendingIntent.FLAG_IMMUTABLE);

    String channelId = context.getString(R.string.default_notification_channel_id);

    NotificationCompat.Builder builder = new NotificationCompat.Builder(
        context.getApplicationContext(), channelId)
        .setAutoCancel(true)
        .setContentIntent(pendingIntent)
        .setContentText(message)
        .setContentTitle(context.getString(context.getApplicationInfo().labelRes))
        .setSmallIcon(R.drawable.ic_notify)
        .setLargeIcon(bitmap)
        .setTicker(message)
        ;

    return builder;
  }

  /**
   * Each guard returns silently, in this order: a null parameter, _isStatus false, the
   * notification permission not granted, then an empty message.
   */
  public void notify(Context context, Parameter parameter)
  {
    Log.d("AmbNotificationService", "notify");
    if(null == parameter)
    {
      return;
    }

    if(false == parameter._isStatus)
    {
      return;
    }

    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
    {
      return;
    }

    NotificationCompat.Builder builder = this.createBuilder(parameter._message, context);
    if(null == builder)
    {
      return;
    }

    if(true == parameter._isSound)
    {
      // Only the default sound is added, with no vibration or lights; without _isSound the
      // notification gets no defaults at all.
      builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
    }

    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
    Notification notification = builder.build();
    // The id 0 pairs with _tag; a second notify with the same tag replaces the first.
    notificationManager.notify(parameter._tag, 0, notification);
  }

  /**
   * Reads the keys "is_status", "is_sound", "tag" and "message"; a missing boolean reads as false,
   * so a bundle without "is_status" shows nothing.
   */
  public void notify(Bundle bundle, Context context)
  {
    Log.d("AmbNotificationService", "notify with Bundle");
    if(null == bundle)
    {
      return;
    }

    if(false == bundle.getBoolean("is_status"))
    {
      return;
    }

    Parameter parameter = new Parameter();
    parameter._isStatus = bundle.getBoolean("is_status");
    parameter._isSound = bundle.getBoolean("is_sound");
    parameter._tag = bundle.getString("tag");
    parameter._message = bundle.getString("message");
    this.notify(context, parameter);
  }
}

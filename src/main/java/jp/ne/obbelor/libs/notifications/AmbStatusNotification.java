/*
 * Schedules delayed local notifications as WorkManager jobs and records each tag with an
 * increasing request code in a small SQLite table. An in-memory map from request code to work id
 * lets cancel and cancelAll stop pending jobs as well as remove notifications already shown. The
 * constructor opens the database, sets the next code and cancels every job carrying the shared
 * tag, so jobs from an earlier instance never fire. Rows left from that instance remain, and
 * cancelling them only removes a shown notification and the row. end closes the database, so it
 * must be the last call.
 */
package jp.ne.obbelor.libs.notifications;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxHelper;

public class AmbStatusNotification extends SQLiteOpenHelper
{

  private static final String DB_NAME = "jpneambition_sn.sqlite";
  /**
   * Every job gets this tag, which is what the constructor's bulk cancel matches.
   */
  private static final String WORK_REQUEST_TAG = "AmbNotificationServiceForWorkManager";
  /**
   * Raising this runs onUpgrade, which drops all stored rows.
   */
  private static final int    DB_VERSION = 1;

  /**
   * This counter starts after the highest code stored by an earlier instance, so a stale row never
   * names new work. It keys _workRequestIdMap as a decimal string.
   */
  private int                      _requestCode = 1;
  private SQLiteDatabase           _db          = null;
  /**
   * Memory only, so it starts empty on each construction; rows from earlier runs have no entry
   * here.
   */
  private HashMap<String, UUID>    _workRequestIdMap;


  public AmbStatusNotification()
  {
    super(Cocos2dxHelper.getActivity().getApplicationContext(), DB_NAME, null, DB_VERSION);
    // On the first run this call creates the table through onCreate.
    this._db = this.getWritableDatabase();
    this._workRequestIdMap = new HashMap<>();
    Cursor cursor = _db.rawQuery("SELECT MAX(request_code) FROM status_notification;", null);
    // MAX on an empty table still returns one row holding NULL, which getInt reads as 0, so the
    // counter stays 1; a stored maximum of 5 gives 6.
    if(true == cursor.moveToFirst()) _requestCode = cursor.getInt(0) + 1;
    cursor.close();
    WorkManager.getInstance(Cocos2dxHelper.getActivity().getApplicationContext()).cancelAllWorkByTag(WORK_REQUEST_TAG);
  }

  @Override
  public void onCreate(SQLiteDatabase db)
  {
    // tag is the primary key, so the table holds at most one row per tag.
    String query = "CREATE TABLE status_notification (tag TEXT NOT NULL DEFAULT '' PRIMARY KEY, request_code INTEGER NOT NULL DEFAULT 0);";
    db.execSQL(query);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    // An upgrade discards every stored tag rather than migrating it.
    String query = "DROP TABLE status_notification;";
    db.execSQL(query);
    this.onCreate(db);
  }

  // # WorkManager section
  private void cancelSettings(Activity activity, NotificationManagerCompat notificationManager, String tag, int requestCode)
  {
    // Removes a shown notification using the tag and id 0 pair that AmbNotificationService posts
    // with.
    notificationManager.cancel(tag, 0);

    String requestCodeStr = String.valueOf(requestCode);
    // There is no entry when the job came from an earlier instance or was already cancelled; then
    // only the shown notification is removed.
    if(false == _workRequestIdMap.containsKey(requestCodeStr))
    {
      return;
    }

    UUID id = _workRequestIdMap.get(requestCodeStr);

    WorkManager.getInstance(activity.getApplicationContext()).cancelWorkById(id);
    // Dropping the entry makes a repeat cancel reach only the notification.
    _workRequestIdMap.remove(requestCodeStr);
    Log.d("AmbStatusNotification", "cancel:" + tag);
    Log.d("AmbStatusNotification", "_workRequestIdMap:" + _workRequestIdMap.toString());
  }

  public void cancel(String tag)
  {
    Cursor cursor = _db.rawQuery("SELECT request_code FROM status_notification WHERE tag=?;", new String[]{tag});

    boolean moveToFirstResult = cursor.moveToFirst();
    // An unknown tag has no row, so there is nothing to cancel.
    if(false == moveToFirstResult)
    {
      cursor.close();
      return;
    }

    int requestCode = cursor.getInt(0);
    Activity activity = Cocos2dxHelper.getActivity();
    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(activity.getApplicationContext());
    this.cancelSettings(activity, notificationManager, tag, requestCode);

    cursor.close();

    _db.execSQL("DELETE FROM status_notification WHERE tag=?;", new Object[]{tag});
  }

  public void cancelAll()
  {
    Cursor cursor = _db.rawQuery("SELECT tag,request_code FROM status_notification;", null);

    boolean moveToFirstResult = cursor.moveToFirst();
    if(false == moveToFirstResult)
    {
      cursor.close();
      return;
    }

    Activity activity = Cocos2dxHelper.getActivity();
    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(activity.getApplicationContext());

    // do-while is used because moveToFirst has already placed the cursor on a row.
    do
    {
      String tag = cursor.getString(0);
      int requestCode = cursor.getInt(1);

      this.cancelSettings(activity, notificationManager, tag, requestCode);
    } while(true == cursor.moveToNext());

    cursor.close();

    // All rows are deleted in one statement after every tag has been cancelled.
    _db.execSQL("DELETE FROM status_notification;");
  }

  public void end()
  {
    _db.close();
  }

  public void schedule(String tag, double fireSecond, String message, boolean isSound)
  {
    Activity activity = Cocos2dxHelper.getActivity();

    // The keys match what AmbNotificationServiceForWorkManager reads: "notification_tag" here, not
    // the "tag" key of the Bundle path.
    Data data = new Data.Builder()
                          .putString("message", message)
                          .putString("notification_tag", tag)
                          .putBoolean("is_status",  true)
                          .putBoolean("is_sound", isSound).build();

    Log.d("AmbStatusNotification", "notification: fireSecond -> " + fireSecond + " data -> " + data.getKeyValueMap().toString());

    OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(AmbNotificationServiceForWorkManager.class)
                                                       .setInitialDelay(Math.round(fireSecond), TimeUnit.SECONDS)
                                                       .setInputData(data)
                                                       .addTag(WORK_REQUEST_TAG)
                                                       .build();

    // The unique work name is the tag, so REPLACE cancels any pending job with the same tag before
    // enqueuing this one.
    WorkManager.getInstance(activity.getApplicationContext()).enqueueUniqueWork(tag, ExistingWorkPolicy.REPLACE, request);
    // REPLACE INTO removes any existing row with this tag, then inserts the tag with the current
    // code.
    _db.execSQL("REPLACE INTO status_notification VALUES(?, ?);", new Object[]{tag, _requestCode});
    _workRequestIdMap.put(String.valueOf(_requestCode), request.getId());
    // Incremented only after both the row and the map use the current value.
    ++_requestCode;
  }
}

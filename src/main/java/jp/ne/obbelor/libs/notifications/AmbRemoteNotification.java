/*
 * Gets the Firebase Cloud Messaging registration token and reports it, or a failure message, to
 * native code through the two native callbacks. registerPushId first checks Google Play services
 * on the Cocos2d-x activity and only then starts the asynchronous token request.
 * AmbGcmListenerService also feeds refreshed tokens in through updateToken, so native code can
 * receive a token from either path.
 */
package jp.ne.obbelor.libs.notifications;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import org.cocos2dx.lib.Cocos2dxHelper;

public class AmbRemoteNotification {
  private static native void onFailureNative(String message);
  private static native void onRegistrationNative(String token);
  /**
   * Created lazily by getInstance without synchronization, and kept for the life of the process.
   */
  private static AmbRemoteNotification _instance;

  public static AmbRemoteNotification getInstance() {
    if (null == _instance) {
      _instance = new AmbRemoteNotification();
    }
    return _instance;
  }

  // NOTE: get fcm token and return via callback function
  public static void registerPushId() {
    Activity activity = Cocos2dxHelper.getActivity();

    GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
    int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(activity);
    // Any result other than SUCCESS is reported as a failure; the user is not prompted to fix Play
    // services.
    if (resultCode != ConnectionResult.SUCCESS) {
      // PlayServicesなし
      onFailureNative("PlayServices unavailable.");
    }
    else {
      getInstance().requireToken();
    }
  }

  public void requireToken() {
    FirebaseMessaging.getInstance()
    .getToken()
    .addOnCompleteListener(new OnCompleteListener<String>() {
      @Override
      public void onComplete(@NonNull Task<String> task) {
        // The callback runs once the task finishes, and it sends exactly one native callback: a
        // failure or a registration.
        if (!task.isSuccessful()) {
          onFailureNative("failed getToken()");
          return;
        }

        String token = task.getResult();
        // A null or empty token counts as a failure, not a registration.
        if (TextUtils.isEmpty(token)) {
          onFailureNative("token is empty.");
          return;
        }

        updateToken(token);
      }
    });
  }

  public void updateToken(String token) {
    // Both the token request and the listener service end here.
    onRegistrationNative(token);
  }
}

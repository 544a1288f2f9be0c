package jp.ne.obbelor.libs.notifications;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class AmbInstanceIdListenerService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        // トークン更新時に AmbRemoteNotification サービスを起動
        Intent intent = new Intent(this, AmbRemoteNotification.class);
        // The intent carries no extras, so the new token is not passed along.
        startService(intent);
    }
}

/*
 * Receives Firebase token-refresh callbacks, keeps the base class handling, then has the shared
 * remote-notification instance request the new token.
 */
package jp.ne.obbelor.libs.notifications;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class AmbInstanceIdListenerService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        // トークン更新時に新しいトークンを取得し、ネイティブへ渡す
        AmbRemoteNotification.getInstance().requireToken();
    }
}

/*
 * Stand-in for the native (C++) game: Robolectric shadows of the plug-ins' native methods. Each
 * call is recorded as "name(arg, ...)" where a test or run can read it; the offerwall key comes
 * from the setting privonor.api.key.
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.ne.obbelor.libs.notifications.AmbRemoteNotification;
import jp.ne.obbelor.libs.purchasing.implement.AmbStoreController;
import jp.ne.obbelor.plugins.AdMobService;
import jp.ne.obbelor.plugins.FacebookAPI;
import jp.ne.obbelor.plugins.PrivonorService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public final class NativeGame {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    private NativeGame() {}

    static void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            call.append(i == 0 ? "" : ", ").append(args[i]);
        }
        calls.add(call.append(')').toString());
        System.out.println("native game <- " + call);
    }

    @Implements(AmbRemoteNotification.class)
    public static class ShadowAmbRemoteNotification {
        @Implementation
        protected static void onFailureNative(String message) {
            record("onFailureNative", message);
        }

        @Implementation
        protected static void onRegistrationNative(String token) {
            record("onRegistrationNative", token);
        }
    }

    @Implements(AdMobService.class)
    public static class ShadowAdMobService {
        @Implementation
        protected void admobServiceRequestedConsent() {
            record("admobServiceRequestedConsent");
        }

        @Implementation
        protected void admobServiceDismissedFullScreenContent() {
            record("admobServiceDismissedFullScreenContent");
        }

        @Implementation
        protected void admobServiceShowedFullScreenContent() {
            record("admobServiceShowedFullScreenContent");
        }

        @Implementation
        protected void admobServiceFailedToShowFullScreenContent(int code, String message) {
            record("admobServiceFailedToShowFullScreenContent", code, message);
        }

        @Implementation
        protected void admobServiceEarnedReward(String text) {
            record("admobServiceEarnedReward", text);
        }

        @Implementation
        protected void admobServiceLoadComplete() {
            record("admobServiceLoadComplete");
        }

        @Implementation
        protected void admobServiceLoadError(int code, String message) {
            record("admobServiceLoadError", code, message);
        }
    }

    @Implements(FacebookAPI.class)
    public static class ShadowFacebookAPI {
        @Implementation
        protected void facebookLoginFinished(boolean isLoginSuccess) {
            record("facebookLoginFinished", isLoginSuccess);
        }
    }

    @Implements(PrivonorService.class)
    public static class ShadowPrivonorService {
        @Implementation
        protected String privonorServiceHash() {
            record("privonorServiceHash");
            return System.getProperty("privonor.api.key", "");
        }

        @Implementation
        protected void privonorServiceCatalogOpened() {
            record("privonorServiceCatalogOpened");
        }

        @Implementation
        protected void privonorServiceCatalogClosed() {
            record("privonorServiceCatalogClosed");
        }
    }

    @Implements(AmbStoreController.class)
    public static class ShadowAmbStoreController {
        @Implementation
        protected void googlePlayControllerPurchaseUpdate(String purchaseId, String purchaseToken, String json, String signature) {
            record("googlePlayControllerPurchaseUpdate", purchaseId, purchaseToken, json, signature);
        }

        @Implementation
        protected void googlePlayControllerInitializeFinished(String json) {
            record("googlePlayControllerInitializeFinished", json);
        }

        @Implementation
        protected void googlePlayControllerPurchaseFinished(String json, String signature) {
            record("googlePlayControllerPurchaseFinished", json, signature);
        }
    }
}

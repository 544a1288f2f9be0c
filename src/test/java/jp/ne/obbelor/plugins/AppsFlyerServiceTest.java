/*
 * Tests AppsFlyerService by reading what the AppsFlyerLib tag logs: the start made at app launch,
 * tracked events and their parameters, the uninstall token, and a one-shot deep-link flag.
 */
package jp.ne.obbelor.plugins;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import jp.ne.obbelor.AppHarness;
import jp.ne.obbelor.bungomayoi.AppActivity;
import jp.ne.obbelor.bungomayoi.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class AppsFlyerServiceTest extends AppHarness {
    /**
     * Uses contains rather than startsWith, because parameters appear inside longer log lines;
     * FacebookAPITest reuses this method.
     */
    static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void attributionGetsStartEventsAndToken() {
        // The start is logged while the harness launches the app, before the test calls anything.
        assertTrue(logged("AppsFlyerLib", "start jp.ne.obbelor.bungomayoi devKey=YOUR_APPSFLYER_DEV_KEY"));
        AppsFlyerService.trackEvent("tutorial_done");
        AppsFlyerService.trackLogin();
        AppsFlyerService.trackPurchase("gems", 120.0, "JPY");
        AppsFlyerService.instanceIdListenerServiceOnTokenRefresh("push-token");
        assertTrue(logged("AppsFlyerLib", "logEvent tutorial_done null"));
        assertTrue(logged("AppsFlyerLib", "logEvent af_login null"));
        assertTrue(logged("AppsFlyerLib", "logEvent af_purchase "));
        assertTrue(logged("AppsFlyerLib", "af_content_id=gems"));
        assertTrue(logged("AppsFlyerLib", "af_revenue=120.0"));
        assertTrue(logged("AppsFlyerLib", "af_currency=JPY"));
        assertTrue(logged("AppsFlyerLib", "updateServerUninstallToken push-token"));
    }

    private void open(String path) {
        // Builds a link with the app's own URL scheme and launches AppActivity with it, as an
        // incoming deep link would.
        Uri uri = Uri.parse(activity.getString(R.string.url_scheme) + "://" + path);
        Robolectric.buildActivity(AppActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup();
    }

    @Test
    public void deepLinkFlagIsSetOnceForTitleLinks() {
        // popIsOpenByDeep returns the flag and clears it: a title link sets it once, and a shop
        // link does not set it.
        assertFalse(AppsFlyerService.popIsOpenByDeep());
        open("title/top");
        assertTrue(AppsFlyerService.popIsOpenByDeep());
        assertFalse(AppsFlyerService.popIsOpenByDeep());
        open("shop");
        assertFalse(AppsFlyerService.popIsOpenByDeep());
    }
}

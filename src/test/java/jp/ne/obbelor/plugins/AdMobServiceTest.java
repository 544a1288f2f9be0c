/*
 * Tests AdMobService's rewarded ads and its consent step: init, loading, showing, rewarding and
 * reloading, the consent and privacy-options forms, and the ad inspector. Before each test the
 * singleton is dropped and rebuilt with the harness activity, so no state carries across tests.
 * Native callbacks are read from calls() and SDK activity from log lines; sdkInitialisations
 * counts "Adapter name" lines as a measure of how often the SDK started.
 */
package jp.ne.obbelor.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

import jp.ne.obbelor.AppHarness;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

public class AdMobServiceTest extends AppHarness {
    /**
     * Ad unit ID used for every load except the one meant to fail.
     */
    private static final String UNIT = "ca-app-pub-3940256099942544/5224354917";
    /**
     * The native call reporting that the consent step ended; each init in these tests is followed
     * by one.
     */
    private static final String CONSENT = "admobServiceRequestedConsent()";

    @Before
    public void freshService() {
        // Clearing the static instance makes getInstance build a new service, which setup then
        // binds to this test's activity.
        AdMobService._instance = null;
        AdMobService.getInstance().setup(activity);
    }

    private static boolean logged(String tag, String start) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.startsWith(start));
    }

    private static long sdkInitialisations() {
        return ShadowLog.getLogsForTag("AdMobService").stream().filter(l -> l.msg.startsWith("Adapter name")).count();
    }

    @Test
    public void rewardedAdLoadsShowsRewardsAndReloads() throws Exception {
        AdMobService.init(UNIT, false, 0);
        await(AdMobService::isAdLoaded);
        // A second init reports consent again but does not start the SDK a second time.
        AdMobService.init(UNIT, false, 0);
        idle();
        assertEquals(1, sdkInitialisations());
        assertEquals(List.of(CONSENT, CONSENT), calls());

        // Showing the loaded ad earns the reward and then reports the dismissal.
        AdMobService.showAd();
        idle();
        assertEquals(List.of(CONSENT, CONSENT, "admobServiceEarnedReward({\"type\":\"Reward\",\"amount\":10})",
                "admobServiceDismissedFullScreenContent()"), calls());
        // A new ad is loaded after dismissal without another native call, so the count stays at 4.
        assertTrue(AdMobService.isAdLoaded());
        assertEquals(4, calls().size());
    }

    @Test
    public void explicitLoadsReportTheirOutcome() {
        AdMobService.loadAd(UNIT, true);
        idle();
        assertEquals("admobServiceLoadComplete()", calls().get(0));
        assertTrue(AdMobService.isAdLoaded());

        AdMobService.loadAd("not-a-unit", true);
        idle();
        assertEquals("admobServiceLoadError(1, Invalid ad unit ID: not-a-unit)", calls().get(1));
        assertFalse(AdMobService.isAdLoaded());
    }

    @Test
    public void failureToShowReportsAndReloadsSilently() throws Exception {
        AdMobService.init(UNIT, false, 0);
        await(AdMobService::isAdLoaded);
        calls().clear();
        // Finishing the activity makes the show fail with code 3; the ad is reloaded without a
        // native call, so it counts as loaded again.
        activity.finish();
        AdMobService.showAd();
        idle();
        assertEquals(List.of("admobServiceFailedToShowFullScreenContent(3, The app is not in the foreground.)"), calls());
        assertTrue(AdMobService.isAdLoaded());
    }

    @Test
    public void consentInTheEeaShowsTheFormThenStartsAds() throws Exception {
        // With these arguments, the consent form is shown once before ads start, and privacy
        // options are required afterwards.
        AdMobService.init(UNIT, true, 1);
        await(AdMobService::isAdLoaded);
        assertEquals(List.of(CONSENT), calls());
        assertTrue(logged("UserMessagingPlatform", "Showed the consent form"));
        assertTrue(AdMobService.isPrivacyOptionRequired());

        AdMobService.showPrivacyOptionForm();
        idle();
        assertTrue(logged("UserMessagingPlatform", "Showed the privacy options form"));

        // Resetting consent means ads can no longer be requested and privacy options are no longer
        // required.
        AdMobService.resetConsent();
        assertFalse(new UMPService(activity).canRequestAd());
        assertFalse(AdMobService.isPrivacyOptionRequired());
    }

    @Test
    public void consentErrorsStillEndConsentWithoutAds() {
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the consent info update fails with code 2, which is logged
        // before init returns.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AdMobService.init(UNIT, true, 1);
        assertTrue(logged("UMPService", "requestConsentInfoUpdate: Failed code -> 2"));

        // The network is back but the activity is finished, so loading the form fails with code 3.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        activity.finish();
        AdMobService.init(UNIT, true, 1);
        idle();
        assertTrue(logged("UMPService", "requestConsentInfoUpdate: loadAndShowConsentFormIfRequired Failed code:3"));
        // Both failed inits still report that consent ended, yet the SDK never starts.
        assertEquals(List.of(CONSENT, CONSENT), calls());
        assertEquals(0, sdkInitialisations());
        assertTrue(AdMobService.isPrivacyOptionRequired());
    }

    @Test
    public void privacyOptionsOutsideRegulatedRegionsAreNotRequired() throws Exception {
        // With 4 as the last argument, privacy options are not required, and showing their form
        // fails with code 3.
        AdMobService.init(UNIT, true, 4);
        await(AdMobService::isAdLoaded);
        assertFalse(AdMobService.isPrivacyOptionRequired());
        AdMobService.showPrivacyOptionForm();
        idle();
        assertTrue(logged("UMPService", "showPrivacyOptionForm: Failed code -> 3"));
    }

    @Test
    public void adInspectorOpensOnlyOnTestDevices() {
        // With the default fingerprint the inspector closes with no error text; with a
        // release-keys fingerprint it closes with code 2.
        AdMobService.openInspector();
        assertTrue(logged("AdMobService", "onAdInspectorClosed"));
        assertFalse(logged("AdMobService", "onAdInspectorClosed: "));

        ShadowBuild.setFingerprint("vendor/device/release-keys");
        AdMobService.openInspector();
        assertTrue(logged("AdMobService", "onAdInspectorClosed: 2 "));
    }
}

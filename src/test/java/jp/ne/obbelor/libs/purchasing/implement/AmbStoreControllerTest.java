/*
 * Tests AmbStoreController against StandInPlayStore: init reports owned purchases and then the
 * product catalogue to native, and the tests then cover the purchase flow, consuming, purchase
 * tracking, and failed or lost connections. Before each test the store is reset with two products
 * and the store package is installed. After each test the controller is deinitialised, so its
 * static state does not carry over. Native calls appear in calls() only after idle() runs the main
 * looper.
 */
package jp.ne.obbelor.libs.purchasing.implement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StandInPlayStore;

import java.util.List;

import jp.ne.obbelor.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AmbStoreControllerTest extends AppHarness {
    /**
     * Expected catalogue JSON for each product; price_amount_micros of 120000000 is ¥120 and
     * 4990000 is $4.99 (micros divided by 1,000,000).
     */
    private static final String GEMS = "{\"productId\":\"gems\",\"price_amount_micros\":120000000,\"price\":\"¥120\",\"price_currency_code\":\"JPY\"}";
    private static final String PASS = "{\"productId\":\"pass\",\"price_amount_micros\":4990000,\"price\":\"$4.99\",\"price_currency_code\":\"USD\"}";

    @Before
    public void store() {
        StandInPlayStore.reset();
        StandInPlayStore.addProduct("gems", "Gems", 120_000_000L, "JPY");
        StandInPlayStore.addProduct("pass", "Pass", 4_990_000L, "USD");
        installPackage("com.android.vending");
    }

    @After
    public void deinit() {
        AmbStoreController.deinit();
    }

    /**
     * Builds a Purchase from minimal JSON, with a signature formed as "sig-" plus the token.
     */
    private static Purchase purchase(String productId, String token) throws Exception {
        return new Purchase("{\"productIds\":[\"" + productId + "\"],\"purchaseToken\":\"" + token + "\"}", "sig-" + token);
    }

    /**
     * True if any log line under the controller's tag starts with the given text.
     */
    private static boolean logged(String start) {
        return ShadowLog.getLogsForTag("AmbStoreController").stream().anyMatch(l -> l.msg.startsWith(start));
    }

    @Test
    public void initReportsOwnedAndCatalogueThenPurchases() throws Exception {
        Purchase owned = purchase("pass", "t-owned");
        StandInPlayStore.addOwnedPurchase(owned);
        // "missing" is not in the store, so the catalogue lists only gems and pass, and the owned
        // purchase is reported before the catalogue.
        AmbStoreController.init("gems,pass,missing");
        idle();
        assertEquals(List.of(
                "googlePlayControllerPurchaseUpdate(pass, t-owned, " + owned.getOriginalJson() + ", sig-t-owned)",
                "googlePlayControllerInitializeFinished([" + GEMS + "," + PASS + "])"), calls());

        Purchase bought = purchase("gems", "t-new");
        StandInPlayStore.setNextPurchaseFlow(BillingClient.BillingResponseCode.OK, List.of(bought));
        // Returns true because gems details arrived during init; the result comes back as the
        // third native call.
        assertTrue(AmbStoreController.initiatePurchase("gems"));
        idle();
        assertEquals("googlePlayControllerPurchaseFinished(" + bought.getOriginalJson() + ", sig-t-new)", calls().get(2));

        AmbStoreController.initiateConsume("t-new");
        idle();
        assertTrue(logged("onConsumeResponse:Consumed"));
        AmbStoreController.trackPurchase("gems");
        // trackPurchase logs the title and the price in units: 120,000,000 micros gives 120.0.
        assertTrue(logged("trackPurchase:Gems:120.0"));
    }

    @Test
    public void purchaseIsRefusedUntilDetailsArriveAndEndsEmptyOnCancel() {
        // Refused before init, and again right after init, because product details arrive only
        // once the looper runs.
        assertFalse(AmbStoreController.initiatePurchase("gems"));
        AmbStoreController.init("gems");
        assertFalse(AmbStoreController.initiatePurchase("gems"));
        idle();
        // pass was not named in init, so it has no details and is refused.
        assertFalse(AmbStoreController.initiatePurchase("pass"));

        // With no purchase flow prepared, the purchase finishes with nulls; index 1 follows the
        // catalogue call at index 0.
        assertTrue(AmbStoreController.initiatePurchase("gems"));
        idle();
        assertEquals("googlePlayControllerPurchaseFinished(null, null)", calls().get(1));

        // An ERROR response also finishes with nulls rather than leaving the purchase unanswered.
        StandInPlayStore.setNextPurchaseFlow(BillingClient.BillingResponseCode.ERROR, null);
        assertTrue(AmbStoreController.initiatePurchase("gems"));
        idle();
        assertEquals("googlePlayControllerPurchaseFinished(null, null)", calls().get(2));
    }

    @Test
    public void failedSetupAndLostConnectionFinishWithNull() {
        // Without the store package, setup fails and init reports null; a second init while in
        // that state reports nothing more.
        shadowOf(activity.getPackageManager()).removePackage("com.android.vending");
        AmbStoreController.init("gems");
        idle();
        assertEquals(List.of("googlePlayControllerInitializeFinished(null)"), calls());
        AmbStoreController.init("gems");
        idle();
        assertEquals(1, calls().size());

        // After deinit and reinstalling, init succeeds (call 1); a lost connection then reports
        // null again as call 2.
        AmbStoreController.deinit();
        installPackage("com.android.vending");
        AmbStoreController.init("gems");
        idle();
        StandInPlayStore.disconnect();
        idle();
        assertEquals("googlePlayControllerInitializeFinished(null)", calls().get(2));
    }
}

/*
 * Checks the offerwall service under Robolectric against the shadowed native calls. Connect is
 * expected to log the user id under Playtime, and an empty id is expected to arrive as null. The
 * catalog activity should be started without history and should report opening, then closing. An
 * empty key from the native hash should leave the offerwall unopened.
 */
package jp.ne.obbelor.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import io.privonor.sdk.PlaytimeCatalogActivity;

import java.util.List;

import jp.ne.obbelor.AppHarness;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PrivonorServiceTest extends AppHarness {
    @Test
    public void offerwallOpensAndReportsTheCatalog() {
        PrivonorService.connect("user-1");
        idle();
        assertTrue(AppsFlyerServiceTest.logged("Playtime", "init userId=user-1"));
        PrivonorService.setListener();
        PrivonorService.requestOfferWall("menu");
        Intent catalog = shadowOf(activity).getNextStartedActivity();
        // Masking with the flag tests only that bit, whatever other flags the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, catalog.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY);

        Robolectric.buildActivity(PlaytimeCatalogActivity.class, catalog).setup().destroy();
        idle();
        assertEquals(List.of("privonorServiceHash()", "privonorServiceCatalogOpened()", "privonorServiceCatalogClosed()"), calls());
    }

    @Test
    public void emptyUserIdIsLeftUnsetAndARefusalOpensNothing() {
        PrivonorService.connect("");
        idle();
        assertTrue(AppsFlyerServiceTest.logged("Playtime", "init userId=null"));

        String key = System.getProperty("privonor.api.key");
        System.setProperty("privonor.api.key", "");
        try {
            PrivonorService.connect("user-1");
            idle();
        } finally {
            // Restoring the key in finally keeps it for later tests even if connect throws;
            // setProperty throws on a null value, so the key must already be set.
            System.setProperty("privonor.api.key", key);
        }
        PrivonorService.requestOfferWall("menu");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

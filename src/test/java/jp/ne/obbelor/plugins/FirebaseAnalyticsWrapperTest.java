/*
 * Calls the analytics wrapper's private methods by reflection under Robolectric and judges them
 * only by the lines they log under the tag FirebaseAnalytics. Before each check the installer
 * package is set, the cached static instance cleared and initialize run, so the platform property,
 * event logging, Amazon purchase logging and the JSON to Bundle conversion are all seen from a
 * fresh start.
 */
package jp.ne.obbelor.plugins;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import jp.ne.obbelor.AppHarness;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Calls the wrapper's private statics by reflection, as JNI does. */
public class FirebaseAnalyticsWrapperTest extends AppHarness {
    @Before
    public void uninitialised() throws Exception {
        // Clearing the static instance here, and again in installedBy, makes every initialize call
        // start from an unset wrapper.
        Field field = FirebaseAnalyticsWrapper.class.getDeclaredField("_firebaseAnalytics");
        field.setAccessible(true);
        field.set(null, null);
    }

    private static Object call(String name, Class<?>[] types, Object... args) throws Exception {
        Method method = FirebaseAnalyticsWrapper.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        // A null receiver only works for static methods, and an exception thrown inside arrives
        // wrapped in InvocationTargetException.
        return method.invoke(null, args);
    }

    private void installedBy(String store) throws Exception {
        // The installer has to be set before initialize runs, since the tests expect the platform
        // property to follow it.
        activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), store);
        uninitialised();
        call("initialize", new Class<?>[0]);
    }

    private static void purchase() throws Exception {
        call("loggingInAppPurchaseAmazon", new Class<?>[]{String.class, String.class, double.class}, "gems", "JPY", 120.0);
    }

    private static long logs(String text) {
        // Matches by substring, so "setUserProperty" counts lines for any platform value.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().filter(l -> l.msg.contains(text)).count();
    }

    @Test
    public void eventsAreLoggedAsBundles() throws Exception {
        installedBy("com.android.vending");
        assertEquals(1, logs("setUserProperty platform=GooglePlay"));
        call("logEvent", new Class<?>[]{String.class, String.class}, "stage_clear", "{\"stage\":3,\"detail\":{\"boss\":\"x\"}}");
        assertEquals(1, logs("logEvent stage_clear"));
        call("logEvent", new Class<?>[]{String.class, String.class}, "broken", "{stage");
        // Malformed JSON is expected to log no event at all.
        assertEquals(0, logs("logEvent broken"));
        purchase();
        assertEquals(0, logs("in_app_purchase_amazon"));

        Bundle bundle = (Bundle) call("jsonToBundle", new Class<?>[]{JSONObject.class}, new JSONObject(
                "{\"n\":3,\"big\":12345678901,\"rate\":0.5,\"ok\":true,\"items\":[1,2],\"detail\":{\"boss\":\"x\"}}"));
        assertEquals(3, bundle.get("n"));
        // 12345678901 is above the int maximum of 2147483647, so it is expected as a long, while 3
        // stays an int.
        assertEquals(12345678901L, bundle.get("big"));
        assertEquals(0.5, bundle.get("rate"));
        assertEquals(true, bundle.get("ok"));
        // Arrays are expected as their JSON text, and nested objects as child Bundles.
        assertEquals("[1,2]", bundle.get("items"));
        assertEquals("x", bundle.getBundle("detail").getString("boss"));
    }

    @Test
    public void platformFollowsTheInstallingStore() throws Exception {
        installedBy("com.amazon.venezia");
        assertEquals(1, logs("setUserProperty platform=AmazonAppStore"));
        purchase();
        assertEquals(1, logs("logEvent in_app_purchase_amazon"));
        assertEquals(1, logs("item_id=gems"));

        installedBy("org.example.store");
        // The count is still 1, so the unknown installer is expected to add no setUserProperty
        // line beyond the Amazon one.
        assertEquals(1, logs("setUserProperty"));
    }
}

/*
 * Tests FacebookAPI login through the activity result requested by LoginManager, with the token
 * passed in the result intent, plus logout and event tracking. Each test starts signed out.
 * answerLogin checks that a login request was started and that the login has not ended. It then
 * feeds a result back and checks that the login ended after idle(). Outcomes reach native as
 * facebookLoginFinished calls.
 */
package jp.ne.obbelor.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import java.util.List;

import jp.ne.obbelor.AppHarness;

import org.junit.Before;
import org.junit.Test;

public class FacebookAPITest extends AppHarness {
    /**
     * Native call reporting a successful login.
     */
    private static final String FINISHED = "facebookLoginFinished(true)";

    @Before
    public void signedOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * Fails unless a login request is pending; the result is handled only after idle(), which is
     * when isLoginEnd turns true.
     */
    private void answerLogin(int resultCode, Intent data) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginManager.ACTION_LOGIN, request.getAction());
        assertFalse(FacebookAPI.isLoginEnd());
        shadowOf(activity).receiveResult(request, resultCode, data);
        idle();
        assertTrue(FacebookAPI.isLoginEnd());
    }

    /**
     * Result intent carrying a token, user ID 1001, and the given expiry in seconds.
     */
    private static Intent token(long expiresIn) {
        return new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token")
                .putExtra(LoginManager.EXTRA_USER_ID, "1001").putExtra(LoginManager.EXTRA_EXPIRES_IN, expiresIn);
    }

    @Test
    public void loginSucceedsThenLogsOut() {
        assertEquals("", FacebookAPI.getAccessToken());
        FacebookAPI.login();
        answerLogin(Activity.RESULT_OK, token(3600));
        assertEquals(List.of(FINISHED), calls());
        assertEquals("fb-token", FacebookAPI.getAccessToken());
        assertEquals("1001", FacebookAPI.getUserId());

        // When already signed in, login starts no activity but still reports success.
        FacebookAPI.login();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(List.of(FINISHED, FINISHED), calls());

        FacebookAPI.trackEvent("stage_clear");
        // Events are checked through the AppEventsLogger log lines.
        assertTrue(AppsFlyerServiceTest.logged("AppEventsLogger", "logEvent stage_clear"));
        FacebookAPI.logout();
        assertEquals("", FacebookAPI.getAccessToken());
        assertEquals("", FacebookAPI.getUserId());
    }

    @Test
    public void cancelErrorAndExpiredTokenStillEndTheLogin() {
        FacebookAPI.login();
        answerLogin(Activity.RESULT_CANCELED, null);
        FacebookAPI.login();
        // An error extra makes the login fail even with RESULT_OK, and no token is kept.
        answerLogin(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ERROR, "denied"));
        assertEquals(List.of("facebookLoginFinished(false)", "facebookLoginFinished(false)"), calls());
        assertEquals("", FacebookAPI.getAccessToken());

        FacebookAPI.login();
        // With a negative expiry the token string is still kept but the user ID stays empty.
        answerLogin(Activity.RESULT_OK, token(-60));
        assertEquals("fb-token", FacebookAPI.getAccessToken());
        assertEquals("", FacebookAPI.getUserId());
    }
}

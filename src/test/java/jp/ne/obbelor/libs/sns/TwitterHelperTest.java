/*
 * Tests TwitterHelper's OAuth sign-in and tweeting against the local TwitterApiServer, plus the
 * URLs it opens to share text. signInThenTweet walks the whole flow. requestOAuth opens an
 * authorization URL, and the test fetches it like a browser without following redirects. The
 * redirect is resolved to AppActivity, and that intent is passed to responseOAuth, which stores
 * the token in shared preferences. A fresh helper reads the stored token, so it tweets without
 * signing in again.
 */
package jp.ne.obbelor.libs.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.net.HttpURLConnection;
import java.net.URL;

import jp.ne.obbelor.AppHarness;
import jp.ne.obbelor.bungomayoi.AppActivity;
import jp.ne.obbelor.bungomayoi.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.TwitterApiServer;

public class TwitterHelperTest extends AppHarness {
    /**
     * URL of the next activity the harness activity started; throws if none was started.
     */
    private String opened() {
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    /**
     * The token kept in the "TwitterAccessToken" preferences, or null while signed out.
     */
    private String storedToken() {
        return activity.getSharedPreferences("TwitterAccessToken", Context.MODE_PRIVATE).getString("Token", null);
    }

    @Test
    public void signInThenTweet() throws Exception {
        TwitterApiServer server = TwitterApiServer.start();
        TwitterHelper helper = new TwitterHelper(activity);
        // Tweeting is refused before sign-in.
        assertFalse(helper.tweet("too early"));
        assertTrue(helper.requestOAuth());

        // The user signs in: the browser follows the authorization URL back to the app.
        HttpURLConnection browser = (HttpURLConnection) new URL(opened()).openConnection();
        // Redirects are off so the Location header carries the app's callback URL instead of being
        // followed.
        browser.setInstanceFollowRedirects(false);
        Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse(browser.getHeaderField("Location")))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = activity.getPackageManager().resolveActivity(callback, 0);
        // The callback URL must resolve to AppActivity, so the app is the one that receives it.
        assertEquals(AppActivity.class.getName(), target.activityInfo.name);
        AppActivity resumed = Robolectric.buildActivity(AppActivity.class, callback).setup().get();
        assertTrue(helper.responseOAuth(resumed.getIntent()));
        assertNotNull(storedToken());
        // A successful callback also starts SNSCooperation.
        assertEquals(SNSCooperation.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        assertTrue(helper.tweet("Chapter 3 cleared & saved"));
        // A new helper picks up the stored token; the server records both statuses in order, with
        // the text unchanged.
        assertTrue(new TwitterHelper(activity).tweet("From a new session"));
        assertEquals(2, server.statuses.size());
        assertEquals("Chapter 3 cleared & saved", server.statuses.get(0));
    }

    @Test
    public void otherCallbacksAndIntents() {
        TwitterHelper helper = new TwitterHelper(activity);
        // A scheme URL on the title path carrying only a verifier is refused, and no token is
        // stored.
        assertFalse(helper.responseOAuth(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.url_scheme) + "://title?oauth_verifier=x"))));
        assertNull(storedToken());

        helper.sendTwitterText("a b&c");
        // Text is form-encoded: the space becomes '+' and '&' becomes %26.
        assertEquals("twitter://post?message=a+b%26c", opened());
        helper.sendTwitterTextWeb("a b&c");
        assertEquals("https://twitter.com/intent/tweet?text=a+b%26c", opened());
        helper.tweetWeb("a b&c");
        assertEquals("https://twitter.com/intent/tweet?text=a+b%26c", opened());

        // Detection depends only on whether the com.twitter.android package is installed.
        assertFalse(helper.isTwitterInstalled());
        installPackage("com.twitter.android");
        assertTrue(helper.isTwitterInstalled());
    }
}

/*
 * Wraps Twitter sign-in and posting for an Android context. requestOAuth gets a request token
 * through twitter4j and opens the authorization page in a browser. responseOAuth must then receive
 * the callback URI on the same instance, because it exchanges the stored request token and the
 * URI's verifier for an access token. That token pair is kept in private SharedPreferences: both
 * OAuth methods check it first, and tweet reads it before posting through the API. The other send
 * methods skip sign-in and open a post URL, either for the Twitter app or for the web intent page.
 */
package jp.ne.obbelor.libs.sns;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterHelper {
	/**
	 * Load and save must use the same file and key names, or a saved token is not found and
	 * sign-in starts over.
	 */
	private static final String PREFERENCE_NAME = "TwitterAccessToken";
	private static final String KEY_TOKEN = "Token";
	private static final String KEY_TOKEN_SECRET = "TokenSecret";
	
	private static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	
	private Context _context;
	
	private Twitter _twitter;
	private RequestToken _requestToken;
	
	public TwitterHelper(Context context) {
		_context = context;
		// Consumer credentials are set once per helper; the access token is set on this instance
		// only in tweet.
		_twitter = new TwitterFactory().getInstance();
		_twitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
	}
	
	private AccessToken loadAccessTokenFromPreferences() {
		SharedPreferences pref = _context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		String token = pref.getString(KEY_TOKEN, null);
		String secret = pref.getString(KEY_TOKEN_SECRET, null);
		// A token is returned only when both parts are stored; if either part is missing, callers
		// treat the user as not signed in.
		return (token != null && secret != null) ? new AccessToken(token, secret) : null;
	}
	
	private void saveAccessTokenToPreferences(AccessToken accessToken) {
		SharedPreferences.Editor editor = _context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_TOKEN, accessToken.getToken());
		editor.putString(KEY_TOKEN_SECRET, accessToken.getTokenSecret());
		editor.commit();
	}
	
	
	
	/**
	 * Twitterアプリがインストールされているか
	 */
	public boolean isTwitterInstalled() {
		try {
			PackageManager manager = _context.getPackageManager();
			// getApplicationInfo throws NameNotFoundException when the package is absent, so
			// reaching the return means the app is installed.
			manager.getApplicationInfo("com.twitter.android", PackageManager.GET_META_DATA);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Twitter認証をリクエスト
	 */
	public boolean requestOAuth() {
		// アクセストークン割り当て済みの場合、そのまま終了
		if (loadAccessTokenFromPreferences() != null) return true;
		
		// リクエストトークンを取得し、認証を走らせる
		String url = null;
		try {
			String callbackURL = "ambition-happy-app://twitter";
			// The request token is kept in a field because responseOAuth needs this same token to
			// exchange the verifier.
			_requestToken = _twitter.getOAuthRequestToken(callbackURL);
			url = _requestToken.getAuthorizationURL();
		} catch (TwitterException e) {
			e.printStackTrace();
		}
		
		// A null url means the request-token call threw, so no browser is opened.
		if (url == null) return false;
		
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		_context.startActivity(intent);
		
		return true;
	}
	
	public boolean responseOAuth(Intent intent) {
		
		if ( intent == null ) {
			return false;
		}
		
		if ( intent.getData() == null ) {
			return false;
		}
		
		// Only URIs that start with the callback URL given in requestOAuth are handled; any other
		// intent returns false with no side effects.
		if ( !intent.getData().toString().startsWith("ambition-happy-app://twitter") ) {
			return false;
		}
		
		// アクセストークン割り当て済みの場合、そのまま終了
		AccessToken accessToken = loadAccessTokenFromPreferences();
		if (accessToken != null){
			return true;
		}
		
		//認証レスポンスを受け取る
		
		accessToken = null;
		boolean result = false;
		try {
			// For a callback such as ...?oauth_token=x&oauth_verifier=abc, the verifier is "abc".
			String verifier = intent.getData().getQueryParameter("oauth_verifier");
			accessToken = _twitter.getOAuthAccessToken(_requestToken, verifier);
		} catch (TwitterException e) {
			e.printStackTrace();
		}
		if (accessToken != null) {
			saveAccessTokenToPreferences(accessToken);
			result = true;
		}
		
		// SNSCooperation is started whether or not the exchange succeeded; the return value tells
		// the caller which case happened.
		Intent twitIntent = new Intent(_context, SNSCooperation.class);
		_context.startActivity(twitIntent);
		
		return result;
	}
	
	/**
	 * 文字列をTwitterに投稿する
	 */
	public boolean sendTwitterText(String message) {		
		String urlStr = null;
		try {
			// URLEncoder uses form encoding, so "hi there" becomes "hi+there".
			urlStr = "twitter://post?message=" + URLEncoder.encode(message, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
		_context.startActivity(intent);
				
		return true;	
	}
	
	/**
	 * Twitter Web Intent経由で文字列をTwitterに投稿する
	 */
	public boolean sendTwitterTextWeb(String message) {
		String urlStr = null;
		try {
			urlStr = "https://twitter.com/intent/tweet?text=" + URLEncoder.encode(message, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
		_context.startActivity(intent);
		
		return true;
	}
	
	/**
	 * Twitter API経由でツイートを投稿する
	 */
	public boolean tweet(String message) {
		// Twitter認証が必要
		AccessToken accessToken = loadAccessTokenFromPreferences();
		if (accessToken == null) return false;
		
		boolean result = false;
		try {
			// The saved token is set before every post, so updateStatus is signed as the stored
			// user.
			_twitter.setOAuthAccessToken(accessToken);
			_twitter.updateStatus(message);
			result = true;
		} catch (TwitterException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	
	/**
	 * Twitter.com経由でツイートを投稿する
	 */
	public boolean tweetWeb(String message) {
		String urlStr = null;
		try {
			urlStr = "https://twitter.com/intent/tweet?text=" + URLEncoder.encode(message, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
		_context.startActivity(intent);
		
		return true;
	}
}

package jp.ne.obbelor.libs.sns;

import android.app.Activity;

/**
 * The screen shown when the Twitter sign-in returns to the app.
 */
public class SNSCooperation extends Activity {
}

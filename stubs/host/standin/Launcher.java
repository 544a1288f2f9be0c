/*
 * Starts the app as a device would, under Robolectric (its host here): the application, then the
 * start activity, with the start-up log shown. Run: mvn -B test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import jp.ne.obbelor.bungomayoi.AppActivity;
import jp.ne.obbelor.bungomayoi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg);
        }
        System.out.println("Started " + activity.getString(R.string.app_name) + ": " + activity.getLocalClassName()
                + (activity.isFinishing() ? " (finishing)" : " (running)"));
    }
}

/*
 * Checks the reporting pieces one at a time: field-carrying loggers against a recording
 * dispatcher, the JSON of ExceptionChain and DeviceContext, executors that hand failures to a
 * handler, and SdkVersion, BackendSetupInfo and LogCallback. idle(), from AppHarness, is called so
 * the command posted to the main thread has run before the check.
 */
package io.privonor.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import jp.ne.obbelor.AppHarness;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class ReportingTest extends AppHarness {
    /**
     * Keeps each call as one text line. Copying the fields into a TreeMap sorts them by key, so
     * the expected strings do not depend on map order.
     */
    private static final class Recording extends LogDispatcher {
        final List<String> lines = new ArrayList<>();

        @Override
        public void log(String tag, String message, Throwable error, Severity severity, Map<String, String> fields) {
            lines.add(tag + " " + message + " " + severity + " " + new TreeMap<>(fields));
        }
    }

    @Test
    public void loggerFieldsReachEveryCall() {
        Recording dispatcher = new Recording();
        // The empty key is dropped, while the null value is kept and printed as null, as the
        // expected lines show.
        LoggerFields fields = new LoggerFields().put("user", "u1").put("", "dropped").put("scene", null);
        Logger logger = dispatcher.withFields(fields);
        // The child chain overrides user and adds stage; the integer 3 comes out as 3 in the text.
        Logger more = logger.withFields(new LoggerFields().put("user", "u2").put("stage", 3));
        // This field is added after withFields, and it is absent from the expected lines, so
        // fields are taken when the logger is made.
        fields.put("late", "x");
        logger.error("Game", "failed");
        more.error("Game", "again", new IOException());
        more.log("Game", "third", null, Severity.ERROR);
        assertEquals(List.of("Game failed ERROR {scene=null, user=u1}",
                "Game again ERROR {scene=null, stage=3, user=u2}",
                "Game third ERROR {scene=null, stage=3, user=u2}"), dispatcher.lines);
        // However long the chain, delegate is the dispatcher at its end.
        assertSame(dispatcher, more.getDelegate());
    }

    @Test
    public void exceptionChainListsCausesOutermostFirstAndEndsOnACycle() throws Exception {
        // The cause has no message, so the second entry has no value key.
        IllegalStateException outer = new IllegalStateException("outer", new RuntimeException());
        outer.setStackTrace(new StackTraceElement[]{
                new StackTraceElement("jp.game.Scene", "update", "Scene.java", 10),
                new StackTraceElement("android.os.Handler", "dispatchMessage", "Handler.java", 99)});
        JSONArray values = new ExceptionChain(outer).toJson().getJSONArray("values");
        assertEquals(2, values.length());
        JSONObject first = values.getJSONObject(0);
        assertEquals("IllegalStateException", first.getString("type"));
        // java.lang.IllegalStateException splits at its last dot into module java.lang and type
        // IllegalStateException.
        assertEquals("java.lang", first.getString("module"));
        assertEquals("outer", first.getString("value"));
        assertFalse(values.getJSONObject(1).has("value"));
        JSONArray frames = first.getJSONObject("stacktrace").getJSONArray("frames");
        // Frames come in reverse of the stack trace, so the Handler frame is first. in_app is
        // false for the android. class and true for jp.game.Scene.
        assertEquals("android.os.Handler", frames.getJSONObject(0).getString("module"));
        assertFalse(frames.getJSONObject(0).getBoolean("in_app"));
        assertTrue(frames.getJSONObject(1).getBoolean("in_app"));

        // a and b name each other as cause, and the chain must stop after the two instead of
        // looping.
        Exception a = new Exception("a");
        Exception b = new Exception("b", a);
        a.initCause(b);
        assertEquals(2, new ExceptionChain(b).toJson().getJSONArray("values").length());
    }

    @Test
    public void deviceContextLeavesOutEmptyValues() throws Exception {
        // Only isRooted is overridden, so the root check answers false without touching the file
        // system.
        JSONObject device = new DeviceContext(new DeviceInfoProvider() {
            @Override
            public Boolean isRooted() {
                return false;
            }
        }).toJson();
        assertEquals("Android", device.getString("name"));
        assertFalse(device.getBoolean("rooted"));
        assertFalse(device.has("theme"));
    }

    @Test
    public void executorsHandFailuresToTheirHandler() throws Exception {
        AtomicReference<Throwable> seen = new AtomicReference<>();
        MainThreadExecutor main = new MainThreadExecutor();
        // The handler asserts that it runs on the main looper's thread.
        main.setExceptionHandler(t -> {
            assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
            seen.set(t);
            return Unit.INSTANCE;
        });
        main.execute(() -> {
            throw new IllegalStateException("on main");
        });
        idle();
        assertEquals("on main", seen.get().getMessage());

        // With the flag true, the failing submitted task reaches the handler; with false, seen
        // stays null.
        for (boolean flag : new boolean[]{true, false}) {
            seen.set(null);
            ExceptionReportingExecutor pool = new ExceptionReportingExecutor(1, flag, t -> {
                seen.set(t);
                return Unit.INSTANCE;
            }) { };
            pool.submit(() -> {
                throw new IOException("task failed");
            });
            // Shutting down and awaiting termination ensures the task has finished before seen is
            // read.
            pool.shutdown();
            assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
            assertEquals(flag ? "task failed" : null, seen.get() == null ? null : seen.get().getMessage());
        }
    }

    @Test
    public void versionSetupInfoAndLogCallback() {
        SdkVersion version = new SdkVersion();
        assertEquals("3.1.0", version.getMajor() + "." + version.getMinor() + "." + version.getPatch());
        assertTrue(new BackendSetupInfo(new Point(1, 2), 7, "app", "phone", 34).toString().endsWith("targetSDKVersion=34)"));

        // LogCallback logs the success at DEBUG, then the error with its throwable, both under
        // LogCallback.TAG.
        LogCallback callback = new LogCallback();
        callback.onSuccess(new NetworkResult());
        callback.onError(new IOException("offline"));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(LogCallback.TAG);
        assertEquals(Log.DEBUG, logs.get(0).type);
        assertEquals("offline", logs.get(1).throwable.getMessage());
    }
}

/*
 * Stand-in for the Facebook SDK's settings.
 */
package com.facebook;

import java.util.EnumSet;
import java.util.Set;

public final class FacebookSdk {
    private static boolean debugEnabled;
    private static final Set<LoggingBehavior> loggingBehaviors = EnumSet.noneOf(LoggingBehavior.class);

    private FacebookSdk() {}

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
    }

    /** True when app events are to be written to the log. */
    public static boolean logsAppEvents() {
        return debugEnabled && loggingBehaviors.contains(LoggingBehavior.APP_EVENTS);
    }
}

/*
 * Stand-in for JobDispatcher's triggers: the dispatcher here only runs jobs at once.
 */
package com.firebase.jobdispatcher;

public final class Trigger {
    public static final Trigger NOW = new Trigger();

    private Trigger() {}
}

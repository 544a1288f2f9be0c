/*
 * Stand-in for the offerwall SDK's initialisation listener.
 */
package io.privonor.sdk;

public interface PlaytimeInitialisationListener {
    void onInitialisationFinished();

    void onInitialisationError(Exception exception);
}

/*
 * Stand-in for the offerwall SDK's catalog parameters.
 */
package io.privonor.sdk;

public final class PlaytimeParams {
    private PlaytimeParams() {}

    public static final class Builder {
        public PlaytimeParams build() {
            return new PlaytimeParams();
        }
    }
}

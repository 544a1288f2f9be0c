/*
 * Stand-in for the offerwall SDK's options.
 */
package io.privonor.sdk;

public final class PlaytimeOptions {
    String userId;

    public PlaytimeOptions setParams(PlaytimeParams params) {
        return this;
    }

    public PlaytimeOptions setExtensions(PlaytimeExtensions extensions) {
        return this;
    }

    public PlaytimeOptions setUserId(String userId) {
        this.userId = userId;
        return this;
    }
}

/*
 * Stand-in for the offerwall SDK's extensions.
 */
package io.privonor.sdk;

public final class PlaytimeExtensions {
    private PlaytimeExtensions() {}

    public static final class Builder {
        public PlaytimeExtensions build() {
            return new PlaytimeExtensions();
        }
    }
}

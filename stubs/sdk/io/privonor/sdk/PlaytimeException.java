/*
 * Stand-in for the offerwall SDK's exception.
 */
package io.privonor.sdk;

public class PlaytimeException extends Exception {
    public PlaytimeException(String message) {
        super(message);
    }
}

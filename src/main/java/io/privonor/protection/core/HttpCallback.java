/*
 * Receives a request's HttpResponse, or an Exception through onError.
 */
package io.privonor.protection.core;

public interface HttpCallback {
    void onResponse(HttpResponse response);

    void onError(Exception error);
}

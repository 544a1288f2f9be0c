/*
 * Gets a result of type T on success, or the failure's exception.
 */
package io.privonor.protection.core;

public interface ResultCallback<T> {
    void onSuccess(T result);

    void onFailure(Exception error);
}

package io.privonor.protection.core;

/**
 * An answer to an {@link HttpRequest}: its status code, and either its body or the failure.
 */
public final class HttpResponse {
    public final int code;
    public final String body;
    public final HttpException exception;

    public HttpResponse(int code, String body, HttpException exception) {
        this.code = code;
        this.body = body;
        this.exception = exception;
    }
}

/*
 * Exception carrying an HTTP status code and, for error responses, the body the server returned;
 * failures that produce no response use EXCEPTION_CODE in place of a status.
 */
package io.privonor.protection.core;

public final class HttpException extends Exception {
    /**
     * Negative, so it cannot match a real HTTP status; HttpRequester also uses it as the response
     * code when a request throws.
     */
    public static final int EXCEPTION_CODE = -998;
    public final int statusCode;
    public String errorBody;

    public HttpException(String errorMessage) {
        super(errorMessage);
        this.statusCode = EXCEPTION_CODE;
    }

    /**
     * Used for non-2xx responses: the message is fixed and the server's text is kept in errorBody.
     */
    public HttpException(String errorBody, int statusCode) {
        super("Http Error");
        this.statusCode = statusCode;
        this.errorBody = errorBody;
    }

    public HttpException(String errorMessage, Throwable throwable) {
        super("Exception", throwable);
        this.statusCode = EXCEPTION_CODE;
    }

    public final String toString() {
        return "HttpStatusException{code=" + this.statusCode + ", errorBody='" + this.errorBody + '\'' + '}' + '\'' + super.toString();
    }
}

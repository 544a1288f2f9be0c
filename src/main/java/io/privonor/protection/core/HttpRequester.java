/*
 * Sends an HttpRequest and hands the outcome to an HttpCallback. send schedules execute on the
 * network executor through TaskExecutor, which delivers the result on the main executor. execute
 * opens the connection with openConnection, applies headers and body through HttpUtils, and reads
 * either the response body or the error stream. Exceptions during execute are folded into an
 * HttpResponse holding an HttpException rather than thrown.
 */
package io.privonor.protection.core;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

/**
 * Sends {@link HttpRequest}s over HTTPS on the network executor.
 */
public final class HttpRequester {

    /**
     * Decompresses only when the server declared gzip content encoding; any other or absent
     * encoding is read as is.
     */
    private static String readResponse(HttpURLConnection urlConn) throws IOException {
        return "gzip".equals(urlConn.getContentEncoding())
                ? HttpUtils.readAll(new GZIPInputStream(urlConn.getInputStream()))
                : HttpUtils.readAll(urlConn.getInputStream());
    }

    private static java.net.URLConnection openConnection(HttpRequest request) throws IOException, HttpException {
        // Only a prefix check, so both http and https URLs pass here; execute rejects connections
        // that are not HTTPS.
        if (!request.url.startsWith("http")) {
            throw new HttpException("There is no HOST for the provided url: " + request.url);
        }

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(request.url);

        Map<String, String> params = request.params;
        if (params != null && !params.isEmpty()) {
            int counter = 0;
            for (Map.Entry<String, String> entry : request.params.entrySet()) {
                try {
                    if (counter == 0) {
                        urlBuilder.append("?");
                    } else {
                        urlBuilder.append("&");
                    }

                    urlBuilder.append(String.format("%s=%s", entry.getKey(), URLEncoder.encode(entry.getValue(), "UTF-8")));
                    counter++;
                } catch (UnsupportedEncodingException ignored) {
                }
            }
        }

        URL url = new URL(urlBuilder.toString());
        java.net.URLConnection connection = url.openConnection();
        connection.setConnectTimeout(request.connectTimeout);
        connection.setReadTimeout(request.readTimeout);
        connection.setDoInput(true);
        connection.setUseCaches(true);
        return connection;
    }

    /**
     * Returns at once; the callback, when not null, is called later on the main executor. Error
     * statuses and exceptions raised inside execute arrive through onResponse as an HttpResponse
     * carrying an HttpException.
     */
    public static void send(final HttpRequest request, final HttpCallback callback) {
        try {
            TaskExecutor.getInstance().executeNetwork(
                    () -> execute(request),
                    new ResultCallback<HttpResponse>() {
                        @Override
                        public final void onSuccess(HttpResponse httpResponse) {
                            if(callback != null) {
                                callback.onResponse(httpResponse);
                            }
                        }

                        @Override
                        public final void onFailure(Exception e) {
                            if(callback != null) {
                                callback.onError(e);
                            }
                        }
                    });
        } catch (Exception error) {
            callback.onError(error);
        }
    }

    // Exceptions become a response carrying an HttpException; other throwables propagate.
    private static HttpResponse execute(HttpRequest request) throws Exception {
        HttpsURLConnection urlConn = null;
        HttpResponse response;
        try {
            java.net.URLConnection c = openConnection(request);
            // Only an HttpsURLConnection is accepted, so a plain http URL stops here and is
            // reported through the catch below.
            if(c instanceof HttpsURLConnection){
                urlConn = (HttpsURLConnection) c;
            } else {
                throw new IllegalStateException("Only Https connection allowed or set allowHttp in the HttpRequest");
            }

            urlConn.setRequestMethod(request.method);
            HttpUtils.applyHeaders(request, urlConn);
            // Headers go on first because writing the body opens the output stream, after which
            // request properties can no longer be set; writeBody also checks the content-encoding
            // header.
            HttpUtils.writeBody(request, urlConn);

            urlConn.connect();

            int code = urlConn.getResponseCode();
            // Any status outside 200 to 299 is a failure: for 404 the response has code 404, no
            // body, and an HttpException holding the error stream's text and 404.
            if (code < 200 || code >= 300) {
                 response =  new HttpResponse(code, null, new HttpException(HttpUtils.readAll(urlConn.getErrorStream()), code));
            } else {
                 response = new HttpResponse(code, readResponse(urlConn), null);
            }
        } catch (Exception error) {
             // Covers connection errors, I/O errors and the HTTPS check alike; the thrown
             // exception is kept as the cause.
             response = new HttpResponse(HttpException.EXCEPTION_CODE, null, new HttpException("Exception", error));
        } finally {
            // Runs on success and failure, after the response has been read; urlConn is still null
            // when opening failed or the connection was not HTTPS.
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }
        return response;
    }
}

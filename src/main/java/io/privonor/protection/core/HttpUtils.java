/*
 * Helpers HttpRequester applies to an HttpURLConnection: copying the request's headers, writing
 * its body, optionally gzip-compressed, and reading a stream fully into a string, each closing
 * what it opens.
 */
package io.privonor.protection.core;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

final class HttpUtils {
    /**
     * A null stream yields an empty string. Lines are joined without their terminators, so "a\nb"
     * comes back as "ab"; the reader decodes with the platform default charset.
     */
    static String readAll(InputStream is) throws IOException {
        if (is == null) {
            return "";
        }

        BufferedReader reader = null;

        try {
            StringBuilder sb = new StringBuilder();
            reader = new BufferedReader(new InputStreamReader(is));

            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } finally {
            // Both the reader and the stream it wraps are closed, even when reading throws.
            closeQuietly(reader);
            closeQuietly(is);
        }
    }

    static void writeBody(HttpRequest request, HttpURLConnection urlConn) throws IOException {
        // A null or empty body writes nothing and leaves output disabled.
        if (!TextUtils.isEmpty(request.body)) {
            DataOutputStream output = null;
            try {
                urlConn.setDoOutput(true);
                // The lookup uses the exact key "content-encoding" in the request's HashMap, so a
                // header added as "Content-Encoding" does not turn on compression.
                if ("gzip".equals(request.headers.get("content-encoding"))) {
                    output = new DataOutputStream(new GZIPOutputStream(urlConn.getOutputStream()));
                } else {
                    output = new DataOutputStream(urlConn.getOutputStream());
                }

                // The body is sent as UTF-8.
                output.write(request.body.getBytes(StandardCharsets.UTF_8));
                output.flush();
            } finally {
                // Closing also finishes the gzip stream, writing its trailer.
                closeQuietly(output);
            }
        }
    }

    static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {}
    }

    static void applyHeaders(HttpRequest request, HttpURLConnection urlConn) {
        for (Map.Entry<String, String> header : request.headers.entrySet()) {
            urlConn.setRequestProperty(header.getKey(), header.getValue());
        }
    }
}

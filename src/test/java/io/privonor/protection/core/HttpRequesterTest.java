/*
 * Runs a local HTTPS server with a freshly generated certificate and sends requests to it through
 * HttpRequester.send. The /echo path decompresses gzip request bodies and answers, gzipped, with
 * the method, raw query and body. The /missing path returns a 404 with a text body. The tests
 * check that answers reach the main thread decoded, that query parameters and UTF-8 bodies are
 * encoded, and that failures still arrive through onResponse, carrying an HttpException.
 */
package io.privonor.protection.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import jp.ne.obbelor.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpRequesterTest extends AppHarness {
    private HttpsServer server;
    private String base;
    /**
     * Written on the server's handler thread and read by the test thread, hence volatile.
     */
    private volatile String received;

    /** An HTTPS server on this machine, with a certificate made for it that the client trusts. */
    @Before
    public void httpsServer() throws Exception {
        File store = File.createTempFile("server", ".p12");
        // Only the unused name is kept, because keytool refuses to load an existing empty file as
        // a keystore.
        store.delete();
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "secret",
                "-alias", "server", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1", "-validity", "2")
                .inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "secret".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Trusting the same keystore that holds the server key makes clients accept the
        // self-signed certificate.
        tmf.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        // Sets the process-wide default, so HttpsURLConnections opened later without their own
        // factory trust this server.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

        // Port 0 lets the system choose a free port, which is read back for base.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/echo", exchange -> {
            InputStream body = exchange.getRequestBody();
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("content-encoding"))) {
                body = new GZIPInputStream(body);
            }
            received = new String(body.readAllBytes(), StandardCharsets.UTF_8);
            // The raw query shows the encoding exactly: a b&c arrives as a+b%26c.
            String answer = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " " + received;
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            // Length 0 sends the body chunked, since its gzipped size is not known beforehand.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = new GZIPOutputStream(exchange.getResponseBody())) {
                out.write(answer.getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/missing", exchange -> {
            byte[] body = "no such page".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "https://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * onError fails the test, so each request here, even a failing one, must come back through
     * onResponse on the main thread.
     */
    private HttpResponse send(HttpRequest request) throws Exception {
        AtomicReference<HttpResponse> response = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        HttpRequester.send(request, new HttpCallback() {
            @Override
            public void onResponse(HttpResponse r) {
                thread.set(Thread.currentThread());
                response.set(r);
            }

            @Override
            public void onError(Exception error) {
                throw new AssertionError(error);
            }
        });
        await(() -> response.get() != null);
        assertSame(Looper.getMainLooper().getThread(), thread.get());
        return response.get();
    }

    @Test
    public void httpsAnswerReachesTheMainThread() throws Exception {
        HttpRequest request = new HttpRequest("POST", base + "/echo", "{\"event\":\"start\"}");
        // With this header the echo handler gunzips the body, so the expected echo shows that the
        // request body was sent gzipped.
        request.addHeader("content-encoding", "gzip");
        request.params.put("q", "a b&c");
        HttpResponse response = send(request);
        assertEquals(200, response.code);
        assertEquals("POST q=a+b%26c {\"event\":\"start\"}", response.body);
        assertNull(response.exception);
    }

    @Test
    public void bodyIsSentAsUtf8() throws Exception {
        send(new HttpRequest("POST", base + "/echo", "{\"name\":\"Zoë 勇者\"}"));
        // Accented and CJK characters must arrive intact when the server decodes the body as
        // UTF-8.
        assertEquals("{\"name\":\"Zoë 勇者\"}", received);
    }

    @Test
    public void failuresArriveAsResponsesWithAnException() throws Exception {
        // A 404 still comes as a response, and its exception keeps the status code and the error
        // body.
        HttpResponse missing = send(new HttpRequest("GET", base + "/missing"));
        assertEquals(404, missing.code);
        assertEquals(404, missing.exception.statusCode);
        assertEquals("no such page", missing.exception.errorBody);

        // Plain HTTP to the HTTPS port gets no answer, so both codes are EXCEPTION_CODE.
        HttpResponse plain = send(new HttpRequest("GET", "http://127.0.0.1:" + server.getAddress().getPort() + "/echo"));
        assertEquals(HttpException.EXCEPTION_CODE, plain.code);
        assertEquals(HttpException.EXCEPTION_CODE, plain.exception.statusCode);
    }
}

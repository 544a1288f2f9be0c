/*
 * Stand-in for Twitter's API server, on this machine: the OAuth 1.0a request-token, authorize and
 * access-token steps and the status update that twitter4j 4.0.7 calls. Its address is the one
 * twitter4j is given in twitter4j.properties (restBaseURL).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class TwitterApiServer {
    private static TwitterApiServer running;

    /** The statuses posted so far, in order. */
    public final List<String> statuses = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> callbacks = new ConcurrentHashMap<>();
    private final Map<String, String> verifiers = new ConcurrentHashMap<>();
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();

    /** Starts the server once, at the address twitter4j is configured with. */
    public static synchronized TwitterApiServer start() throws IOException {
        if (running == null) {
            Properties config = new Properties();
            try (InputStream in = TwitterApiServer.class.getResourceAsStream("/twitter4j.properties")) {
                config.load(in);
            }
            URI base = URI.create(config.getProperty("restBaseURL"));
            HttpServer server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
            TwitterApiServer api = new TwitterApiServer();
            server.createContext("/", api::handle);
            server.start();
            running = api;
        }
        return running;
    }

    private void handle(HttpExchange exchange) throws IOException {
        // twitter4j signs in the header and sends oauth_callback, oauth_verifier and status in the form;
        // the browser brings the request token to authorize in the query.
        Map<String, String> oauth = parseOAuthHeader(exchange.getRequestHeaders().getFirst("Authorization"));
        oauth.putAll(form(exchange.getRequestURI().getRawQuery()));
        oauth.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String path = exchange.getRequestURI().getPath();
        String token = UUID.randomUUID().toString().replace("-", "");
        // Only the presence of a consumer key is checked here; Twitter verifies the OAuth
        // signature of each request, which this server never checks.
        if (path.endsWith("/oauth/request_token") && oauth.containsKey("oauth_consumer_key")) {
            callbacks.put(token, oauth.getOrDefault("oauth_callback", "oob"));
            reply(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=s" + token + "&oauth_callback_confirmed=true");
        } else if (path.endsWith("/oauth/authorize") && callbacks.containsKey(oauth.getOrDefault("oauth_token", ""))) {
            String requestToken = oauth.get("oauth_token");
            String verifier = UUID.randomUUID().toString();
            verifiers.put(requestToken, verifier);
            // The request token is approved at once with a redirect to its callback; on Twitter
            // the user first signs in and grants access on a page.
            exchange.getResponseHeaders().add("Location",
                    callbacks.get(requestToken) + "?oauth_token=" + requestToken + "&oauth_verifier=" + verifier);
            reply(exchange, 302, "");
        } else if (path.endsWith("/oauth/access_token") && oauth.get("oauth_verifier") != null
                && oauth.get("oauth_verifier").equals(verifiers.remove(oauth.get("oauth_token")))) {
            accessTokens.put(token, "player");
            reply(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=s" + token + "&user_id=1&screen_name=player");
        } else if (path.endsWith("/statuses/update.json") && accessTokens.containsKey(oauth.getOrDefault("oauth_token", ""))) {
            // Repeated text is accepted here, while Twitter refuses a duplicate status.
            String text = oauth.get("status");
            statuses.add(text);
            String createdAt = new SimpleDateFormat("EEE MMM dd HH:mm:ss ZZZZZ yyyy", Locale.US).format(new Date());
            reply(exchange, 200, "{\"id\":" + statuses.size() + ",\"text\":" + JSONObject.quote(text)
                    + ",\"created_at\":\"" + createdAt + "\"}");
        } else {
            reply(exchange, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
        }
    }

    private static Map<String, String> parseOAuthHeader(String header) {
        Map<String, String> values = new HashMap<>();
        if (header != null) {
            Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
            while (m.find()) {
                values.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

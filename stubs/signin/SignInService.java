/*
 * Stand-in for the sign-in service that the app reaches at R.string.sso_base_url. It is not that
 * service: it holds no accounts and asks for no password. It serves what the app's sign-in reads:
 * - <base>/.well-known/openid-configuration, the discovery document AppAuth fetches;
 * - <base>/authorize, which signs the request in at once: it redirects to the request's
 *   redirect_uri with a code it makes and the request's state.
 * It answers https only, with the self-signed localhost certificate the build makes with keytool,
 * taken from the javax.net.ssl key store settings the tests run with (see pom.xml).
 */
package signin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

public final class SignInService {

    private static final SecureRandom RANDOM = new SecureRandom();

    private SignInService() {
    }

    /**
     * Serves the sign-in service at baseUrl (https://host:port/path) until the JVM ends. Test
     * sandboxes each load this class, so the JVM's system properties note that it runs.
     */
    public static void start(String baseUrl) throws Exception {
        if (System.getProperties().putIfAbsent("signin.service", baseUrl) != null) return;
        URI base = URI.create(baseUrl);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext(base.getPath() + "/.well-known/openid-configuration", exchange -> discovery(exchange, baseUrl));
        server.createContext(base.getPath() + "/authorize", SignInService::authorize);
        server.start();
    }

    /**
     * The members AppAuth needs of a discovery document; the endpoints lie under the issuer. The
     * app exchanges no code and checks no token, so the token and key endpoints are named only.
     */
    private static void discovery(HttpExchange exchange, String issuer) throws IOException {
        String json = "{\"issuer\":\"" + issuer + "\","
                + "\"authorization_endpoint\":\"" + issuer + "/authorize\","
                + "\"token_endpoint\":\"" + issuer + "/token\","
                + "\"jwks_uri\":\"" + issuer + "/jwks\","
                + "\"response_types_supported\":[\"code\"],"
                + "\"subject_types_supported\":[\"public\"],"
                + "\"id_token_signing_alg_values_supported\":[\"RS256\"]}";
        send(exchange, 200, "application/json", json);
    }

    /**
     * Answers a code request with a redirect to its redirect_uri carrying a new code and the
     * request's state.
     */
    private static void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        String redirect = query.get("redirect_uri");
        // A request with a valid redirect_uri but the wrong response_type gets a plain 400 here,
        // where OAuth 2.0 redirects back to the client with error=unsupported_response_type.
        if (redirect == null || query.get("client_id") == null || !"code".equals(query.get("response_type"))) {
            send(exchange, 400, "text/plain", "a code request needs client_id and redirect_uri");
            return;
        }
        // Scope, nonce and any PKCE challenge are ignored, and redirect_uri is used as given,
        // where an OpenID Connect provider checks it against the client's registered addresses;
        // the code is random and kept nowhere, so it cannot be redeemed for a token.
        byte[] code = new byte[16];
        RANDOM.nextBytes(code);
        String location = redirect + (redirect.contains("?") ? "&" : "?")
                + "code=" + Base64.getUrlEncoder().withoutPadding().encodeToString(code);
        if (query.containsKey("state")) location += "&state=" + URLEncoder.encode(query.get("state"), "UTF-8");
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private static String decode(String text) throws IOException {
        return URLDecoder.decode(text, "UTF-8");
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

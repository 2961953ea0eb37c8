// Stand-in for Samsung's Knox attestation server, which can't be reached here; built on the JDK's HTTP server alone.
// POST /nonces issues a one-time nonce; POST /blobs?nonce=N takes the blob's bytes, uses N up and gives the verdict:
// "Yes" when the blob carries N. Both refuse a request without the header x-knox-attest-api-key equal to the key.
package knox;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class KnoxAttestationServer {

    private static final String KEY_HEADER = "x-knox-attest-api-key";

    private final String key;
    private final SecureRandom random = new SecureRandom();
    private final Set<String> issued = ConcurrentHashMap.newKeySet();
    private final Set<String> used = ConcurrentHashMap.newKeySet();

    private KnoxAttestationServer(String key) {
        this.key = key;
    }

    public static HttpServer start(int port, String key) throws IOException {
        KnoxAttestationServer knox = new KnoxAttestationServer(key);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/nonces", knox::nonces);
        server.createContext("/blobs", knox::blobs);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("Knox attestation stand-in on http://localhost:" + server.getAddress().getPort());
    }

    private void nonces(HttpExchange exchange) throws IOException {
        if (refused(exchange)) {
            return;
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String nonce = HexFormat.of().formatHex(bytes);
        issued.add(nonce);
        answer(exchange, 200, "{\"nonce\":\"" + nonce + "\"}");
    }

    private void blobs(HttpExchange exchange) throws IOException {
        if (refused(exchange)) {
            return;
        }
        String nonce = nonceOf(exchange.getRequestURI().getRawQuery());
        byte[] blob = exchange.getRequestBody().readAllBytes();
        if (nonce == null || !issued.contains(nonce)) {
            answer(exchange, 400, "{\"errMsg\":\"nonce was never issued\"}");
        } else if (!used.add(nonce)) {
            answer(exchange, 400, "{\"errMsg\":\"nonce already used\"}");
        } else if (new String(blob, StandardCharsets.ISO_8859_1).contains(nonce)) {
            answer(exchange, 200, "{\"status\":\"OK\",\"verdict\":\"Yes\"}");
        } else {
            answer(exchange, 200, "{\"status\":\"FAIL\",\"verdict\":\"No\"}");
        }
    }

    private boolean refused(HttpExchange exchange) throws IOException {
        if (key.equals(exchange.getRequestHeaders().getFirst(KEY_HEADER))) {
            return false;
        }
        answer(exchange, 403, "{\"errMsg\":\"wrong or missing API key\"}");
        return true;
    }

    private static String nonceOf(String query) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("nonce=")) {
                    return URLDecoder.decode(pair.substring("nonce=".length()), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

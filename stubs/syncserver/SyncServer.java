// Stand-in for the app's sync server (the real one can't be had): keeps in memory the users' push
// ids, invitations, shared carts and, per user, the GcmMessage JSON it would push to them.
package syncserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * POST (form fields) register user,id | invite user,to | answer user,accepted (replies the inviter)
 * | cart user,items[,to] | done user,to. GET cart?user= | messages?user= (JSON array) | gcm-id?user=.
 * Unknown users, invitations and carts get 404.
 */
public class SyncServer {

    private final HttpServer server;
    private final Map<String, String> pushIds = new HashMap<>();
    private final Map<String, String> invitations = new HashMap<>(); // invited -> inviter
    private final Map<String, String> carts = new HashMap<>(); // user -> JSON array of items
    private final Map<String, List<String>> messages = new HashMap<>(); // user -> GcmMessage JSON

    private SyncServer(HttpServer server) {
        this.server = server;
    }

    public static SyncServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        SyncServer sync = new SyncServer(http);
        http.createContext("/", sync::handle);
        http.start();
        return sync;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://localhost:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        SyncServer sync = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Sync server at " + sync.url());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = parse(exchange.getRequestURI().getRawQuery());
        p.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        boolean post = "POST".equals(exchange.getRequestMethod());
        String user = p.get("user");
        String to = p.get("to");
        String reply = "ok";
        switch (exchange.getRequestURI().getPath().substring(1)) {
            case "register":
                pushIds.put(user, p.get("id"));
                break;
            case "invite":
                if (pushIds.containsKey(to)) {
                    invitations.put(to, user);
                    queue(to, 1, user, user);
                } else {
                    reply = null;
                }
                break;
            case "answer":
                reply = invitations.remove(user);
                if (reply != null) {
                    queue(reply, 2, user, Boolean.parseBoolean(p.get("accepted")) ? "2" : "1");
                }
                break;
            case "cart":
                if (!post) {
                    reply = carts.get(user);
                } else {
                    carts.put(user, p.get("items"));
                    if (to != null) {
                        queue(to, 4, user, user);
                    }
                }
                break;
            case "done":
                queue(to, 5, user, user);
                break;
            case "messages":
                reply = "[" + String.join(",", messages.getOrDefault(user, new ArrayList<>())) + "]";
                break;
            case "gcm-id":
                reply = pushIds.get(user);
                break;
            default:
                reply = null;
        }
        byte[] body = (reply == null ? "not found" : reply).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void queue(String user, int type, String sender, String data) {
        messages.computeIfAbsent(user, k -> new ArrayList<>())
                .add("{\"type\":" + type + ",\"sender\":" + quote(sender) + ",\"data\":" + quote(data) + "}");
    }

    private static String quote(String text) {
        return text == null ? "null" : "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> fields = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }
}

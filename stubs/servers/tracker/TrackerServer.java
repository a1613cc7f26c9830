// Replacement for the attribution tracker's server that InstallReferrerTracker.trackerUrl names:
// Install.php and RegisterActions.php take the JSON of InstallInfo and ActionAdSettings, keep what
// they receive, and answer {"ec":0,"em":...} when the body carries what the call needs (a package
// name; a tid for an install; actions for RegisterActions), a non-zero ec with a message otherwise.
// It also serves a minimal offer page for the in-house interstitial at /offer.html.
// Run on this machine with the README's command (port 8089 by default); tests use port 0.
package tracker;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TrackerServer {
    public static final int DEFAULT_PORT = 8089;

    static final String OFFER_PAGE = "<!DOCTYPE html><html><head>"
            + "<meta name=\"viewport\" content=\"width=device-width\">"
            + "<script>var adUrl = location.href;</script></head>"
            + "<body style=\"text-align:center;font-family:sans-serif\"><p>Offer</p>"
            + "<button class=\"openTrigger\">Open</button> <button class=\"closeTrigger\">Close</button>"
            + "</body></html>";

    /** The bodies accepted, in the order received. */
    public final List<JsonObject> installs = new CopyOnWriteArrayList<>();
    public final List<JsonObject> actions = new CopyOnWriteArrayList<>();

    private final HttpServer server;

    public TrackerServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/Install.php", ex -> reply(ex, "application/json", register(ex, installs, "tid")));
        server.createContext("/RegisterActions.php", ex -> reply(ex, "application/json", register(ex, actions, "actions")));
        server.createContext("/offer.html", ex -> reply(ex, "text/html", OFFER_PAGE));
        server.start();
    }

    public static void main(String[] args) throws IOException {
        TrackerServer server = new TrackerServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Tracker replacement at " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private static String register(HttpExchange exchange, List<JsonObject> kept, String needed) {
        JsonObject body;
        try {
            body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return answer(1, "body is not a JSON object");
        }
        if (!filled(body, "packageName")) return answer(2, "packageName missing");
        if (!filled(body, needed)) return answer(3, needed + " missing");
        kept.add(body);
        return answer(0, "ok");
    }

    private static boolean filled(JsonObject body, String key) {
        JsonElement value = body.get(key);
        if (value == null || value.isJsonNull()) return false;
        return value.isJsonArray() ? value.getAsJsonArray().size() > 0 : !value.getAsString().isEmpty();
    }

    private static String answer(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("ec", code);
        answer.addProperty("em", message);
        return answer.toString();
    }

    private static void reply(HttpExchange exchange, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

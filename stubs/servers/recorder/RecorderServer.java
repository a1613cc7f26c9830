// Stands in for the session recorder's server (the one pro.userx and app.capture call), on a free
// loopback port: api/getConfigs, api/uploadSessionV2, api/uploadVideo and api/uploadAppIcon. A call
// needs the Api-Key header with the server's key and a body of its kind; an accepted call is kept
// for a test to read. Replies are {status, data}: OK, or ERROR for a bad key or body.
package recorder;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class RecorderServer {
    /** One accepted call: its path under api/, its StreamName header and its body. */
    public static class Call {
        public final String path;
        public final String streamName;
        public final byte[] body;

        Call(String path, String streamName, byte[] body) {
            this.path = path;
            this.streamName = streamName;
            this.body = body;
        }
    }

    /** The data of the config download's reply. */
    public final Map<String, Object> configs = new LinkedHashMap<>();
    /** The session upload's answer to whether its video may follow. */
    public volatile boolean canUploadVideo = true;

    private final String key;
    private final List<Call> calls = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public RecorderServer(String key) throws IOException {
        this.key = key;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    public String url() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public List<Call> calls(String path) {
        List<Call> found = new ArrayList<>();
        for (Call call : calls) {
            if (call.path.equals(path)) {
                found.add(call);
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        byte[] body = exchange.getRequestBody().readAllBytes();
        String streamName = exchange.getRequestHeaders().getFirst("StreamName");
        boolean ok = key.equals(exchange.getRequestHeaders().getFirst("Api-Key")) && validBody(path, body, streamName);
        String data = "null";
        if (ok) {
            calls.add(new Call(path, streamName, body));
            if (path.equals("uploadSessionV2")) {
                data = "{\"canUploadVideo\":" + canUploadVideo + "}";
            } else if (path.equals("getConfigs")) {
                data = new Gson().toJson(configs);
            }
        }
        byte[] reply = ("{\"status\":\"" + (ok ? "OK" : "ERROR") + "\",\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    /**
     * Configs and icon: a JSON object with the app's package (and the icon as base64). Session:
     * lines of JSON objects with a type. Video: whole frames (time, length, bytes), nothing else.
     */
    private static boolean validBody(String path, byte[] body, String streamName) {
        try {
            String text = new String(body, StandardCharsets.UTF_8);
            switch (path) {
                case "getConfigs":
                    return JsonParser.parseString(text).getAsJsonObject().has("appPackage");
                case "uploadAppIcon":
                    JsonObject icon = JsonParser.parseString(text).getAsJsonObject();
                    return icon.has("appPackage") && Base64.getMimeDecoder().decode(icon.get("icon").getAsString()).length > 0;
                case "uploadSessionV2":
                    for (String line : text.split("\n")) {
                        if (!JsonParser.parseString(line).getAsJsonObject().has("type")) {
                            return false;
                        }
                    }
                    return streamName != null && body.length > 0;
                case "uploadVideo":
                    DataInputStream frames = new DataInputStream(new ByteArrayInputStream(body));
                    while (frames.available() > 0) {
                        frames.readLong();
                        int length = frames.readInt();
                        if (length <= 0) {
                            return false;
                        }
                        frames.readFully(new byte[length]);
                    }
                    return streamName != null && body.length > 0;
                default:
                    return false;
            }
        } catch (Exception e) {
            return false;
        }
    }
}

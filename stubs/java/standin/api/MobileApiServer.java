// Stand-in for the club's mobile API server: answers the ApiInterface calls the app makes, on 127.0.0.1 only,
// from its data file (stubs/data/api.json) and what it is sent.
package standin.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * api.json: {"images": {name: base64 bytes}, "locations": {location id: [events list items]}}; the text API_BASE in
 * it becomes baseUrl(). Served: uuid.php, change_password.php, upload_profile_image.php, events_list.php,
 * branoza-subscriptions, images/&lt;name&gt;; anything else is a 404.
 */
public class MobileApiServer {
    private final File dataFile;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> subscriptions = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, Map<String, String>> members = new ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private JsonObject locations;
    private HttpServer server;

    public MobileApiServer(File dataFile) {
        this.dataFile = dataFile;
    }

    /** Starts once and loads the data file; returns the port. */
    public synchronized int start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
                JsonObject data = JsonParser.parseString(text.replace("API_BASE", baseUrl())).getAsJsonObject();
                for (Map.Entry<String, JsonElement> image : data.getAsJsonObject("images").entrySet()) {
                    images.put(image.getKey(), Base64.getDecoder().decode(image.getValue().getAsString()));
                }
                locations = data.getAsJsonObject("locations");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            server.createContext("/", this::handle);
            server.start();
        }
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + start() + "/";
    }

    /** Every request so far as "METHOD /path?rawquery", in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The fields a member registered with (uuid.php), with "password" as last set; null if unknown. */
    public Map<String, String> member(String uuid) {
        return members.get(uuid);
    }

    /** Stored image bytes by name ("<uuid>.jpg" for uploaded profile images); null if none. */
    public byte[] image(String name) {
        return images.get(name);
    }

    /** The JSON bodies posted to branoza-subscriptions, in order. */
    public List<String> subscriptions() {
        synchronized (subscriptions) {
            return new ArrayList<>(subscriptions);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        requests.add(exchange.getRequestMethod() + " " + path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
        Map<String, String> query = query(uri.getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            query.putAll(query(new String(body, StandardCharsets.UTF_8)));
        }
        try {
            if (path.equals("/uuid.php")) {
                json(exchange, register(query));
            } else if (path.equals("/change_password.php")) {
                json(exchange, changePassword(query));
            } else if (path.equals("/upload_profile_image.php")) {
                json(exchange, upload(contentType, body, query));
            } else if (path.equals("/events_list.php")) {
                json(exchange, events(query));
            } else if (path.equals("/branoza-subscriptions")) {
                String request = new String(body, StandardCharsets.UTF_8);
                JsonParser.parseString(request).getAsJsonObject();
                subscriptions.add(request);
                json(exchange, status("success", "Subscription saved"));
            } else if (path.startsWith("/images/") && images.containsKey(path.substring(8))) {
                send(exchange, 200, URLConnection.guessContentTypeFromName(path), images.get(path.substring(8)));
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            json(exchange, status("error", "Bad request: " + e));
        }
    }

    /** Registers (or updates) the member under its uuid with every field sent. */
    private JsonObject register(Map<String, String> query) {
        String uuid = query.get("uuid");
        if (isEmpty(uuid) || isEmpty(query.get("email_address"))) {
            return status("error", "uuid and email_address are required");
        }
        members.computeIfAbsent(uuid, k -> new ConcurrentHashMap<String, String>()).putAll(query);
        JsonObject answer = status("success", "User registered");
        answer.addProperty("uuid", uuid);
        return answer;
    }

    private JsonObject changePassword(Map<String, String> query) {
        String password = query.get("new_password");
        if (isEmpty(query.get("uuid"))) {
            return status("error", "uuid is required");
        }
        if (isEmpty(password) || !password.equals(query.get("confirm_password"))) {
            return status("error", "Passwords do not match");
        }
        members.computeIfAbsent(query.get("uuid"), k -> new ConcurrentHashMap<String, String>()).put("password", password);
        return status("success", "Password changed");
    }

    /** Keeps the multipart file part as <uuid>.jpg: uuid from the query, else the part's file name without extension. */
    private JsonObject upload(String contentType, byte[] body, Map<String, String> query) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int nameAt = text.indexOf("filename=\"") + 10;
        if (contentType == null || !contentType.contains("boundary=") || nameAt < 10) {
            return status("error", "No file sent");
        }
        String fileName = text.substring(nameAt, text.indexOf('"', nameAt));
        int from = text.indexOf("\r\n\r\n", nameAt) + 4;
        int to = text.indexOf("\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9), from);
        String uuid = query.containsKey("uuid") ? query.get("uuid") : fileName.replaceFirst("\\.[^.]*$", "");
        images.put(uuid + ".jpg", text.substring(from, to).getBytes(StandardCharsets.ISO_8859_1));
        JsonObject answer = status("success", "Image uploaded");
        answer.addProperty("image", uuid + ".jpg");
        return answer;
    }

    /** The items of each requested location ("10,20" or "10:mid,..."), in request order. */
    private JsonArray events(Map<String, String> query) {
        JsonArray answer = new JsonArray();
        for (String location : String.valueOf(query.get("locations")).split(",")) {
            JsonElement items = locations.get(location.split(":")[0].trim());
            if (items != null) {
                answer.addAll(items.getAsJsonArray());
            }
        }
        return answer;
    }

    private static JsonObject status(String status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("message", message);
        return answer;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** A {"status":"error"} answer goes out as HTTP 400, anything else as 200. */
    private static void json(HttpExchange exchange, JsonElement answer) throws IOException {
        boolean error = answer.isJsonObject() && "error".equals(answer.getAsJsonObject().get("status").getAsString());
        send(exchange, error ? 400 : 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

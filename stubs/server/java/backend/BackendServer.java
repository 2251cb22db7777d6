/*
 * Stand-in for the coupon server (crm.backend.example), the voice server (voice.example and
 * app.example's home images) and the emergency server, which cannot be reached here. Serves the
 * paths the app's request classes call, on 127.0.0.1, computing every reply from the request and
 * the state in Store; also the images and logos those replies name.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.imageio.ImageIO;

/**
 * Start with {@link #start(int)}, point the app at {@link #url()} through the system property
 * backend.url, read {@link #requests()} to see what it was sent, {@link #stop()} when done.
 */
public class BackendServer {

    /** One request: method, path, the part of the path after the route's prefix, fields and body. */
    static final class Req {
        String method, path, tail, body, base, authorization;
        final Map<String, String> fields = new HashMap<>();
        JsonObject json;

        /** The first non-empty field among the given names, or "". */
        String field(String... names) {
            for (String n : names) {
                String v = fields.get(n);
                if (v != null && !v.isEmpty()) return v;
            }
            return "";
        }
    }

    /** A reply other than JSON with status 200. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] bytes;

        Reply(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    private static final class Route {
        final String method, prefix;
        final Function<Req, Object> handler;

        Route(String method, String prefix, Function<Req, Object> handler) {
            this.method = method;
            this.prefix = prefix;
            this.handler = handler;
        }
    }

    private final HttpServer http;
    private final Store store;
    private final List<Route> routes = new ArrayList<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private BackendServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
        // Coupon server (Utils.getDatosBaseUrl)
        route("GET", "/api/coupon/check/", store::check);
        route("POST", "/api/coupon/check_new", store::checkQr);
        route("POST", "/api/coupon/token/create", store::createToken);
        route("POST", "/api/coupon/redeem/", store::redeem);
        route("POST", "/api/coupon/suspend/", r -> store.unlink(r, "suspended"));
        route("POST", "/api/coupon/expire/", r -> store.unlink(r, "expired"));
        route("POST", "/api/wallia/redeem", store::wallia);
        route("POST", "/api/validate/", store::validate);
        route("POST", "/api/emergency/set-phones", store::setPhones);
        route("POST", "/api/emergency/send-message", store::sendMessage);
        route("GET", "/api/emergency/getStatusBE/", store::statusBE);
        route("GET", "/api/emergency/services/", store::services);
        // Voice server (Utils.getVozBaseUrl)
        route("POST", "/v3_beta/secciones/POST_getImageFromCoupon.php", store::vozImage);
        route("GET", "/v3_beta/secciones/home/", store::vozHome);
        route("POST", "/v3_beta/secciones/POST_MakeCall.php", store::makeCall);
        http.createContext("/", this::handle);
    }

    private void route(String method, String prefix, Function<Req, Object> handler) {
        routes.add(new Route(method, prefix, handler));
    }

    /** Listens on 127.0.0.1:port (0 picks a free port) with the data file of system property backend.data. */
    public static BackendServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            BackendServer server = new BackendServer(http,
                    Store.load(System.getProperty("backend.data", "stubs/server/data.json")));
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Forgets every change and every request seen: the data file's state again. */
    public void reset() {
        store.reset(System.getProperty("backend.data", "stubs/server/data.json"));
        requests.clear();
    }

    public void stop() {
        http.stop(0);
    }

    /** Every request seen so far, as "METHOD path body" lines (body on one line). */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public static void main(String[] args) {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Backend stand-in listening on " + server.url());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = read(ex);
            requests.add(r.method + " " + ex.getRequestURI() + " " + r.body.replaceAll("\\s*\\n\\s*", " ").trim());
            Object out = dispatch(r);
            Reply reply = out instanceof Reply ? (Reply) out
                    : out instanceof String ? new Reply(200, "text/plain; charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8))
                    : new Reply(200, "application/json; charset=utf-8", Store.GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
            if (reply.bytes.length > 0) ex.getResponseBody().write(reply.bytes);
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private Object dispatch(Req r) {
        for (Route route : routes) {
            if (!r.path.startsWith(route.prefix)) continue;
            if (!route.method.equals(r.method)) {
                return new Reply(405, "application/json", Store.GSON.toJson(
                        Store.obj("success", false, "message", "Método no permitido")).getBytes(StandardCharsets.UTF_8));
            }
            r.tail = r.path.substring(route.prefix.length());
            return route.handler.apply(r);
        }
        if (r.method.equals("GET") && r.path.matches("(?i).*\\.(png|jpe?g|gif)")) {
            return new Reply(200, "image/png", png(r.path));
        }
        return new Reply(404, "application/json", Store.GSON.toJson(
                Store.obj("success", false, "message", "Ruta no encontrada")).getBytes(StandardCharsets.UTF_8));
    }

    /** Query and body fields alike; a JSON body's values are read as text, a form body is decoded. */
    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        r.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
        r.authorization = ex.getRequestHeaders().getFirst("Authorization");
        decodeForm(ex.getRequestURI().getRawQuery(), r.fields);
        String body = r.body.trim();
        if (body.startsWith("{")) {
            try {
                r.json = JsonParser.parseString(body).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : r.json.entrySet()) {
                    JsonElement v = e.getValue();
                    r.fields.put(e.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            } catch (RuntimeException e) {
                r.json = null;
            }
        } else if (body.contains("=")) {
            decodeForm(body, r.fields);
        }
        return r;
    }

    private static void decodeForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** A 48x48 PNG of one colour chosen by the path, so different images look different. */
    static byte[] png(String path) {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.65f, 0.8f);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}

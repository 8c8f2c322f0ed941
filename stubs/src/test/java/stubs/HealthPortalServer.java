/*
 * Stand-in for the health portal server (https://health-portal.example/) that every client of the
 * app talks to; the real one cannot be reached here. It runs in-process on the JDK's own HTTP
 * server, on 127.0.0.1 and a free port, and sets the system property health_portal_url so that
 * the app's clients talk to it. Each area's routes compute their answers from the request and the
 * data files in stubs/src/test/resources/server/; an unknown path answers 404.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class HealthPortalServer {
    public interface Route {
        Response handle(Request request) throws Exception;
    }

    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> form = new LinkedHashMap<>();

        Request(String method, String path) {
            this.method = method;
            this.path = path;
        }

        /** A query parameter, or else a form field of the body. */
        public String param(String name) {
            return query.containsKey(name) ? query.get(name) : form.get(name);
        }
    }

    public static class Response {
        final int code;
        final String type;
        final byte[] body;

        public Response(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        public static Response json(Object json) {
            return text(json.toString());
        }

        public static Response text(String text) {
            return new Response(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Response notFound() {
            return new Response(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static HealthPortalServer instance;
    private final HttpServer server;
    private final Map<String, Route> routes = new LinkedHashMap<>();

    private HealthPortalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts the server once per process and points the app at it. */
    public static synchronized HealthPortalServer start() throws IOException {
        if (instance == null) {
            instance = new HealthPortalServer();
            // Each area registers its routes here, one line each.
            AppRoutes.register(instance);
            LibsRoutes.register(instance);
            WeatherRoutes.register(instance);
            SputnikRoutes.register(instance);
        }
        System.setProperty("health_portal_url", instance.url());
        return instance;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Answers requests whose path (without the leading slash) is this one, or starts with it when it ends with '/'. */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** A data file of the stand-in, as text. */
    public static String data(String name) throws IOException {
        byte[] bytes = resource(name);
        if (bytes == null) {
            throw new IOException("No data file " + name);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** A data file of the stand-in, or null when there is none. */
    public static byte[] resource(String name) throws IOException {
        try (InputStream in = HealthPortalServer.class.getResourceAsStream("/server/" + name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private Route find(String path) {
        Route exact = routes.get(path);
        if (exact != null) {
            return exact;
        }
        for (Map.Entry<String, Route> entry : routes.entrySet()) {
            if (entry.getKey().endsWith("/") && path.startsWith(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath().substring(1));
            parse(exchange.getRequestURI().getRawQuery(), request.query);
            readBody(exchange, request);
            Route route = find(request.path);
            response = route == null ? Response.notFound() : route.handle(request);
            if (response == null) {
                response = Response.notFound();
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", response.type);
        exchange.sendResponseHeaders(response.code, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    private static void parse(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void readBody(HttpExchange exchange, Request request) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(body);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || body.size() == 0) {
            return;
        }
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parse(body.toString(StandardCharsets.UTF_8), request.form);
        } else if (type.startsWith("multipart/form-data")) {
            // Parts are split on the boundary in a byte-preserving charset, then decoded as UTF-8.
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
            String raw = body.toString(StandardCharsets.ISO_8859_1);
            for (String part : raw.split(java.util.regex.Pattern.quote(boundary))) {
                int headersEnd = part.indexOf("\r\n\r\n");
                int nameStart = part.indexOf("name=\"");
                if (headersEnd < 0 || nameStart < 0 || nameStart > headersEnd) {
                    continue;
                }
                String name = part.substring(nameStart + 6, part.indexOf('"', nameStart + 6));
                String content = part.substring(headersEnd + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
                request.form.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }
}

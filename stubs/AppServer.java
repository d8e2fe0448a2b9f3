/*
 * Stand-in for the app's server (string domain, http://localhost:8080/). It is not the real service
 * that builds an app from a website: it takes the build request and the crash report at the paths
 * of ApiService, prints what it got, and answers a build request with a line made from it.
 * Run with the JDK alone: java stubs/AppServer.java
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class AppServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
        server.createContext("/build", exchange -> {
            Map<String, String> parts = multipart(exchange);
            String name = text(parts.get("name")), url = text(parts.get("url"));
            int iconBytes = parts.getOrDefault("icon", "").length();
            System.out.println("build request: name=" + name + " url=" + url + " icon=" + iconBytes + " bytes");
            answer(exchange, "Building " + name + " from " + url + " with an icon of " + iconBytes + " bytes");
        });
        server.createContext("/error", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("crash report:\n" + URLDecoder.decode(form.replaceFirst("^report=", ""), StandardCharsets.UTF_8));
            answer(exchange, "report received");
        });
        server.start();
        System.out.println("stand-in server on http://localhost:8080/");
    }

    /** The parts of a multipart/form-data body by name, read as ISO-8859-1 so that a file keeps its byte count */
    private static Map<String, String> multipart(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String> parts = new HashMap<>();
        for (String part : body.split(Pattern.quote(boundary))) {
            int nameStart = part.indexOf("name=\"") + 6, headersEnd = part.indexOf("\r\n\r\n");
            if (nameStart >= 6 && headersEnd >= 0) {
                parts.put(part.substring(nameStart, part.indexOf('"', nameStart)), part.substring(headersEnd + 4, part.length() - 2));
            }
        }
        return parts;
    }

    private static String text(String part) {
        return part == null ? "" : new String(part.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}

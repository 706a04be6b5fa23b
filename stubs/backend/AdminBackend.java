/*
 * Stand-in for the app's admin backend: the hosts in the app's URLs (collage-api.example,
 * api.example, collage-backend.example) are its maker's and can't be reached from here. It runs
 * on this machine only (loopback) and serves:
 *   GET  /admin/service/app_link/2/33  the exit screen's apps, from apps.json beside this file
 *   GET  /admin/images/NAME            the apps' icons, from images/ beside this file
 *   POST /admin/service/storeGCM       prints the app_id and device_token form fields it gets
 *                                      ("storeGCM app_id=... device_token=...") and answers
 *                                      {"status":"true"}
 * Start: java stubs/backend/AdminBackend.java PORT   (0 takes a free port; the first line printed
 * gives it). The app's URLs are absolute, so the backend takes them as their HTTP proxy: run the
 * app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class AdminBackend {

    public static void main(String[] args) throws Exception {
        final Path dir = Paths.get(AdminBackend.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);

        server.createContext("/admin/service/app_link/2/33", exchange ->
                send(exchange, 200, "application/json", Files.readAllBytes(dir.resolve("apps.json"))));

        server.createContext("/admin/images/", exchange -> {
            Path icon = dir.resolve("images").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName());
            if (Files.isRegularFile(icon)) {
                send(exchange, 200, "image/png", Files.readAllBytes(icon));
            } else {
                send(exchange, 404, "text/plain", "no such icon".getBytes(StandardCharsets.UTF_8));
            }
        });

        server.createContext("/admin/service/storeGCM", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
                }
            }
            System.out.println("storeGCM app_id=" + form.get("app_id") + " device_token=" + form.get("device_token"));
            send(exchange, 200, "application/json", "{\"status\":\"true\"}".getBytes(StandardCharsets.UTF_8));
        });

        server.start();
        System.out.println("AdminBackend listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

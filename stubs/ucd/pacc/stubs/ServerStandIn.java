/*
 * A small stand-in for the deployment server, which cannot be had here. It serves only what this
 * program asks for, from data files it is given:
 *   GET /cli/tags?objectType=Resource|Component       the JSON array of {"id", "name"} tags
 *   GET /cli/postProcessingScript/script?script=NAME  the file NAME.json in the scripts folder
 * Every request needs basic auth with the given username and password (401 otherwise); anything
 * it does not hold answers 404.
 *
 * Tests start it in-process with start(...). By hand (JDK 11+):
 *   java stubs/ucd/pacc/stubs/ServerStandIn.java --port 8080 --username U --password P \
 *       --resource-tags FILE --component-tags FILE --scripts DIR
 */
package ucd.pacc.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class ServerStandIn {

    /**
     * Port 0 takes a free port; server.getAddress().getPort() tells which.
     */
    public static HttpServer start(int port, String username, String password, Path resourceTags,
            Path componentTags, Path scriptsDir) throws IOException {
        String expectedAuth = "Basic " + Base64.getEncoder()
                .encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                if (!expectedAuth.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"stand-in\"");
                    exchange.sendResponseHeaders(401, -1);
                    return;
                }
                Path file = null;
                if (exchange.getRequestMethod().equals("GET")) {
                    String path = exchange.getRequestURI().getPath();
                    Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
                    if (path.equals("/cli/tags")) {
                        if ("Resource".equals(query.get("objectType"))) {
                            file = resourceTags;
                        } else if ("Component".equals(query.get("objectType"))) {
                            file = componentTags;
                        }
                    } else if (path.equals("/cli/postProcessingScript/script") && query.get("script") != null) {
                        file = scriptsDir.resolve(query.get("script") + ".json");
                    }
                }
                if (file == null || !Files.isRegularFile(file)) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                byte[] body = Files.readAllBytes(file);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            options.put(args[i], args[i + 1]);
        }
        String[] names = {"--port", "--username", "--password", "--resource-tags", "--component-tags", "--scripts"};
        for (String name : names) {
            if (!options.containsKey(name)) {
                System.err.println("Usage: ServerStandIn --port N --username U --password P"
                        + " --resource-tags FILE --component-tags FILE --scripts DIR");
                System.exit(2);
            }
        }
        HttpServer server = start(Integer.parseInt(options.get("--port")), options.get("--username"),
                options.get("--password"), Paths.get(options.get("--resource-tags")),
                Paths.get(options.get("--component-tags")), Paths.get(options.get("--scripts")));
        System.out.println("ServerStandIn listening on http://127.0.0.1:" + server.getAddress().getPort());
    }
}

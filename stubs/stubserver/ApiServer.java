/*
 * Stand-in for the timetable API server, written for this project. It serves GET /version and
 * GET /all from one JSON data file, read again on every request, on the host and port that
 * src/main/assets/config.properties names.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

public class ApiServer {

    public static final String DEFAULT_DATA_FILE = "stubs/stubserver/timetable.json";
    private static final String CONFIG_FILE = "src/main/assets/config.properties";

    private final HttpServer server;
    private final Path dataFile;

    private ApiServer(HttpServer server, Path dataFile) {
        this.server = server;
        this.dataFile = dataFile;
    }

    /**
     * Starts serving dataFile (path relative to the project root, the working directory).
     */
    public static ApiServer start(String dataFile) throws IOException {
        Properties config = new Properties();
        try (InputStream in = Files.newInputStream(Paths.get(CONFIG_FILE))) {
            config.load(in);
        }
        String base = config.getProperty("api_path", "/");
        HttpServer server = HttpServer.create(new InetSocketAddress(config.getProperty("api_host"),
                Integer.parseInt(config.getProperty("api_port"))), 0);
        ApiServer api = new ApiServer(server, Paths.get(dataFile));
        server.createContext(base + "version", exchange -> api.handle(exchange, base + "version", true));
        server.createContext(base + "all", exchange -> api.handle(exchange, base + "all", false));
        server.start();
        return api;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange, String path, boolean versionOnly) throws IOException {
        try {
            if (!"GET".equals(exchange.getRequestMethod()) || !path.equals(exchange.getRequestURI().getPath())) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            String json = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
            if (versionOnly) {
                JsonObject data = JsonParser.parseString(json).getAsJsonObject();
                JsonObject version = new JsonObject();
                version.add("app", data.get("app"));
                version.add("version", data.get("version"));
                json = version.toString();
            }
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    public static void main(String[] args) throws IOException {
        String dataFile = args.length > 0 ? args[0] : DEFAULT_DATA_FILE;
        InetSocketAddress address = start(dataFile).server.getAddress();
        System.out.println("ApiServer listening on http://" + address.getHostString() + ":" + address.getPort()
                + "/ serving " + dataFile);
    }
}

package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for the maker's resource and store service (which can't be had here): a small HTTP
 * server on 127.0.0.1 that serves the resource packages, GET /packages/NAME.apk, from a folder
 * (the build puts them in target/packages), each package's icon, GET /icons/NAME.png, and the
 * camera's sticker catalogue, GET /stickers.json: catalogue/stickers.json beside this file, with
 * each sticker's "package" turned into the addresses of its package and icon; and the store's
 * catalogue, GET /catalogue/216.json: catalogue/store.json with its addresses made this server's.
 */
public class ResourceServer {

    private final HttpServer http;
    private final File packages;

    public ResourceServer(int port, File packages) throws IOException {
        this.packages = packages;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/packages/", this::servePackage);
        http.createContext("/icons/", this::serveIcon);
        http.createContext("/stickers.json", this::serveStickers);
        http.createContext("/catalogue/", this::serveCatalogue);
    }

    /** The store's catalogue (sort key 216): catalogue/store.json with its addresses made ours. */
    private void serveCatalogue(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/catalogue/216.json")) {
            answer(exchange, null, null);
            return;
        }
        String json = new String(Files.readAllBytes(new File("stubs/server/catalogue/store.json").toPath()),
                StandardCharsets.UTF_8).replace("http://store/", address(exchange));
        answer(exchange, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private String address(HttpExchange exchange) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    private void serveStickers(HttpExchange exchange) throws IOException {
        try {
            answer(exchange, "application/json", stickers(exchange).getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        }
    }

    private String stickers(HttpExchange exchange) throws IOException, JSONException {
        JSONObject catalogue = new JSONObject(new String(Files.readAllBytes(
                new File("stubs/server/catalogue/stickers.json").toPath()), StandardCharsets.UTF_8));
        JSONArray groups = catalogue.getJSONArray("groups");
        for (int i = 0; i < groups.length(); i++) {
            JSONArray stickers = groups.getJSONObject(i).getJSONArray("stickers");
            for (int j = 0; j < stickers.length(); j++) {
                JSONObject sticker = stickers.getJSONObject(j);
                String name = (String) sticker.remove("package");
                sticker.put("url", address(exchange) + "packages/" + name + ".apk");
                sticker.put("icon", address(exchange) + "icons/" + name + ".png");
            }
        }
        return catalogue.toString();
    }

    private void serveIcon(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/icons/".length());
        File file = new File(packages, name.replaceAll("\\.png$", ".apk"));
        if (name.contains("/") || !file.isFile()) {
            answer(exchange, null, null);
            return;
        }
        try (ZipFile apk = new ZipFile(file)) {
            ZipEntry icon = apk.getEntry("res/drawable/icon.png");
            if (icon == null) {
                answer(exchange, null, null);
                return;
            }
            try (InputStream in = apk.getInputStream(icon)) {
                answer(exchange, "image/png", in.readAllBytes());
            }
        }
    }

    public ResourceServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    private void servePackage(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/packages/".length());
        File file = new File(packages, name);
        answer(exchange, "application/vnd.android.package-archive",
                name.contains("/") || !file.isFile() ? null : Files.readAllBytes(file.toPath()));
    }

    /** The body with its type, or 404 for none. */
    private static void answer(HttpExchange exchange, String type, byte[] body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

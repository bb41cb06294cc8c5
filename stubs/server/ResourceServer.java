package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the maker's resource and store service (which can't be had here): a small HTTP
 * server on 127.0.0.1 that serves the resource packages, GET /packages/NAME.apk, from a folder
 * (the build puts them in target/packages).
 */
public class ResourceServer {

    private final HttpServer http;
    private final File packages;

    public ResourceServer(int port, File packages) throws IOException {
        this.packages = packages;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/packages/", this::servePackage);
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
        if (name.contains("/") || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

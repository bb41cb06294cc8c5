package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the face-merge service (a face-changing AI service that can't be had here): a
 * small HTTP server on 127.0.0.1 that answers FaceMerger's POST /merge (README, "Face-merge
 * wire format") from its input. For a known key it sends back the photo with the face rectangle
 * changed plainly: older is greyed and lined (more for 100 than 60), a smile is tinted warm, a
 * grimace green, the other gender pink for a male photo and blue for a female one. It refuses a
 * rectangle that is empty or outside the photo (422), a task past its request limit (429) and an
 * unknown key (404).
 */
public class FaceMergeServer {

    private final HttpServer http;
    private final int requestLimit;
    private final Map<String, Integer> requests = new HashMap<>();

    public FaceMergeServer(int port, int requestLimit) throws IOException {
        this.requestLimit = requestLimit;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/merge", this::merge);
    }

    public FaceMergeServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    private void merge(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            synchronized (requests) {
                String task = String.valueOf(query.get("task"));
                int count = requests.getOrDefault(task, 0) + 1;
                requests.put(task, count);
                if (count > requestLimit) {
                    answer(exchange, 429, null);
                    return;
                }
            }
            BufferedImage photo;
            try (InputStream in = exchange.getRequestBody()) {
                photo = ImageIO.read(in);
            }
            int left = Integer.parseInt(query.get("left"));
            int top = Integer.parseInt(query.get("top"));
            int right = Integer.parseInt(query.get("right"));
            int bottom = Integer.parseInt(query.get("bottom"));
            if (photo == null || left < 0 || top < 0 || right > photo.getWidth()
                    || bottom > photo.getHeight() || left >= right || top >= bottom) {
                answer(exchange, 422, null);
                return;
            }
            if (!change(photo, query.get("key"), query.get("gender"), left, top, right, bottom)) {
                answer(exchange, 404, null);
                return;
            }
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(photo, "jpg", jpeg);
            answer(exchange, 200, jpeg.toByteArray());
        } catch (RuntimeException e) {
            answer(exchange, 500, null);
        }
    }

    /** Changes the rectangle of the photo for the key; false for a key it doesn't know. */
    private static boolean change(BufferedImage photo, String key, String gender, int left, int top,
                                  int right, int bottom) {
        int grey;
        int lineEvery;
        int tint;
        if ("AGE_60_YEAR_OLD".equals(key)) {
            grey = 60;
            lineEvery = 8;
            tint = 0;
        } else if ("AGE_100_YEAR_OLD".equals(key)) {
            grey = 100;
            lineEvery = 4;
            tint = 0;
        } else if ("expression_smile".equals(key)) {
            grey = 0;
            lineEvery = 0;
            tint = 0xFFC107;
        } else if ("expression_grimace".equals(key)) {
            grey = 0;
            lineEvery = 0;
            tint = 0x4CAF50;
        } else if ("contrary".equals(key)) {
            grey = 0;
            lineEvery = 0;
            tint = "male".equals(gender) ? 0xEC407A : 0x1E88E5;
        } else {
            return false;
        }
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                int rgb = photo.getRGB(x, y);
                int r = (rgb >> 16) & 0xff;
                int g = (rgb >> 8) & 0xff;
                int b = rgb & 0xff;
                int luma = (r * 30 + g * 59 + b * 11) / 100;
                r = r + (luma - r) * grey / 100;
                g = g + (luma - g) * grey / 100;
                b = b + (luma - b) * grey / 100;
                if (lineEvery > 0 && (y - top) % lineEvery == 0) {
                    r = r * 2 / 3;
                    g = g * 2 / 3;
                    b = b * 2 / 3;
                }
                if (tint != 0) {
                    r = (r + ((tint >> 16) & 0xff)) / 2;
                    g = (g + ((tint >> 8) & 0xff)) / 2;
                    b = (b + (tint & 0xff)) / 2;
                }
                photo.setRGB(x, y, (r << 16) | (g << 8) | b);
            }
        }
        return true;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", body == null ? "text/plain" : "image/jpeg");
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}

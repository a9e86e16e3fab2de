// Test/dev replacement for the app's backend, written from the app's callers: one loopback HTTP port serving the
// JSON API (Global.serverV1 paths), the form API (Global.dsServerUrl paths), the H5 host (Global.h5Host pages and
// lib/gb2260/list.json), the picture captcha and a small file store for the COS upload stand-in. Not the real server.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.*;
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.*;
import javax.imageio.ImageIO;

/**
 * Routes each request on one loopback HttpServer through handle: picture-captcha GETs, JSON POSTs
 * under V1 and form POSTs under DS go to the shared Store, PUT and GET under COS write and read
 * its byte map, and any other GET without ".." is served from classpath resources under
 * /backend/h5. Each request body is read in full before routing, because the V1, DS and COS
 * branches all need it. A RuntimeException escaping the Store becomes a 500 carrying the exception
 * text, and the exchange is closed in the finally block. Requests run on a cached pool of daemon
 * threads, and stop shuts down both the server and that pool.
 */
public final class BackendServer {
    static final String V1 = "/gdjt-api-v2/api/v1/", DS = "/hy_dns_yn_training_api/v2/", COS = "/cos/", H5 = "/backend/h5";

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;

    private BackendServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        store = new Store(baseUrl());
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on 127.0.0.1:port (0 = a free port). */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public Store store() { return store; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(s.baseUrl());
    }

    private void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getRawPath(), method = x.getRequestMethod();
            byte[] body = x.getRequestBody().readAllBytes();
            if (path.startsWith(V1 + "captcha_certPic") && method.equals("GET")) {
                String phone = form(x.getRequestURI().getRawQuery()).getOrDefault("phone", "");
                send(x, 200, "image/png", png(store.newCaptcha(phone), 120, 44, true));
            } else if (path.startsWith(V1) && method.equals("POST")) {
                JsonNode req;
                try {
                    req = body.length == 0 ? Store.M.createObjectNode() : Store.M.readTree(body);
                } catch (IOException e) {
                    send(x, 400, "text/plain", "bad JSON".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                json(x, store.v1(path.substring(V1.length()), req.path("headers"), req.path("data")));
            } else if (path.startsWith(DS) && method.equals("POST")) {
                Map<String, String> f = form(x.getRequestURI().getRawQuery());
                f.putAll(form(new String(body, StandardCharsets.UTF_8)));
                json(x, store.ds(path.substring(DS.length()), f));
            } else if (path.startsWith(COS) && method.equals("PUT")) {
                store.putCosObject(URLDecoder.decode(path.substring(COS.length()), StandardCharsets.UTF_8), body);
                x.getResponseHeaders().set("ETag", "\"" + Store.md5(new String(body, StandardCharsets.ISO_8859_1)) + "\"");
                send(x, 200, "text/plain", new byte[0]);
            } else if (path.startsWith(COS) && method.equals("GET")) {
                String key = URLDecoder.decode(path.substring(COS.length()), StandardCharsets.UTF_8);
                byte[] b = store.cosObject(key);
                if (b == null) send(x, 404, "text/plain", "no such object".getBytes(StandardCharsets.UTF_8));
                else send(x, 200, type(key), b);
            } else if (method.equals("GET") && !path.contains("..")) {
                String name = URLDecoder.decode(path.equals("/") ? "/index.html" : path, StandardCharsets.UTF_8);
                try (InputStream in = BackendServer.class.getResourceAsStream(H5 + name)) {
                    if (in == null) send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    else send(x, 200, type(name), in.readAllBytes());
                }
            } else {
                send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            x.close();
        }
    }

    private static void json(HttpExchange x, JsonNode answer) throws IOException {
        if (answer == null) send(x, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
        else send(x, 200, "application/json;charset=UTF-8", Store.M.writeValueAsBytes(answer));
    }

    private static void send(HttpExchange x, int status, String type, byte[] b) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) x.getResponseBody().write(b);
    }

    /** Decodes a=1&b=2 (query string or form body). */
    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i < 0) m.put(URLDecoder.decode(kv, StandardCharsets.UTF_8), "");
            else m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String type(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".html")) return "text/html;charset=UTF-8";
        if (n.endsWith(".json")) return "application/json;charset=UTF-8";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".txt")) return "text/plain;charset=UTF-8";
        if (n.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    /** A PNG showing the text: a noisy captcha, or a plain labelled picture. */
    static byte[] png(String text, int w, int h, boolean captcha) {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Random r = new Random();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(captcha ? new Color(236, 241, 246) : new Color(0x808080 | text.hashCode() & 0x7f7f7f));
        g.fillRect(0, 0, w, h);
        if (captcha) {
            g.setStroke(new BasicStroke(1.5f));
            for (int i = 0; i < 6; i++) {
                g.setColor(new Color(r.nextInt(160), r.nextInt(160), r.nextInt(160)));
                g.drawLine(r.nextInt(w), r.nextInt(h), r.nextInt(w), r.nextInt(h));
            }
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, h * 2 / 3));
            for (int i = 0; i < text.length(); i++) {
                Graphics2D c = (Graphics2D) g.create();
                c.translate(8 + i * (w - 16) / text.length(), h * 3 / 4);
                c.rotate((r.nextDouble() - 0.5) * 0.6);
                c.setColor(new Color(r.nextInt(120), r.nextInt(120), r.nextInt(120)));
                c.drawString(String.valueOf(text.charAt(i)), 0, 0);
                c.dispose();
            }
        } else {
            g.setColor(Color.WHITE);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 16));
            g.drawString(text, Math.max(4, (w - g.getFontMetrics().stringWidth(text)) / 2), h / 2);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}

/*
 * Stand-in for the app's backend server, which cannot be had here. It serves:
 * - the API that HttpHelper posts to (<base>/App/<endpoint>, form fields content/time/key, uploads
 *   as multipart files), answered by Api from an in-memory store;
 * - the report-detail page (<base>/Html/reportDetail/time/<t>/key/<k>/id/<id>);
 * - the files the data names under the product's host (news pages, images, guide originals, the
 *   update package, uploads). Runs point the JVM's http.proxyHost/http.proxyPort here, so plain URL
 *   fetches of http://<product host>/... arrive as proxy requests.
 * - the SMS and mail gateways: what would be sent is stored and printed on the console.
 * The store is seeded at start (and on reset) from one data file, stubs/server/seed.json.
 */
package com.normenix.alabmed.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StandInServer {
    /** The placeholder key HttpHelper signs its requests with. */
    public static final String URL_KEY = "YOUR_URL_KEY";
    public static final String SEED = "stubs/server/seed.json";

    private static final Pattern REPORT_PAGE = Pattern.compile("/Html/reportDetail/time/([^/]+)/key/([^/]+)/id/([^/]+)");
    private static StandInServer shared;

    private final Path seed;
    private final HttpServer http;
    private final Api api = new Api(this);
    final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Integer> failing = new HashMap<>();
    private int uploads;
    JSONObject db;

    private StandInServer(Path seed) throws IOException {
        this.seed = seed;
        reset();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server seeded from the property alabmed.seed, else stubs/server/seed.json. */
    public static StandInServer start() {
        return start(Paths.get(System.getProperty("alabmed.seed", SEED)));
    }

    public static StandInServer start(Path seed) {
        try {
            return new StandInServer(seed);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server: " + e, e);
        }
    }

    /**
     * One server for the whole JVM, with the system properties set: HttpHelper reads alabmed.server
     * once, when its class loads. Call reset() between tests.
     */
    public static synchronized StandInServer shared() {
        if (shared == null) {
            shared = start().install();
        }
        return shared;
    }

    /** Points the app (alabmed.server) and plain URL fetches of the product's host (proxy) here. */
    public StandInServer install() {
        System.setProperty("alabmed.server", baseUrl());
        System.setProperty("http.proxyHost", http.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://" + http.getAddress().getHostString() + ":" + port();
    }

    /** The product's host, as the data names it (files are served under it). */
    public synchronized String host() {
        return db.getString("host");
    }

    public void stop() {
        http.stop(0);
    }

    /** Reloads the seed: every table, file and generated image as at start; uploads are dropped. */
    public synchronized void reset() {
        try {
            db = JSON.parseObject(Files.readString(seed), Feature.OrderedField);
            files.clear();
            failing.clear();
            for (Map.Entry<String, Object> e : db.getJSONObject("files").entrySet()) {
                files.put(e.getKey(), e.getValue().toString().getBytes(StandardCharsets.UTF_8));
            }
            for (Map.Entry<String, Object> e : db.getJSONObject("images").entrySet()) {
                files.put(e.getKey(), png(Color.decode(e.getValue().toString())));
            }
        } catch (IOException e) {
            throw new IllegalStateException("stand-in seed " + seed.toAbsolutePath() + ": " + e, e);
        }
    }

    /**
     * Until reset(), answers the endpoint (its name after /App/, e.g. "forumList") with an error reply
     * under this HTTP status: 500 as a server failure, 200 as a reply that reports an error.
     */
    public synchronized void fail(String endpoint, int status) {
        failing.put(endpoint, status);
    }

    /** The whole store: tables (JSON arrays) and settings (e.g. appUpdate) by name. */
    public synchronized JSONObject db() {
        return db;
    }

    public synchronized JSONArray table(String name) {
        JSONArray t = db.getJSONArray(name);
        if (t == null) {
            db.put(name, t = new JSONArray());
        }
        return t;
    }

    /** The code last sent by SMS to this phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        String code = null;
        for (Object o : table("sms")) {
            if (phone.equals(((JSONObject) o).getString("phone"))) {
                code = ((JSONObject) o).getString("code");
            }
        }
        return code;
    }

    /** A file served at http://<host><path>, e.g. "/download/alabmed.apk". */
    public synchronized void putFile(String path, byte[] bytes) {
        files.put(path, bytes);
    }

    public synchronized byte[] file(String path) {
        return files.get(path);
    }

    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The key HttpHelper sends with a time: characters 8 to 23 of MD5(time + URL_KEY). */
    static boolean keyOk(String time, String key) {
        return time != null && key != null && md5(time + URL_KEY).substring(8, 24).equalsIgnoreCase(key);
    }

    static byte[] png(Color color) throws IOException {
        BufferedImage img = new BufferedImage(96, 72, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 96, 72);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            int status = 200;
            String type = "application/json; charset=utf-8";
            byte[] out;
            synchronized (this) {
                Matcher m = REPORT_PAGE.matcher(path);
                if (path.startsWith("/App/")) {
                    JSONObject reply;
                    try {
                        Api.Req req = parse(ex.getRequestHeaders().getFirst("Content-Type"), body);
                        boolean signed = keyOk(req.form().get("time"), req.form().get("key"));
                        Integer failure = failing.get(path.substring(5));
                        reply = !signed ? Api.fail(101, "没有权限") : failure != null ? Api.fail(1, "未知错误") : api.call(path.substring(5), req);
                        status = !signed ? 403 : failure != null ? failure : reply == null ? 404 : 200;
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        status = 500;
                        reply = Api.fail(1, "未知错误");
                    }
                    out = (reply == null ? Api.fail(404, "资源不存在") : reply).toJSONString().getBytes(StandardCharsets.UTF_8);
                } else if (m.matches()) {
                    type = "text/html; charset=utf-8";
                    boolean signed = keyOk(m.group(1), m.group(2));
                    String page = signed ? api.reportPage(m.group(3)) : null;
                    status = page != null ? 200 : signed ? 404 : 403;
                    out = (page == null ? "<html><body>报告单不存在或链接已失效</body></html>" : page).getBytes(StandardCharsets.UTF_8);
                } else {
                    out = files.get(path);
                    String page = out == null ? api.newsPage(path) : null;
                    if (page != null) {
                        out = page.getBytes(StandardCharsets.UTF_8);
                    }
                    type = contentType(page != null || path.startsWith("/Html/") ? ".html" : path);
                    if (out == null) {
                        status = 404;
                        out = new byte[0];
                    }
                }
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            if (out.length > 0) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(out);
                }
            }
        }
    }

    private static String contentType(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        return switch (ext) {
            case "png" -> "image/png";
            case "jpg", "jpeg" -> "image/jpeg";
            case "html" -> "text/html; charset=utf-8";
            case "pdf" -> "application/pdf";
            case "apk" -> "application/vnd.android.package-archive";
            default -> "application/octet-stream";
        };
    }

    /** Reads a POST as HttpHelper builds it: url-encoded form, or multipart when files come along. */
    static Api.Req parse(String contentType, byte[] body) throws IOException {
        Map<String, String> form = new HashMap<>();
        List<Api.Upload> uploads = new ArrayList<>();
        Matcher b = contentType == null ? null : Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (b != null && contentType.startsWith("multipart/") && b.find()) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String delim = "--" + b.group(1);
            for (String part : text.split(Pattern.quote(delim))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String head = part.substring(0, split);
                String data = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (!name.find()) {
                    continue;
                }
                byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
                if (file.find()) {
                    uploads.add(new Api.Upload(name.group(1), file.group(1), bytes));
                } else {
                    form.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
                }
            }
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        uploads.sort((x, y) -> x.field().compareTo(y.field()));
        String content = form.get("content");
        JSONObject params = content == null ? new JSONObject() : JSON.parseObject(content);
        return new Api.Req(form, params == null ? new JSONObject() : params, uploads);
    }

    /** Stores an upload and gives its URL under the product's host. */
    String saveUpload(Api.Upload u) {
        String name = u.filename();
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".jpg";
        String path = "/upload/" + (++uploads) + ext;
        files.put(path, u.bytes());
        return host() + path;
    }
}

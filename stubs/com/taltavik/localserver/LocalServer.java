/*
 * Stand-in for the game's backend servers, which the extension layer reaches under
 * ExtensionConstants.getServerUrl() (system property ri.serverUrl, default http://127.0.0.1:18080).
 * One small HTTP server on 127.0.0.1 (the JDK's HttpServer) that does their work:
 *
 *   POST /DynamicConfiguration/AppInitializeConfig/  app-init config: answers the "appInitializeConfig"
 *                                                    object of the configuration (default {}).
 *   POST /BackendManager/BackendManager.php          server feedback (also the AppsFlyer refetch):
 *                                                    answers the "serverFeedback" object (default
 *                                                    {"remote_config":{},"ads":[]}); when the request
 *                                                    names bundles (bundleName=a.zip|b.zip) and the
 *                                                    object has no "remote_asset", it adds one with the
 *                                                    checksum of each bundle, or "Bundle not found".
 *   POST /PrivacyPolicyGDPR/permission.php           answers the "permission" object (default {}).
 *   POST /collect.php                                analytics collector: decodes the form field data
 *                                                    (Base64 of GZIP of events, one JSON per line),
 *                                                    keeps each event once (eventName, sessionTimestamp,
 *                                                    eventOffset), appends it to analytics_events.jsonl in
 *                                                    the data directory, and answers {"response":"ok"}.
 *   POST /RemoteAssets/getAssetBundle.php            bundleName=x.zip: {"url","checksum" (MD5 hex),
 *                                                    "filesize"} of x.zip in the bundles directory, 404
 *                                                    when it is not there.
 *   GET  /RemoteAssets/bundles/x.zip                 the bundle itself (byte ranges as the downloader asks).
 *   POST /cloudSync/indexV5.php                      cloud sync (multipart form, zip in part "file"):
 *                                                    keeps the uploaded zip per userId and answers
 *                                                    {"status":"ok"}; gives it back with
 *                                                    {"status":"latestDataPresentOnServer","url","filesize"}
 *                                                    to a device of that user that does not hold it yet,
 *                                                    or when the player chose the cloud data. A zip
 *                                                    from a device (deviceId) that does not hold what
 *                                                    another device of the user stored last, and whose
 *                                                    prefs differ from it, is not kept: the answer is
 *                                                    {"status":"multipleDevicesDetected","playerInfo":
 *                                                    {"currentData","cloudData"}} (each [{"key","value"}]:
 *                                                    the device and when it synced), until the player
 *                                                    chooses the device's data (selectedSource=device,
 *                                                    or forceUpload) or the cloud's.
 *   GET  /cloudSync/download.php?userId=..           the stored zip of that user (byte ranges).
 *
 * The configuration is a JSON document with the three objects above; main reads it from a file:
 *   java com.taltavik.localserver.LocalServer [--port 18080] [--config file.json] [--bundles dir] [--data dir]
 */
package com.taltavik.localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class LocalServer {
    public static final int DEFAULT_PORT = 18080;

    private final JSONObject config;
    private final File bundlesDir;
    private final File dataDir;
    private HttpServer server;
    private ExecutorService executor;

    /** Form fields of every request, by path. */
    private final Map<String, List<Map<String, String>>> requests = new HashMap<>();
    private final List<JSONObject> events = new ArrayList<>();
    private final Set<String> eventIds = new HashSet<>();
    private final Map<String, byte[]> cloudData = new HashMap<>();
    /** Per user, the devices that hold the user's stored cloud data. */
    private final Map<String, Set<String>> cloudDataHolders = new HashMap<>();
    /** Per user, the lines that tell of the stored cloud data (who stored it, when). */
    private final Map<String, JSONArray> cloudDataLines = new HashMap<>();

    /** Empty configuration, no bundles, events kept in memory only. */
    public LocalServer() {
        this(new JSONObject(), null, null);
    }

    /**
     * @param config     {"appInitializeConfig":{..}, "serverFeedback":{..}, "permission":{..}}, each optional
     * @param bundlesDir where the asset bundle zips are, or null
     * @param dataDir    where received analytics events are written, or null
     */
    public LocalServer(JSONObject config, File bundlesDir, File dataDir) {
        this.config = config;
        this.bundlesDir = bundlesDir;
        this.dataDir = dataDir;
    }

    /** Starts on 127.0.0.1 at the port (0 picks a free one, see getPort). */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/DynamicConfiguration/AppInitializeConfig/", handler(this::appInitializeConfig));
        server.createContext("/BackendManager/BackendManager.php", handler(this::serverFeedback));
        server.createContext("/PrivacyPolicyGDPR/permission.php", handler(this::permission));
        server.createContext("/collect.php", handler(this::collect));
        server.createContext("/RemoteAssets/getAssetBundle.php", handler(this::getAssetBundle));
        server.createContext("/RemoteAssets/bundles/", handler(this::downloadBundle));
        server.createContext("/cloudSync/indexV5.php", handler(this::cloudSync));
        server.createContext("/cloudSync/download.php", handler(this::downloadCloudData));
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The base URL to set as ri.serverUrl. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The analytics events received, each once, in the order they arrived. */
    public List<JSONObject> getReceivedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public List<String> getReceivedEventNames() {
        List<String> names = new ArrayList<>();
        for (JSONObject event : getReceivedEvents()) {
            names.add(event.optString("eventName"));
        }
        return names;
    }

    /** The form fields of each request to the path (e.g. "/collect.php"), in order. */
    public List<Map<String, String>> getRequests(String path) {
        synchronized (requests) {
            List<Map<String, String>> list = requests.get(path);
            return list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
    }

    /** The cloud data zip stored for the user, or null. */
    public byte[] getCloudData(String userId) {
        synchronized (cloudData) {
            return cloudData.get(userId);
        }
    }

    // ---- endpoints

    private void appInitializeConfig(Request request) throws IOException {
        request.sendJson(200, section("appInitializeConfig", new JSONObject()));
    }

    private void serverFeedback(Request request) throws IOException {
        JSONObject reply = section("serverFeedback", new JSONObject().put("remote_config", new JSONObject()).put("ads", new JSONArray()));
        String bundleList = request.fields.get("bundleName");
        if (bundleList != null && !reply.has("remote_asset")) {
            JSONObject remoteAsset = new JSONObject();
            for (String name : bundleList.split("\\|")) {
                File file = bundleFile(name);
                remoteAsset.put(name, file == null ? "Bundle not found" : new JSONObject().put("checksum", md5(Files.readAllBytes(file.toPath()))));
            }
            reply.put("remote_asset", remoteAsset);
        }
        request.sendJson(200, reply);
    }

    private void permission(Request request) throws IOException {
        request.sendJson(200, section("permission", new JSONObject()));
    }

    private void collect(Request request) throws IOException {
        List<JSONObject> received = new ArrayList<>();
        try {
            String data = request.fields.get("data");
            InputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(data)));
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                if (line.trim().length() > 1) {
                    received.add(new JSONObject(line));
                }
            }
        } catch (Exception e) {
            request.sendJson(400, new JSONObject().put("response", "invalid data"));
            return;
        }
        StringBuilder lines = new StringBuilder();
        synchronized (events) {
            for (JSONObject event : received) {
                String id = event.optString("eventName") + "_" + event.optString("sessionTimestamp") + "_" + event.optString("eventOffset");
                if (eventIds.add(id)) {
                    events.add(event);
                    lines.append(event).append('\n');
                }
            }
            if (dataDir != null && lines.length() > 0) {
                dataDir.mkdirs();
                try (OutputStream out = new FileOutputStream(new File(dataDir, "analytics_events.jsonl"), true)) {
                    out.write(lines.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        request.sendJson(200, new JSONObject().put("response", "ok"));
    }

    private void getAssetBundle(Request request) throws IOException {
        String name = request.fields.get("bundleName");
        File file = name == null ? null : bundleFile(name);
        if (file == null) {
            request.sendJson(404, new JSONObject().put("error", "Bundle not found"));
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        request.sendJson(200, new JSONObject()
                .put("url", getUrl() + "/RemoteAssets/bundles/" + URLEncoder.encode(name, StandardCharsets.UTF_8))
                .put("checksum", md5(bytes))
                .put("filesize", bytes.length));
    }

    private void downloadBundle(Request request) throws IOException {
        String name = URLDecoder.decode(request.exchange.getRequestURI().getRawPath().substring("/RemoteAssets/bundles/".length()), StandardCharsets.UTF_8);
        File file = bundleFile(name);
        if (file == null) {
            request.sendJson(404, new JSONObject().put("error", "Bundle not found"));
            return;
        }
        request.sendBytes(Files.readAllBytes(file.toPath()));
    }

    private void cloudSync(Request request) throws IOException {
        String userId = request.fields.get("userId");
        if (userId == null) {
            request.sendJson(400, new JSONObject().put("status", "userId missing"));
            return;
        }
        String deviceId = request.fields.get("deviceId");
        boolean cloudChosen = "true".equals(request.fields.get("isCloudSelected")) || "cloud".equals(request.fields.get("selectedSource"));
        boolean deviceChosen = "true".equals(request.fields.get("forceUpload")) || "device".equals(request.fields.get("selectedSource"));
        JSONObject reply = new JSONObject().put("userPK", userId);
        synchronized (cloudData) {
            byte[] stored = cloudData.get(userId);
            Set<String> holders = cloudDataHolders.get(userId);
            if (stored != null && (cloudChosen || (request.file == null && !holders.contains(deviceId)))) {
                holders.add(deviceId);
                reply.put("status", "latestDataPresentOnServer")
                        .put("url", getUrl() + "/cloudSync/download.php?userId=" + URLEncoder.encode(userId, StandardCharsets.UTF_8))
                        .put("filesize", stored.length);
            } else if (stored != null && request.file != null && !deviceChosen && !holders.contains(deviceId)
                    && !zipEntries(request.file).equals(zipEntries(stored))) {
                reply.put("status", "multipleDevicesDetected").put("playerInfo", new JSONObject()
                        .put("currentData", dataLines(deviceId)).put("cloudData", cloudDataLines.get(userId)));
            } else {
                if (request.file != null) {
                    cloudData.put(userId, request.file);
                    cloudDataLines.put(userId, dataLines(deviceId));
                    holders = new HashSet<>();
                    holders.add(deviceId);
                    cloudDataHolders.put(userId, holders);
                }
                reply.put("status", "ok");
            }
        }
        request.sendJson(200, reply);
    }

    private void downloadCloudData(Request request) throws IOException {
        byte[] stored = getCloudData(request.fields.get("userId"));
        if (stored == null) {
            request.sendJson(404, new JSONObject().put("status", "no data"));
            return;
        }
        request.sendBytes(stored);
    }

    // ---- helpers

    /** The conflict screen's lines for the data a device syncs now. */
    private static JSONArray dataLines(String deviceId) {
        return new JSONArray().put(new JSONObject().put("key", "Device").put("value", String.valueOf(deviceId)))
                .put(new JSONObject().put("key", "Last Played").put("value", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
    }

    /** The files in the zip by name, with their contents. */
    private static Map<String, String> zipEntries(byte[] zip) throws IOException {
        Map<String, String> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                entries.put(entry.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return entries;
    }

    /** A copy of the configuration's object of that name, or the default when it has none. */
    private JSONObject section(String name, JSONObject defaultValue) {
        JSONObject value = config.optJSONObject(name);
        return value == null ? defaultValue : new JSONObject(value.toString());
    }

    /** The file of that name directly in the bundles directory, or null. */
    private File bundleFile(String name) {
        if (bundlesDir == null || name.contains("/") || name.contains("\\")) {
            return null;
        }
        File file = new File(bundlesDir, name);
        return file.isFile() ? file : null;
    }

    private static String md5(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private interface Endpoint {
        void handle(Request request) throws IOException;
    }

    private HttpHandler handler(final Endpoint endpoint) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    Request request = new Request(exchange);
                    synchronized (requests) {
                        requests.computeIfAbsent(exchange.getHttpContext().getPath(), k -> new ArrayList<>()).add(request.fields);
                    }
                    endpoint.handle(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    exchange.sendResponseHeaders(500, -1);
                } finally {
                    exchange.close();
                }
            }
        };
    }

    /** One request: its form fields (query and body, url-encoded or multipart) and uploaded file. */
    private static class Request {
        final HttpExchange exchange;
        final Map<String, String> fields = new LinkedHashMap<>();
        byte[] file;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            parseForm(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()));
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
        }

        void parseForm(String form) {
            if (form == null) {
                return;
            }
            for (String pair : form.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                fields.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        /** Fields become form fields; the part named "file" becomes the uploaded file. */
        void parseMultipart(byte[] body, String boundary) {
            // ISO-8859-1 keeps one char per byte, so indexes in the text are indexes in the body.
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String delimiter = "--" + boundary;
            int start = text.indexOf(delimiter);
            while (start >= 0) {
                int headersStart = start + delimiter.length() + 2;
                int next = text.indexOf("\r\n" + delimiter, headersStart);
                int headersEnd = text.indexOf("\r\n\r\n", headersStart);
                if (next < 0 || headersEnd < 0 || headersEnd > next) {
                    break;
                }
                String headers = text.substring(headersStart, headersEnd);
                int nameStart = headers.indexOf("name=\"") + "name=\"".length();
                String name = headers.substring(nameStart, headers.indexOf('"', nameStart));
                byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next);
                if (name.equals("file")) {
                    file = content;
                } else {
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
                start = next + 2;
            }
        }

        void sendJson(int status, JSONObject json) throws IOException {
            byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
        }

        /** The bytes, or the range "bytes=a-b" of them (b inclusive, clipped to the end) that the request asks. */
        void sendBytes(byte[] bytes) throws IOException {
            int from = 0;
            int to = bytes.length - 1;
            String range = exchange.getRequestHeaders().getFirst("Range");
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            if (range != null && range.toLowerCase().startsWith("bytes=")) {
                String[] ends = range.substring("bytes=".length()).split("-", -1);
                from = Integer.parseInt(ends[0].trim());
                if (!ends[1].trim().isEmpty()) {
                    to = Math.min(to, Integer.parseInt(ends[1].trim()));
                }
                if (from > to) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                    exchange.sendResponseHeaders(416, -1);
                    return;
                }
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
                exchange.sendResponseHeaders(206, to - from + 1);
            } else {
                exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            }
            exchange.getResponseBody().write(bytes, from, to - from + 1);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = DEFAULT_PORT;
        JSONObject config = new JSONObject();
        File bundlesDir = null;
        File dataDir = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--config")) {
                config = new JSONObject(new String(Files.readAllBytes(new File(args[i + 1]).toPath()), StandardCharsets.UTF_8));
            } else if (args[i].equals("--bundles")) {
                bundlesDir = new File(args[i + 1]);
            } else if (args[i].equals("--data")) {
                dataDir = new File(args[i + 1]);
            }
        }
        LocalServer localServer = new LocalServer(config, bundlesDir, dataDir);
        localServer.start(port);
        System.out.println("LocalServer listening on " + localServer.getUrl());
    }
}

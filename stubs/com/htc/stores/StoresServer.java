/* Stand-in for the maker's stores server (not reachable here): the device config, setup, get-more, category list, item pages, purchase and file calls the app makes, answered from a data folder on 127.0.0.1.
 * Data folder: <Type>/<category>/<file> (Type: Wallpaper, Scene, Skin; each file is one item, its id the name without extension; a skin file is named after its package, e.g. com.example.skin.apk);
 * optional "ttl" (cache lifetime such as 1h, default 1h); optional "devices" (lines "serial [authkey]": when present, store calls from other serials get MissingDevice and with a wrong or missing key InvalidCredentials). */
package com.htc.stores;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoresServer {
    private static final String[] TYPES = {"Skin", "Scene", "Wallpaper"};
    private static final int CODE_INVALID_CREDENTIALS = 11;
    private static final int CODE_MISSING_DEVICE = 17;

    private final File mData;
    private final HttpServer mServer;
    private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());

    public StoresServer(File dataFolder, int port) throws IOException {
        mData = dataFolder;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** Base address of this server, ending in "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    /** Paths (with query) asked so far, in order. */
    public List<String> requests() {
        return new ArrayList<String>(mRequests);
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        mRequests.add(query == null ? path : path + "?" + query);
        String[] seg = path.substring(1).split("/");
        for (int i = 0; i < seg.length; i++) seg[i] = URLDecoder.decode(seg[i], "UTF-8");
        try {
            if (seg.length >= 2 && "stores".equals(seg[0]) && "files".equals(seg[1])) {
                File f = new File(mData, path.substring("/stores/files/".length()));
                if (!f.isFile() || !f.getCanonicalPath().startsWith(mData.getCanonicalPath())) {
                    send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, Files.readAllBytes(f.toPath()));
                }
                return;
            }
            String denied = "stores".equals(seg[0]) ? checkDevice(ex) : null;
            if (denied != null) {
                send(ex, 401, denied.getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject out = null;
            if (seg.length == 3 && "devices".equals(seg[0]) && "config".equals(seg[2])) {
                out = deviceConfig();
            } else if (seg.length >= 2 && "stores".equals(seg[0])) {
                String id = seg.length > 2 ? seg[2] : null;
                switch (seg[1]) {
                case "setup": out = setup(); break;
                case "getmore": out = id == null ? null : getMore(id); break;
                case "categorylist": out = id == null ? null : categoryList(id); break;
                case "itemlist": out = id == null ? null : itemList(id, param(query, "startIndex", 0), param(query, "pageSize", -1)); break;
                case "buy": out = id == null ? null : buy(id); break;
                default: break;
                }
            }
            if (out == null) {
                send(ex, 404, error(0, "not found").getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, out.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, error(0, String.valueOf(e)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String checkDevice(HttpExchange ex) throws IOException {
        File devices = new File(mData, "devices");
        if (!devices.isFile()) return null;
        String serial = ex.getRequestHeaders().getFirst("X-HTC-SN");
        String key = ex.getRequestHeaders().getFirst("AuthKey");
        for (String line : Files.readAllLines(devices.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+");
            if (f[0].isEmpty() || !f[0].equals(serial)) continue;
            if (f.length > 1 && !f[1].equals(key)) return error(CODE_INVALID_CREDENTIALS, "InvalidCredentials");
            return null;
        }
        return error(CODE_MISSING_DEVICE, "MissingDevice");
    }

    private JsonObject deviceConfig() {
        JsonObject meta = new JsonObject();
        meta.addProperty("ttl", ttlSeconds());
        JsonObject config = new JsonObject();
        config.addProperty("baseURL", baseUrl() + "stores/");
        config.addProperty("setupURI", "setup");
        JsonObject stores = new JsonObject();
        stores.add("meta", meta);
        stores.add("config", config);
        JsonObject out = new JsonObject();
        out.add("stores", stores);
        return out;
    }

    private JsonObject setup() {
        JsonObject out = new JsonObject();
        out.addProperty("ttl", ttl());
        out.addProperty("categorylistURI", "categorylist");
        out.addProperty("itemlistURI", "itemlist");
        out.addProperty("buyURI", "buy");
        out.addProperty("friendFeedbackURI", "");
        out.addProperty("getmoreURI", "getmore");
        out.addProperty("staticAssetCacheTTL", ttl());
        out.addProperty("cacheExpireTTL", ttl());
        return out;
    }

    private JsonObject getMore(String type) {
        File dir = new File(mData, type);
        if (!Arrays.asList(TYPES).contains(type) || !dir.isDirectory()) return null;
        JsonObject out = new JsonObject();
        out.addProperty("ttl", ttl());
        out.addProperty("navigateTo", subdirs(dir).isEmpty() ? "itemlistURI" : "categorylistURI");
        out.addProperty("id", type);
        return out;
    }

    private JsonObject categoryList(String type) {
        File dir = new File(mData, type);
        if (!Arrays.asList(TYPES).contains(type) || !dir.isDirectory()) return null;
        JsonArray cats = new JsonArray();
        int order = 0;
        for (File sub : subdirs(dir)) {
            List<File> files = files(sub);
            JsonObject c = new JsonObject();
            c.addProperty("categoryID", sub.getName());
            c.addProperty("imageURL", files.isEmpty() ? "" : fileUrl(files.get(0)));
            c.addProperty("contentCategory", type);
            c.addProperty("displayName", sub.getName());
            c.addProperty("description", files.size() + " items");
            c.addProperty("navigateTo", "itemlistURI");
            c.addProperty("displayOrder", order++);
            cats.add(c);
        }
        JsonObject out = new JsonObject();
        out.addProperty("id", type);
        out.addProperty("parentCategoryID", type);
        out.addProperty("ttl", ttl());
        out.addProperty("parentCategoryName", type);
        out.add("subcategories", cats);
        return out;
    }

    private JsonObject itemList(String id, int start, int size) {
        String type = null;
        List<File> all = new ArrayList<File>();
        for (String t : TYPES) {
            File dir = new File(mData, t);
            if (t.equals(id)) {
                type = t;
                for (File sub : subdirs(dir)) all.addAll(files(sub));
                all.addAll(files(dir));
            } else if (new File(dir, id).isDirectory()) {
                type = t;
                all.addAll(files(new File(dir, id)));
            }
        }
        if (type == null) return null;
        int from = Math.max(0, Math.min(start, all.size()));
        int to = size < 0 ? all.size() : Math.min(all.size(), from + size);
        JsonArray items = new JsonArray();
        for (int i = from; i < to; i++) items.add(item(all.get(i), type, i));
        JsonObject out = new JsonObject();
        out.addProperty("id", id);
        out.addProperty("ttl", ttl());
        out.addProperty("viewType", type);
        out.addProperty("totalCount", all.size());
        out.addProperty("hasNext", to < all.size() ? 1 : 0);
        out.add("items", items);
        return out;
    }

    private JsonObject item(File f, String type, int order) {
        String url = fileUrl(f);
        JsonObject o = new JsonObject();
        o.addProperty("productID", productId(f));
        o.addProperty("iconURL", url);
        o.addProperty("contentCategory", type);
        o.addProperty("displayName", productId(f));
        o.addProperty("navigateTo", "");
        o.addProperty("displayOrder", order);
        o.addProperty("appType", type);
        o.addProperty("appId", "");
        o.addProperty("appPackageName", "Skin".equals(type) ? productId(f) : "");
        o.addProperty("appSource", "");
        o.addProperty("versionCode", "1");
        o.addProperty("publishedDate", String.valueOf(f.lastModified()));
        o.addProperty("price", "0");
        o.addProperty("contentSize", f.length() + " B");
        o.addProperty("previewImageLandscape", url);
        o.addProperty("previewImagePortrait", url);
        return o;
    }

    private JsonObject buy(String productId) {
        for (String t : TYPES) {
            List<File> all = new ArrayList<File>();
            File dir = new File(mData, t);
            for (File sub : subdirs(dir)) all.addAll(files(sub));
            all.addAll(files(dir));
            for (File f : all) {
                if (productId(f).equals(productId)) {
                    JsonObject out = new JsonObject();
                    out.addProperty("orderID", t + "-" + productId);
                    out.addProperty("downloadURL", fileUrl(f));
                    out.addProperty("createdTime", String.valueOf(System.currentTimeMillis()));
                    return out;
                }
            }
        }
        return null;
    }

    private String ttl() {
        File f = new File(mData, "ttl");
        try {
            return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim() : "1h";
        } catch (IOException e) {
            return "1h";
        }
    }

    /** The ttl in seconds, for the device config's meta. */
    private long ttlSeconds() {
        Map<Character, Long> unit = new HashMap<Character, Long>();
        unit.put('d', 86400L);
        unit.put('h', 3600L);
        unit.put('m', 60L);
        unit.put('s', 1L);
        long total = 0;
        long n = 0;
        for (char c : ttl().toCharArray()) {
            if (Character.isDigit(c)) {
                n = n * 10 + (c - '0');
            } else if (unit.containsKey(c)) {
                total += n * unit.get(c);
                n = 0;
            }
        }
        return total;
    }

    private String fileUrl(File f) {
        String rel = mData.toURI().relativize(f.toURI()).getRawPath();
        return baseUrl() + "stores/files/" + rel;
    }

    private static String productId(File f) {
        String n = f.getName();
        int dot = n.lastIndexOf('.');
        return dot > 0 ? n.substring(0, dot) : n;
    }

    private static List<File> subdirs(File dir) {
        List<File> out = new ArrayList<File>();
        File[] list = dir.listFiles();
        if (list != null) for (File f : list) if (f.isDirectory()) out.add(f);
        Collections.sort(out);
        return out;
    }

    private static List<File> files(File dir) {
        List<File> out = new ArrayList<File>();
        File[] list = dir.listFiles();
        if (list != null) for (File f : list) if (f.isFile()) out.add(f);
        Collections.sort(out);
        return out;
    }

    private static int param(String query, String name, int dflt) {
        if (query == null) return dflt;
        for (String kv : query.split("&")) {
            if (kv.startsWith(name + "=")) {
                try {
                    return Integer.parseInt(kv.substring(name.length() + 1));
                } catch (NumberFormatException e) {
                    return dflt;
                }
            }
        }
        return dflt;
    }

    private static String error(int code, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("Code", code);
        o.addProperty("ErrorString", text);
        return o.toString();
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** java com.htc.stores.StoresServer DATA_FOLDER [PORT]: serves until stopped. */
    public static void main(String[] args) throws IOException {
        StoresServer s = new StoresServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("stores server on " + s.baseUrl());
    }
}

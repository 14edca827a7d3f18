// A small working replacement of the VK API server (and of the audio file hosts) for running the
// app on this machine; it is not VK's code. It is an HTTP proxy: CONNECT api.vk.com:443 is served
// over TLS as the VK API 5.x, plain proxied GETs of audio urls return filler bytes.
// vk-data.json: {"account":{id,first_name,last_name,photo_200}, "friends":[users like account], "albums":[{id,owner_id,title}], "audio":[{id,owner_id,artist,title,duration,url,genre_id,[album_id],size,["served":false]}] (each owner's list in order), "wall":[posts; an audio attachment is {"type":"audio","audio":"<owner_id>_<id>"}]}
package vkstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.*;
import java.util.function.Predicate;

public final class VkApiServer {
    private static VkApiServer instance;

    private final Path keyStore;
    private final char[] password;
    private final JsonObject seed;
    private final ServerSocket server;
    private final Set<String> tokens = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private SSLContext ssl;

    // Live state
    private JsonObject account;
    private List<JsonObject> friends, albums, audio, wall;
    private long nextId;

    private static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        ApiError(int code, String msg) { super(msg); this.code = code; }
    }

    private record Req(String method, String target, Map<String, String> headers, byte[] body) {}

    public static synchronized VkApiServer start(Path keyStore, String password) {
        if (instance != null) return instance;
        try {
            if (!Files.exists(keyStore)) makeKeyStore(keyStore, password);
            instance = new VkApiServer(keyStore, password);
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("VkApiServer failed to start", e);
        }
        return instance;
    }

    private static void makeKeyStore(Path ks, String pw) throws IOException, InterruptedException {
        Path parent = ks.toAbsolutePath().getParent();
        if (parent != null) Files.createDirectories(parent);
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "api.vk.com", "-keyalg", "RSA",
                "-dname", "CN=api.vk.com", "-ext", "SAN=dns:api.vk.com", "-storetype", "PKCS12",
                "-validity", "3650", "-keystore", ks.toString(), "-storepass", pw, "-keypass", pw)
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0 || !Files.exists(ks)) throw new IOException("keytool failed: " + out);
    }

    private VkApiServer(Path keyStore, String password) throws IOException {
        this.keyStore = keyStore;
        this.password = password.toCharArray();
        try (InputStream in = VkApiServer.class.getResourceAsStream("/vkstub/vk-data.json")) {
            if (in == null) throw new IOException("resource /vkstub/vk-data.json not found");
            seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        reset();
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::acceptLoop, "vkstub-accept");
        t.setDaemon(true);
        t.start();
    }

    public int port() { return server.getLocalPort(); }

    public long accountId() { return seed.getAsJsonObject("account").get("id").getAsLong(); }

    public synchronized String issueToken() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        tokens.add(sb.toString());
        return sb.toString();
    }

    // Issued tokens stay valid across reset().
    public synchronized void reset() {
        account = seed.getAsJsonObject("account").deepCopy();
        friends = copies(seed.getAsJsonArray("friends"));
        albums = copies(seed.getAsJsonArray("albums"));
        audio = copies(seed.getAsJsonArray("audio"));
        wall = copies(seed.getAsJsonArray("wall"));
        nextId = 0;
        for (JsonObject o : albums) nextId = Math.max(nextId, num(o, "id"));
        for (JsonObject o : audio) nextId = Math.max(nextId, num(o, "id"));
        nextId++;
        for (JsonObject post : wall) {
            resolve(post);
            if (post.has("copy_history")) for (JsonElement c : post.getAsJsonArray("copy_history")) resolve(c.getAsJsonObject());
        }
    }

    // Replaces "owner_id"_"id" audio references in attachments with the track object.
    private void resolve(JsonObject post) {
        if (!post.has("attachments")) return;
        for (JsonElement e : post.getAsJsonArray("attachments")) {
            JsonObject a = e.getAsJsonObject();
            if (!"audio".equals(str(a, "type")) || !a.get("audio").isJsonPrimitive()) continue;
            String[] ref = a.get("audio").getAsString().split("_");
            JsonObject t = find(Long.parseLong(ref[0]), Long.parseLong(ref[1]));
            if (t == null) throw new IllegalStateException("vk-data.json: unknown audio " + a.get("audio"));
            a.add("audio", pub(t));
        }
    }

    // ---- networking ----

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "vkstub-conn");
                t.setDaemon(true);
                t.start();
            } catch (Throwable ignored) {
                // keep accepting
            }
        }
    }

    private void serve(Socket sock) {
        try (sock) {
            sock.setSoTimeout(30000);
            Req r = readRequest(sock.getInputStream());
            if (r == null) return;
            OutputStream out = sock.getOutputStream();
            if (!r.method.equals("CONNECT")) {
                answer(r, out);
                return;
            }
            if (!r.target.equalsIgnoreCase("api.vk.com:443")) {
                out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            try (SSLSocket tls = (SSLSocket) sslContext().getSocketFactory().createSocket(sock, "api.vk.com", 443, true)) {
                tls.setUseClientMode(false);
                Req q = readRequest(tls.getInputStream());
                if (q != null) answer(q, tls.getOutputStream());
            }
        } catch (Throwable ignored) {
            // one broken connection must not matter
        }
    }

    private synchronized SSLContext sslContext() throws Exception {
        if (ssl == null) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(keyStore)) { ks.load(in, password); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext c = SSLContext.getInstance("TLS");
            c.init(kmf.getKeyManagers(), null, null);
            ssl = c;
        }
        return ssl;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') if (c != '\r') b.write(c);
        if (c == -1 && b.size() == 0) return null;
        return b.toString(StandardCharsets.ISO_8859_1);
    }

    // Reads byte by byte up to the body, so nothing past the request is consumed.
    private static Req readRequest(InputStream in) throws IOException {
        String line = readLine(in);
        if (line == null) return null;
        String[] parts = line.trim().split(" +");
        if (parts.length < 2) return null;
        Map<String, String> h = new HashMap<>();
        for (String l; (l = readLine(in)) != null && !l.isEmpty(); ) {
            int c = l.indexOf(':');
            if (c > 0) h.put(l.substring(0, c).trim().toLowerCase(Locale.ROOT), l.substring(c + 1).trim());
        }
        byte[] body = in.readNBytes(Integer.parseInt(h.getOrDefault("content-length", "0").trim()));
        return new Req(parts[0].toUpperCase(Locale.ROOT), parts[1], h, body);
    }

    private void answer(Req r, OutputStream out) throws IOException {
        String target = r.target, host = null;
        if (target.regionMatches(true, 0, "http", 0, 4) && target.contains("://")) {
            URI u = URI.create(target);
            host = u.getHost();
            target = u.getRawPath() + (u.getRawQuery() == null ? "" : "?" + u.getRawQuery());
        }
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        if (path.startsWith("/method/") && (host == null || host.equalsIgnoreCase("api.vk.com"))) {
            Map<String, String> p = new LinkedHashMap<>();
            if (q >= 0) parseForm(target.substring(q + 1), p);
            parseForm(new String(r.body, StandardCharsets.UTF_8), p);
            send(out, "200 OK", "application/json; charset=utf-8", call(path.substring(8), p).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Long size = host == null ? null : servedSize(r.target);
        if (size == null) {
            send(out, "404 Not Found", "text/plain; charset=utf-8", "Not found\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] data = new byte[size.intValue()];
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 7 + i / 251);
        send(out, "200 OK", "audio/mpeg", data);
    }

    private static void send(OutputStream out, String status, String type, byte[] body) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static void parseForm(String s, Map<String, String> p) {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int e = kv.indexOf('=');
            String k = e < 0 ? kv : kv.substring(0, e), v = e < 0 ? "" : kv.substring(e + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private synchronized Long servedSize(String url) {
        int q = url.indexOf('?');
        String bare = q < 0 ? url : url.substring(0, q);
        for (JsonObject t : audio)
            if (served(t) && (str(t, "url").equals(url) || str(t, "url").equals(bare))) return num(t, "size");
        return null;
    }

    // ---- the API ----

    private synchronized String call(String name, Map<String, String> p) {
        JsonObject res = new JsonObject();
        try {
            String tok = p.get("access_token");
            if (tok == null || !tokens.contains(tok)) throw new ApiError(5, "User authorization failed: invalid access_token.");
            res.add("response", method(name, p));
        } catch (RuntimeException e) {
            ApiError a = e instanceof ApiError ? (ApiError) e : new ApiError(1, "Unknown error occurred");
            JsonObject err = new JsonObject();
            err.addProperty("error_code", a.code);
            err.addProperty("error_msg", a.getMessage());
            JsonArray rp = new JsonArray();
            rp.add(kv("method", name));
            p.forEach((k, v) -> { if (!k.equals("access_token")) rp.add(kv(k, v)); });
            err.add("request_params", rp);
            res.add("error", err);
        }
        return res.toString();
    }

    private JsonElement method(String name, Map<String, String> p) {
        long me = num(account, "id");
        switch (name) {
            case "users.get": {
                JsonArray a = new JsonArray();
                a.add(account.deepCopy());
                return a;
            }
            case "audio.get": {
                long owner = optLong(p, "owner_id", me), album = optLong(p, "album_id", 0);
                return page(pubs(tracks(t -> num(t, "owner_id") == owner
                        && (album == 0 || (t.has("album_id") && num(t, "album_id") == album)))), p);
            }
            case "audio.getAlbums": {
                long owner = optLong(p, "owner_id", me);
                List<JsonElement> l = new ArrayList<>();
                for (JsonObject a : albums) if (num(a, "owner_id") == owner) l.add(a.deepCopy());
                return page(l, p);
            }
            case "audio.addAlbum": {
                JsonObject a = new JsonObject();
                a.addProperty("id", nextId++);
                a.addProperty("owner_id", me);
                a.addProperty("title", req(p, "title"));
                albums.add(a);
                JsonObject r = new JsonObject();
                r.add("album_id", a.get("id"));
                return r;
            }
            case "audio.editAlbum": {
                JsonObject a = album(reqLong(p, "album_id"), me);
                a.addProperty("title", req(p, "title"));
                return new JsonPrimitive(1);
            }
            case "audio.deleteAlbum": {
                long id = reqLong(p, "album_id");
                albums.remove(album(id, me));
                for (JsonObject t : tracks(t -> num(t, "owner_id") == me && t.has("album_id") && num(t, "album_id") == id))
                    t.remove("album_id");
                return new JsonPrimitive(1);
            }
            case "audio.moveToAlbum": {
                long id = reqLong(p, "album_id");
                album(id, me);
                for (String s : req(p, "audio_ids").split(",")) {
                    JsonObject t = find(me, toLong(s, "audio_ids"));
                    if (t != null) t.addProperty("album_id", id);
                }
                return new JsonPrimitive(1);
            }
            case "audio.add": {
                long id = reqLong(p, "audio_id"), owner = reqLong(p, "owner_id");
                JsonObject t = find(owner, id);
                if (t == null) throw invalid("audio_id");
                JsonObject c = t.deepCopy();
                c.addProperty("id", nextId++);
                c.addProperty("owner_id", me);
                c.remove("album_id");
                audio.add(0, c);
                return c.get("id");
            }
            case "audio.delete": {
                long id = reqLong(p, "audio_id"), owner = reqLong(p, "owner_id");
                if (owner != me) throw new ApiError(15, "Access denied");
                JsonObject t = find(me, id);
                if (t == null) throw invalid("audio_id");
                audio.remove(t);
                return new JsonPrimitive(1);
            }
            case "audio.search": {
                String q = p.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
                if (q.isEmpty()) return page(new ArrayList<>(), p);
                return page(pubs(dedupe(tracks(t -> str(t, "artist").toLowerCase(Locale.ROOT).contains(q)
                        || str(t, "title").toLowerCase(Locale.ROOT).contains(q)))), p);
            }
            case "audio.getPopular": {
                long genre = optLong(p, "genre_id", 0);
                Map<String, JsonObject> rep = new LinkedHashMap<>();
                Map<String, Set<Long>> owners = new HashMap<>();
                for (JsonObject t : tracks(t -> genre == 0 || num(t, "genre_id") == genre)) {
                    rep.putIfAbsent(key(t), t);
                    owners.computeIfAbsent(key(t), k -> new HashSet<>()).add(num(t, "owner_id"));
                }
                List<JsonObject> l = new ArrayList<>(rep.values());
                l.sort(Comparator.comparingInt(t -> -owners.get(key(t)).size()));
                JsonArray a = new JsonArray();
                for (JsonElement e : limit(pubs(l), p)) a.add(e);
                return a;
            }
            case "audio.getRecommendations": {
                Set<String> mine = new HashSet<>();
                for (JsonObject t : tracks(t -> num(t, "owner_id") == me)) mine.add(key(t));
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject f : friends)
                    for (JsonObject t : tracks(t -> num(t, "owner_id") == num(f, "id"))) if (!mine.contains(key(t))) l.add(t);
                return page(pubs(dedupe(l)), p);
            }
            case "friends.get": {
                boolean full = p.get("fields") != null && !p.get("fields").isBlank();
                List<JsonElement> l = new ArrayList<>();
                for (JsonObject f : friends) l.add(full ? f.deepCopy() : f.get("id"));
                return page(l, p);
            }
            case "wall.get": {
                long owner = optLong(p, "owner_id", me);
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject w : wall) if (num(w, "owner_id") == owner) l.add(w);
                l.sort(Comparator.comparingLong(w -> -num(w, "date")));
                List<JsonElement> out = new ArrayList<>();
                for (JsonObject w : l) out.add(w.deepCopy());
                return page(out, p);
            }
            default:
                return new JsonPrimitive(1);
        }
    }

    // ---- helpers ----

    private List<JsonObject> tracks(Predicate<JsonObject> f) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject t : audio) if (f.test(t)) l.add(t);
        return l;
    }

    private JsonObject find(long owner, long id) {
        for (JsonObject t : audio) if (num(t, "owner_id") == owner && num(t, "id") == id) return t;
        return null;
    }

    private JsonObject album(long id, long owner) {
        for (JsonObject a : albums) if (num(a, "id") == id && num(a, "owner_id") == owner) return a;
        throw invalid("album_id");
    }

    private static String key(JsonObject t) {
        return (str(t, "artist") + "\u0000" + str(t, "title")).toLowerCase(Locale.ROOT);
    }

    private static List<JsonObject> dedupe(List<JsonObject> l) {
        Map<String, JsonObject> m = new LinkedHashMap<>();
        for (JsonObject t : l) m.putIfAbsent(key(t), t);
        return new ArrayList<>(m.values());
    }

    // Track as the API shows it (without the data-only fields).
    private static JsonObject pub(JsonObject t) {
        JsonObject c = t.deepCopy();
        c.remove("size");
        c.remove("served");
        return c;
    }

    private static List<JsonElement> pubs(List<JsonObject> l) {
        List<JsonElement> r = new ArrayList<>();
        for (JsonObject t : l) r.add(pub(t));
        return r;
    }

    private static List<JsonElement> limit(List<JsonElement> l, Map<String, String> p) {
        long count = optLong(p, "count", Integer.MAX_VALUE);
        return l.subList(0, (int) Math.min(l.size(), Math.max(count, 0)));
    }

    private static JsonObject page(List<JsonElement> l, Map<String, String> p) {
        JsonObject o = new JsonObject();
        o.addProperty("count", l.size());
        JsonArray items = new JsonArray();
        for (JsonElement e : limit(l, p)) items.add(e);
        o.add("items", items);
        return o;
    }

    private static List<JsonObject> copies(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        if (a != null) for (JsonElement e : a) l.add(e.getAsJsonObject().deepCopy());
        return l;
    }

    private static boolean served(JsonObject t) { return !t.has("served") || t.get("served").getAsBoolean(); }

    private static long num(JsonObject o, String k) { return o.get(k).getAsLong(); }

    private static String str(JsonElement o, String k) {
        JsonElement e = o.getAsJsonObject().get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject kv(String k, String v) {
        JsonObject o = new JsonObject();
        o.addProperty("key", k);
        o.addProperty("value", v);
        return o;
    }

    private static ApiError invalid(String k) {
        return new ApiError(100, "One of the parameters specified was missing or invalid: " + k + " is invalid");
    }

    private static String req(Map<String, String> p, String k) {
        String v = p.get(k);
        if (v == null || v.isEmpty())
            throw new ApiError(100, "One of the parameters specified was missing or invalid: " + k + " is missing");
        return v;
    }

    private static long reqLong(Map<String, String> p, String k) { return toLong(req(p, k), k); }

    private static long optLong(Map<String, String> p, String k, long def) {
        String v = p.get(k);
        return v == null || v.isBlank() ? def : toLong(v, k);
    }

    private static long toLong(String v, String k) {
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw invalid(k);
        }
    }
}

package com.alvonor.yctlw.localserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's back-end server (the api_* hosts the code names, e.g.
 * https://api.app-server.example/api_user/login), which can't be had here. A small working replacement on the JDK's own HTTP server, bound to 127.0.0.1:
 * the endpoints the app calls, each answering the {ret, msg, data} envelope; the session is the
 * cookie token-new set at login; users, friends, groups, scores, favourites and uploads are kept in
 * memory and changed by requests; the course content comes from content.json beside this file, and
 * the file URLs it gives (mp3, lrc, mp4, images, uploads) point back at this server. Clients reach it through a small
 * front socket that passes each connection on (see {@link #relay}).
 * <p>
 * Start alone: {@code main [port]} (see the README); in a test: {@code LocalServer.start(0)}
 * and point the app at {@link #url()} with the system property yctlw.server.
 */
public class LocalServer {
    /** Answers an endpoint: returns the envelope's data, or throws {@link Fail}. */
    interface Handler {
        Object handle(Req req) throws IOException;
    }

    /** An answer with another ret than "0". */
    static class Fail extends RuntimeException {
        final String ret;

        Fail(String ret, String msg) {
            super(msg);
            this.ret = ret;
        }
    }

    /** A raw (non-envelope) answer: a file or a page. */
    static class Raw {
        final String type;
        final byte[] body;

        Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    /** One uploaded multipart file. */
    static class Upload {
        final String name;
        final byte[] bytes;

        Upload(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }
    }

    /** One request: path, query and form parameters, files and the session cookie. */
    class Req {
        final String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, Upload> files = new LinkedHashMap<>();
        String token;
        /** Set by a login: the new session, answered as the cookie token-new. */
        String newToken;

        Req(String path) {
            this.path = path;
        }

        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        int i(String key, int def) {
            try {
                return Integer.parseInt(p(key).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The logged-in user; without a valid session the app is sent back to login (ret 2000). */
        JsonObject user() {
            String uid = token == null ? null : state.sessions.get(token);
            if (uid == null) {
                throw new Fail("2000", state.replaced.contains(token) ? "您的账号已在其他设备登录" : "请先登录");
            }
            return state.users.get(uid);
        }

        String uid() {
            return user().get("uid").getAsString();
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    final Map<String, Handler> routes = new LinkedHashMap<>();
    final State state;
    private final HttpServer http;
    private final ServerSocket front;
    private String base;

    private LocalServer(int port, JsonObject content) throws IOException {
        state = new State(content);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        front = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        http.createContext("/", this::serve);
        new Api(this).register();
    }

    /** Starts a server on 127.0.0.1 (port 0: any free port) with the content of content.json. */
    public static LocalServer start(int port) throws IOException {
        LocalServer server = new LocalServer(port, loadContent());
        server.http.start();
        Thread accept = new Thread(server::accept, "local-server-front");
        accept.setDaemon(true);
        accept.start();
        server.base = "http://127.0.0.1:" + server.front.getLocalPort();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("port", 8080);
        LocalServer server = start(port);
        System.out.println("Local app server at " + server.url() + " (run the app with -Dyctlw.server=" + server.url() + ")");
    }

    /** The base URL, e.g. http://127.0.0.1:8080. */
    public String url() {
        return base;
    }

    public void stop() {
        http.stop(0);
        try {
            front.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                new Thread(() -> relay(client)).start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /**
     * The JDK's server answers 400 to a request path holding "[" or "]", which real servers serve (the app's Qiniu
     * keys hold "[]", e.g. uid[]id[]title.mp3, and the app fetches domain + key as is). So each connection goes on to
     * it with those two percent-encoded in its first line; every answer closes its connection (see serve), so that
     * line is the connection's only request line.
     */
    private void relay(Socket client) {
        try (Socket c = client; Socket inner = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort())) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int b = 0; b != '\n' && (b = in.read()) >= 0; ) {
                line.write(b);
            }
            OutputStream out = inner.getOutputStream();
            out.write(line.toString("ISO-8859-1").replace("[", "%5B").replace("]", "%5D").getBytes(StandardCharsets.ISO_8859_1));
            new Thread(() -> pipe(in, out)).start();
            pipe(inner.getInputStream(), c.getOutputStream());
        } catch (IOException e) {
            // the client went away
        }
    }

    private static void pipe(InputStream in, OutputStream out) {
        byte[] b = new byte[8192];
        try {
            for (int n; (n = in.read(b)) > 0; ) {
                out.write(b, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // the other side closed
        }
    }

    /** Test hook (no endpoint): makes a user VIP or not; every user starts unpaid. */
    public synchronized void setVip(String uid, boolean vip) {
        JsonObject user = state.users.get(uid);
        user.addProperty("isvip", vip ? "1" : "0");
        user.addProperty("vipend", vip ? "2099-12-31" : "");
    }

    /** Test hook: the last verification code "sent" to a mobile number by /api_user/code. */
    public synchronized String lastCode(String mobile) {
        return state.codes.get(mobile);
    }

    static JsonObject loadContent() throws IOException {
        String name = "content.json";
        String path = System.getProperty("yctlw.server.content");
        File file = path != null ? new File(path) : new File("stubs/server/com/alvonor/yctlw/localserver/" + name);
        InputStream in = file.isFile() ? Files.newInputStream(file.toPath()) : LocalServer.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("content.json not found; run from the project folder or set -Dyctlw.server.content");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        }
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void serve(HttpExchange ex) throws IOException {
        // From the request line as sent: a path like "//api_user/teacher" would otherwise read as a host.
        String path = ex.getRequestURI().toString().replaceFirst("^[a-z]+://[^/]*", "").replaceFirst("[?#].*", "")
                .replaceAll("/{2,}", "/");
        if (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        Req req = new Req(path);
        byte[] out;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            parseForm(ex.getRequestURI().getRawQuery(), req.params);
            readBody(ex, req);
            req.token = cookie(ex.getRequestHeaders().getFirst("Cookie"), "token-new");
            Handler handler = routes.get(path);
            if (handler == null) {
                Object raw = Content.fileFor(this, path);
                if (raw == null) {
                    throw new Fail("404", "no such endpoint: " + path);
                }
                handler = r -> raw;
            }
            Object data = handler.handle(req);
            if (data instanceof Raw) {
                type = ((Raw) data).type;
                out = ((Raw) data).body;
            } else {
                out = envelope("0", "", data).getBytes(StandardCharsets.UTF_8);
            }
            if (req.newToken != null) {
                ex.getResponseHeaders().add("Set-Cookie", "token-new=" + req.newToken + "; Path=/; Max-Age=2592000");
            }
        } catch (Fail f) {
            status = "404".equals(f.ret) ? 404 : 200;
            out = envelope(f.ret, f.getMessage(), new JsonObject()).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = envelope("1", "server error: " + e, new JsonObject()).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close");
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(out.length));
            ex.sendResponseHeaders(status, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The envelope the app reads; file URLs written "@/..." in the content get this server's base. */
    String envelope(String ret, String msg, Object data) {
        JsonObject env = new JsonObject();
        env.addProperty("ret", ret);
        env.addProperty("msg", msg);
        JsonElement d = data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data);
        env.add("data", absolute(d));
        return GSON.toJson(env);
    }

    JsonElement absolute(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return new JsonObject();
        }
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isString() && p.getAsString().startsWith("@/")) {
                return new JsonPrimitive(base + p.getAsString().substring(1));
            }
            return e;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                a.add(absolute(x));
            }
            return a;
        }
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
            if (!en.getKey().startsWith("_")) {
                o.add(en.getKey(), absolute(en.getValue()));
            }
        }
        return o;
    }

    static String cookie(String header, String name) {
        if (header == null) {
            return null;
        }
        for (String part : header.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(name)) {
                return kv[1];
            }
        }
        return null;
    }

    static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] kv = pair.split("=", 2);
            into.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void readBody(HttpExchange ex, Req req) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
        }
        byte[] body = buf.toByteArray();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length == 0 || ct == null) {
            return;
        }
        if (ct.startsWith("multipart/form-data")) {
            String boundary = ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            parseMultipart(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), req);
        } else if (ct.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), req.params);
        }
    }

    private static void parseMultipart(byte[] body, byte[] boundary, Req req) {
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int start = pos + boundary.length;
            if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) {
                return;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, boundary, headerEnd);
            if (headerEnd < 0 || next < 0) {
                return;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            String name = headers.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=")) {
                String fileName = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                req.files.put(name, new Upload(fileName.isEmpty() ? UUID.randomUUID() + ".bin" : fileName, content));
            } else {
                req.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}

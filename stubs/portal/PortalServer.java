/*
 * Stand-in for the portal server: the REST API that retrofit/RestfulClient.java calls (User, Jwt,
 * Project and its panos, Share, Account, Image, Audio), kept in memory for runs and tests. Plain
 * http on 127.0.0.1 only (JDK HttpServer + Gson). New accounts are confirmed at once (no mail),
 * role "0", acctStatus "1", unpaid; every product code is refused. Stored files are served back
 * at /files/<fileId>. Start in-process with start(port), or on its own with main [port].
 */
package portal;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PortalServer {
    /**
     * One account, in the JSON shape of userProfile and of GET User/{id}. The server never
     * changes acctStatus, roleType or the paid period; a test may set these fields directly.
     */
    public static class User {
        public String id;
        public String userAccount;
        public transient String password;
        public String nickname;
        public String acctStatus = "1";
        public String roleType = "0";
        public String expiredTime;
        public boolean isPeriodActive;
        public long usedSize;
        public long packageSize = 1073741824L;
    }

    private static class Project {
        String owner;
        long seq;
        JsonObject rec = new JsonObject();
        Map<String, JsonObject> panos = new LinkedHashMap<>();
    }

    private static class StoredFile {
        byte[] bytes;
        String type;
        boolean image;
    }

    /** The project fields a create or a (partial) update may set. */
    private static final String[] PROJECT_FIELDS = {"name", "description", "status", "isTemplate", "templateId", "address", "latitude", "longitude"};

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Project> projects = new LinkedHashMap<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    /** Share token -> project id. */
    public final Map<String, String> shares = new HashMap<>();
    // Routes (as "POST Project/*/pano") that a test makes answer with this HTTP status.
    public final Map<String, Integer> failing = new HashMap<>();
    /** A test may set a message that GET Project then answers with error code "1". */
    public String searchError;
    private long nextId = 1;

    private PortalServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on 127.0.0.1; port 0 takes any free port. */
    public static PortalServer start(int port) throws IOException {
        return new PortalServer(port);
    }

    public static void main(String[] args) throws IOException {
        PortalServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Portal stand-in at " + s.baseUrl());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The live record of an account (null if unknown): tests may change its fields. */
    public User user(String account) {
        for (User u : users.values()) {
            if (u.userAccount.equals(account)) return u;
        }
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String[] p = ex.getRequestURI().getPath().split("/");
            String m = ex.getRequestMethod();
            if (p.length == 3 && p[1].equals("files") && files.containsKey(p[2]) && m.equals("GET")) {
                send(ex, 200, files.get(p[2]).type, files.get(p[2]).bytes);
                return;
            }
            if (p.length < 4 || !p[1].equals("api")) {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            // "PUT Project/*/pano/*": the resource path after api/{culture}/ with its ids starred
            String[] s = Arrays.copyOfRange(p, 3, p.length);
            StringBuilder route = new StringBuilder(m);
            for (int i = 0; i < s.length; i++) {
                route.append(i == 0 ? " " : "/").append(i % 2 == 1 && !s[0].equals("Account") ? "*" : s[i]);
            }
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            boolean multipart = type != null && type.startsWith("multipart/");
            JsonObject b = body.length == 0 || multipart ? new JsonObject()
                    : new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();

            String r = route.toString();
            if (failing.containsKey(r)) {
                send(ex, failing.get(r), "text/plain", "Failed".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject reply;
            if (r.equals("POST User")) reply = register(b);
            else if (r.equals("POST Jwt")) reply = jwt(b);
            else if (r.startsWith("GET Account/")) reply = account(s[1], q.get("userAccount"));
            else {
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                User u = auth != null && auth.startsWith("Bearer ") ? users.get(tokens.get(auth.substring(7))) : null;
                if (u == null) {
                    send(ex, 401, "application/json", json(result("2", "Unauthorized", null)));
                    return;
                }
                reply = authorized(r, s, q, b, u, multipart ? parts(type, body) : new HashMap<String, Part>());
            }
            if (reply == null) send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "application/json;charset=UTF-8", json(reply));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject authorized(String r, String[] s, Map<String, String> q, JsonObject b, User u, Map<String, Part> parts) {
        switch (r) {
            case "GET User/*":
                return s[1].equals(u.id) ? result("0", "OK", gson.toJsonTree(u)) : result("4", "Insufficient permissions", null);
            case "PUT User/*":
                if (!s[1].equals(u.id)) return result("4", "Insufficient permissions", null);
                if (!str(b, "productCode").isEmpty()) return result("3", "The product code is not valid", null);
                if (str(b, "nickname").isEmpty()) return result("3", "The nickname cannot be empty", null);
                u.nickname = str(b, "nickname");
                return result("0", "Saved", null);
            case "POST Project": {
                if (str(b, "name").isEmpty()) return result("3", "The project name cannot be empty", null);
                Project pr = new Project();
                pr.owner = u.id;
                pr.seq = nextId;
                pr.rec.addProperty("id", id());
                pr.rec.addProperty("createTime", now());
                pr.rec.addProperty("status", "0");
                pr.rec.addProperty("projectSize", 0L);
                pr.rec.addProperty("viewCount", 0);
                pr.rec.addProperty("likeCount", 0);
                copyFields(b, pr.rec);
                projects.put(pr.rec.get("id").getAsString(), pr);
                return result("0", "Project created", pr.rec);
            }
            case "GET Project":
                return searchError != null ? result("1", searchError, null) : search(u, q);
            case "POST Image":
            case "POST Audio":
                return upload(u, parts, r.equals("POST Image"));
            case "POST Share": {
                Project pr = own(u, str(b, "projectId"));
                if (pr == null) return result("3", "Project not found", null);
                String t = UUID.randomUUID().toString();
                shares.put(t, str(b, "projectId"));
                return result("0", "OK", new JsonPrimitive(t));
            }
        }
        if (!r.startsWith("GET Project/") && !r.startsWith("PUT Project/") && !r.startsWith("POST Project/")
                && !r.startsWith("DELETE Project/")) {
            return null;
        }
        Project pr = own(u, s[1]);
        if (pr == null) return result("3", "Project not found", null);
        switch (r) {
            case "GET Project/*":
                return result("0", "OK", pr.rec);
            case "PUT Project/*":
                copyFields(b, pr.rec);
                return result("0", "Saved", null);
            case "DELETE Project/*":
                projects.remove(s[1]);
                return result("0", "Deleted", null);
            case "POST Project/*/pano":
            case "PUT Project/*/pano/*": {
                JsonObject pano = r.startsWith("POST") ? new JsonObject() : pr.panos.get(s[3]);
                if (pano == null) return result("3", "Pano not found", null);
                String panoImage = str(b, "panoImageID"), preview = str(b, "previewImageID");
                if (!isImage(panoImage) || !isImage(preview)) return result("3", "Unknown image id", null);
                if (r.startsWith("POST")) {
                    pano.addProperty("id", id());
                    pano.addProperty("name", str(b, "name"));
                    pr.panos.put(pano.get("id").getAsString(), pano);
                }
                pano.add("panoImage", image(panoImage));
                pano.add("previewImage", image(preview));
                if (!pr.rec.has("defaultPano")) pr.rec.add("defaultPano", pano);
                long size = 0;
                for (JsonObject pa : pr.panos.values()) {
                    size += files.get(pa.getAsJsonObject("panoImage").get("id").getAsString()).bytes.length
                            + files.get(pa.getAsJsonObject("previewImage").get("id").getAsString()).bytes.length;
                }
                pr.rec.addProperty("projectSize", size);
                return result("0", "OK", pano);
            }
        }
        return null;
    }

    private JsonObject register(JsonObject b) {
        // This stub counts any non-empty recaptcha value as a pass and sends nothing to the
        // reCAPTCHA service to verify it.
        if (str(b, "recaptcha").isEmpty()) return result("5", "The reCAPTCHA check failed", null);
        if (str(b, "account").isEmpty() || str(b, "password").isEmpty() || str(b, "nickname").isEmpty()) {
            return result("3", "Account, password and nickname are required", null);
        }
        if (user(str(b, "account")) != null) return result("1", "This account is already registered", null);
        User u = new User();
        u.id = id();
        u.userAccount = str(b, "account");
        u.password = str(b, "password");
        u.nickname = str(b, "nickname");
        u.expiredTime = now();
        users.put(u.id, u);
        return result("0", "Registration complete, you can log in now", null);
    }

    private JsonObject jwt(JsonObject b) {
        User u;
        if (str(b, "grant_type").equals("password")) {
            u = user(str(b, "account"));
            if (u == null || !u.password.equals(str(b, "password"))) return result("1", "Wrong account or password", null);
            if (u.acctStatus.equals("0")) return result("7", "This account is not confirmed yet", null);
        } else if (str(b, "grant_type").equals("refresh_token")) {
            // A refresh here takes any access token this stub issued as the refresh_token, since
            // it keeps no separate refresh tokens, and the old token stays valid beside the new
            // one.
            u = users.get(tokens.get(str(b, "refresh_token")));
            if (u == null) return result("2", "The session has ended, please log in again", null);
        } else {
            return result("3", "Unknown grant type", null);
        }
        String t = UUID.randomUUID().toString();
        tokens.put(t, u.id);
        JsonObject d = new JsonObject();
        d.addProperty("access_token", t);
        // The reply promises expiry after 3600 seconds, but this stub never removes an entry from
        // tokens, so each issued token keeps working for as long as this server object runs.
        d.addProperty("expires_in", 3600);
        d.addProperty("userId", u.id);
        d.add("userProfile", gson.toJsonTree(u));
        return result("0", "OK", d);
    }

    private JsonObject account(String action, String account) {
        if (!action.equals("forget_password") && !action.equals("resend_confirm_mail")) return null;
        if (account == null || user(account) == null) return result("3", "No account with this address", null);
        // The reply only reports a mail; this stub sends none, after checking only that the
        // account is registered.
        return result("0", action.equals("forget_password") ? "A password reset mail has been sent" : "A confirmation mail has been sent", null);
    }

    private JsonObject search(User u, Map<String, String> q) {
        String query = q.containsKey("query") ? q.get("query").toLowerCase() : "";
        List<Project> list = new ArrayList<>();
        for (Project pr : projects.values()) {
            if (pr.owner.equals(u.id) && pr.rec.get("name").getAsString().toLowerCase().contains(query)) list.add(pr);
        }
        String order = String.valueOf(q.get("orderBy"));
        Comparator<Project> c = Comparator.comparingLong(pr -> pr.seq);
        if (order.equals("Title")) {
            c = Comparator.comparing(pr -> pr.rec.get("name").getAsString());
        } else if (order.equals("ViewCount") || order.equals("LikeCount")) {
            String field = order.equals("ViewCount") ? "viewCount" : "likeCount";
            c = Comparator.comparingInt(pr -> pr.rec.get(field).getAsInt());
        }
        list.sort("true".equalsIgnoreCase(q.get("ascending")) ? c : c.reversed());
        int size = Integer.parseInt(q.containsKey("pageSize") ? q.get("pageSize") : "1000");
        int start = Integer.parseInt(q.containsKey("startPage") ? q.get("startPage") : "0") * size;
        JsonArray records = new JsonArray();
        for (int i = start; i < list.size() && i < start + size; i++) records.add(list.get(i).rec);
        JsonObject d = new JsonObject();
        d.addProperty("totalRecords", list.size());
        d.add("records", records);
        return result("0", "OK", d);
    }

    private JsonObject upload(User u, Map<String, Part> parts, boolean isImage) {
        Part file = null;
        for (Part part : parts.values()) {
            if (part.filename != null) file = part;
        }
        if (file == null || !parts.containsKey("uploadedFile")) return result("3", "No file was sent", null);
        StoredFile f = new StoredFile();
        f.bytes = file.bytes;
        f.type = file.type != null ? file.type : "application/octet-stream";
        f.image = isImage;
        String id = id();
        files.put(id, f);
        u.usedSize += f.bytes.length;
        JsonObject d = new JsonObject();
        d.addProperty("fileId", id);
        d.addProperty("path", baseUrl() + "files/" + id);
        return result("0", "OK", d);
    }

    private static class Part {
        String filename;
        String type;
        byte[] bytes;
    }

    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** Splits a multipart/form-data body by its boundary; parts by form-data name. */
    private static Map<String, Part> parts(String contentType, byte[] body) {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        // ISO-8859-1 maps each byte to one char, so indexes in the text are indexes in the bytes
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new HashMap<>();
        for (String chunk : text.split(Pattern.quote("--" + boundary))) {
            int end = chunk.indexOf("\r\n\r\n");
            if (end < 0) continue;
            String headers = chunk.substring(0, end);
            Matcher name = NAME.matcher(headers);
            if (!name.find()) continue;
            Part part = new Part();
            Matcher filename = FILENAME.matcher(headers);
            if (filename.find()) part.filename = filename.group(1);
            for (String h : headers.split("\r\n")) {
                if (h.toLowerCase().startsWith("content-type:")) part.type = h.substring(13).trim();
            }
            part.bytes = chunk.substring(end + 4, chunk.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            parts.put(name.group(1), part);
        }
        return parts;
    }

    private boolean isImage(String fileId) {
        return files.containsKey(fileId) && files.get(fileId).image;
    }

    private JsonObject image(String fileId) {
        JsonObject o = new JsonObject();
        o.addProperty("id", fileId);
        o.addProperty("path", baseUrl() + "files/" + fileId);
        return o;
    }

    private Project own(User u, String projectId) {
        Project pr = projects.get(projectId);
        return pr != null && pr.owner.equals(u.id) ? pr : null;
    }

    private static void copyFields(JsonObject from, JsonObject to) {
        for (String k : PROJECT_FIELDS) {
            if (from.has(k) && !from.get(k).isJsonNull()) to.add(k, from.get(k));
        }
    }

    private static JsonObject result(String code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("error_code", code);
        o.addProperty("message", message);
        o.add("data", data);
        return o;
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private String id() {
        return String.valueOf(nextId++);
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    private byte[] json(JsonObject o) {
        return gson.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}

/*
 * STAND-IN: a small local replacement for the app's three servers, which cannot be had here:
 * the content server behind Conn (project packages, update checks, audio packages, files,
 * ratings, newsletter), the push-channel server behind MyConn and the tourism database API that
 * SightsDownload and NativeEventsDownload read through Conn. It serves the data set under
 * stubs/server/data and stores what the app sends (in memory and in an out/ folder).
 *
 * Start on its own:  java -cp <classes>:<gson.jar> stubserver.StubServer [port]   (default 8642)
 * From tests:        StubServer.start(8642); ... StubServer.stop();
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    public static final int DEFAULT_PORT = 8642;

    private static StubServer running;

    private final HttpServer http;
    private final File data;
    private final File out;
    private final Gson gson = new Gson();

    private final List<JsonObject> ratings = new ArrayList<JsonObject>();
    private final List<JsonObject> subscriptions = new ArrayList<JsonObject>();
    /** "token|channel|lang" of the current channel registrations. */
    private final List<String> registrations = new ArrayList<String>();
    private final List<String> requests = new ArrayList<String>();
    /** Project versions set by tests over the ones in projects.json. */
    private final Map<Integer, Integer> versions = new HashMap<Integer, Integer>();

    private StubServer(int port, File data, File out) throws IOException {
        this.data = data;
        this.out = out;
        out.mkdirs();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    // Static API ================================================================================

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Stub server on http://127.0.0.1:" + port + "/ data " + running.data
                + " out " + running.out);
    }

    /** Data from stubs/server/data (or -Dstubserver.data), output to a new temp folder. */
    public static synchronized void start(int port) throws IOException {
        String dir = System.getProperty("stubserver.data", "stubs/server/data");
        start(port, new File(dir), Files.createTempDirectory("stubserver").toFile());
    }

    public static synchronized void start(int port, File dataDir, File outDir) throws IOException {
        stop();
        running = new StubServer(port, dataDir, outDir);
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    /** Ratings received: {type, id, value, description}. */
    public static List<JsonObject> ratings() {
        synchronized (running) { return new ArrayList<JsonObject>(running.ratings); }
    }

    /** Newsletter subscriptions received: {email, lang}. */
    public static List<JsonObject> subscriptions() {
        synchronized (running) { return new ArrayList<JsonObject>(running.subscriptions); }
    }

    /** Current push registrations as "token|channelId|lang". */
    public static List<String> registrations() {
        synchronized (running) { return new ArrayList<String>(running.registrations); }
    }

    /** Request lines served so far ("GET /path?query"). */
    public static List<String> requests() {
        synchronized (running) { return new ArrayList<String>(running.requests); }
    }

    /** Publishes a new version of a project (an update becomes available). */
    public static void setProjectVersion(int projectId, int version) {
        synchronized (running) { running.versions.put(projectId, version); }
    }

    // Dispatch ==================================================================================

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                q.putAll(params(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            }
            synchronized (this) {
                requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "127.0.0.1:" + http.getAddress().getPort()) + "/";
            String[] parts = path.substring(1).split("/");

            if (path.startsWith("/files/")) {
                serveFile(ex, new File(data, path.substring(1)));
            } else if (path.equals("/content/projects/check")) {
                json(ex, 200, checkProjects(q.get("ids"), q.get("versions")));
            } else if (parts.length == 4 && path.startsWith("/content/projects/") && parts[3].equals("package")) {
                JsonObject pkg = projectPackage(Integer.parseInt(parts[2]), q.get("lang"));
                json(ex, pkg == null ? 404 : 200, pkg == null ? error("no package") : pkg);
            } else if (path.equals("/content/audio")) {
                json(ex, 200, filter(read("content/audio.json"), "projectId", ids(q.get("ids")), null, null));
            } else if (path.equals("/content/rate")) {
                rate(ex, q);
            } else if (path.equals("/content/subscribe")) {
                subscribe(ex, q);
            } else if (path.equals("/push/channels")) {
                json(ex, 200, read("push/channels.json"));
            } else if (path.equals("/push/register") || path.equals("/push/unregister")) {
                register(ex, q, path.endsWith("/register"));
            } else if (path.equals("/tdb/changes")) {
                JsonObject o = new JsonObject();
                o.addProperty("changed", changed(q.get("kind"), since(q.get("since"))));
                json(ex, 200, o);
            } else if (parts.length == 3 && parts[0].equals("tdb")) {
                tdb(ex, parts[1], parts[2], q);
            } else {
                json(ex, 404, error("unknown " + path));
            }
        } catch (Exception e) {
            e.printStackTrace();
            json(ex, 500, error(e.toString()));
        }
    }

    // Content server ============================================================================

    /**
     * One entry per known project id: the version on the server, whether it is newer than the
     * version the app holds, the package size in KB and the update messages.
     */
    private JsonArray checkProjects(String idList, String versionList) throws IOException {
        List<Integer> ids = ids(idList);
        List<Integer> local = ids(versionList);
        JsonArray result = new JsonArray();
        for (JsonElement e : read("content/projects.json")) {
            JsonObject project = e.getAsJsonObject().deepCopy();
            int id = project.get("id").getAsInt();
            int index = ids.indexOf(id);
            if (index < 0) {
                continue;
            }
            int version = version(project);
            int localVersion = index < local.size() ? local.get(index) : 0;
            project.addProperty("version", version);
            project.addProperty("updateable", version > localVersion);
            project.addProperty("size", packageSize(id));
            result.add(project);
        }
        return result;
    }

    private synchronized int version(JsonObject project) {
        Integer v = versions.get(project.get("id").getAsInt());
        return v != null ? v : project.get("version").getAsInt();
    }

    /** KB of every language's package plus the project's files. */
    private long packageSize(int id) throws IOException {
        long bytes = 0;
        File[] langs = new File(data, "content/" + id).listFiles();
        if (langs != null) {
            for (File lang : langs) {
                JsonObject pkg = projectPackage(id, lang.getName());
                if (pkg != null) {
                    bytes += pkg.toString().getBytes(StandardCharsets.UTF_8).length;
                }
            }
        }
        File[] files = new File(data, "files/content/" + id).listFiles();
        if (files != null) {
            for (File f : files) {
                bytes += f.length();
            }
        }
        return (bytes + 1023) / 1024;
    }

    /**
     * content/&lt;id&gt;/&lt;lang&gt;/package.json: {"tables": {table: [row, ...]}} with the project
     * row's version the current one, every content row's content_start/content_end filled from pages/&lt;id&gt;.html (the
     * part after "&lt;!--split--&gt;" is the end), and the list of the project's files.
     */
    private JsonObject projectPackage(int id, String lang) throws IOException {
        File dir = new File(data, "content/" + id + "/" + lang);
        if (lang == null || !new File(dir, "package.json").isFile()) {
            return null;
        }
        JsonObject pkg = JsonParser.parseString(text(new File(dir, "package.json"))).getAsJsonObject();
        JsonObject tables = pkg.getAsJsonObject("tables");
        for (JsonElement e : read("content/projects.json")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                for (JsonElement project : tables.getAsJsonArray("project")) {
                    project.getAsJsonObject().addProperty("version", version(e.getAsJsonObject()));
                }
            }
        }
        JsonArray content = tables.getAsJsonArray("content");
        for (JsonElement e : content) {
            JsonObject row = e.getAsJsonObject();
            File page = new File(dir, "pages/" + row.get("id").getAsInt() + ".html");
            String html = page.isFile() ? text(page) : "";
            int split = html.indexOf("<!--split-->");
            row.addProperty("content_start", split < 0 ? html : html.substring(0, split));
            row.addProperty("content_end", split < 0 ? "" : html.substring(split + "<!--split-->".length()));
        }
        JsonArray files = new JsonArray();
        File[] list = new File(data, "files/content/" + id).listFiles();
        if (list != null) {
            Arrays.sort(list);
            for (File f : list) {
                JsonObject o = new JsonObject();
                o.addProperty("name", f.getName());
                o.addProperty("size", f.length());
                o.addProperty("url", "files/content/" + id + "/" + f.getName());
                files.add(o);
            }
        }
        pkg.add("files", files);
        return pkg;
    }

    private void rate(HttpExchange ex, Map<String, String> q) throws IOException {
        int value;
        try {
            value = Integer.parseInt(q.get("value"));
            Integer.parseInt(q.get("id"));
        } catch (Exception e) {
            json(ex, 400, error("bad rating"));
            return;
        }
        if (value < 0 || value > 5 || !("sight".equals(q.get("type")) || "tour".equals(q.get("type")))) {
            json(ex, 400, error("bad rating"));
            return;
        }
        JsonObject o = new JsonObject();
        o.addProperty("type", q.get("type"));
        o.addProperty("id", Integer.parseInt(q.get("id")));
        o.addProperty("value", value);
        o.addProperty("description", q.get("description"));
        synchronized (this) {
            ratings.add(o);
            append("ratings.jsonl", o);
        }
        json(ex, 200, success(true));
    }

    private void subscribe(HttpExchange ex, Map<String, String> q) throws IOException {
        String email = q.get("email");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            json(ex, 400, success(false));
            return;
        }
        JsonObject o = new JsonObject();
        o.addProperty("email", email);
        o.addProperty("lang", q.get("lang"));
        synchronized (this) {
            subscriptions.add(o);
            append("subscriptions.jsonl", o);
        }
        json(ex, 200, success(true));
    }

    // Push-channel server =======================================================================

    private void register(HttpExchange ex, Map<String, String> q, boolean register) throws IOException {
        String token = q.get("token");
        String channel = q.get("channel");
        if (token == null || token.isEmpty() || channel == null) {
            json(ex, 400, success(false));
            return;
        }
        boolean known = false;
        for (JsonElement e : read("push/channels.json")) {
            known |= channel.equals(e.getAsJsonObject().get("id").getAsString());
        }
        if (!known) {
            json(ex, 404, success(false));
            return;
        }
        String key = token + "|" + channel + "|" + q.get("lang");
        synchronized (this) {
            registrations.remove(key);
            if (register) {
                registrations.add(key);
            }
            Writer w = new OutputStreamWriter(new FileOutputStream(new File(out, "push.json")), StandardCharsets.UTF_8);
            gson.toJson(registrations, w);
            w.close();
        }
        json(ex, 200, success(true));
    }

    // Tourism database API ======================================================================

    /**
     * tdb/&lt;group&gt;/&lt;resource&gt;: the records of data/tdb/&lt;group&gt;/&lt;resource&gt;.json in
     * the language asked for; with "since" (and not "all=true") only those updated after it.
     * "&lt;kind&gt;-deleted" gives the ids deleted after "since".
     */
    private void tdb(HttpExchange ex, String group, String resource, Map<String, String> q) throws IOException {
        File file = new File(data, "tdb/" + group + "/" + resource + ".json");
        if (!file.isFile()) {
            json(ex, 404, error("no resource " + group + "/" + resource));
            return;
        }
        Long since = q.containsKey("since") && !"true".equals(q.get("all")) ? since(q.get("since")) : null;
        JsonArray records = read("tdb/" + group + "/" + resource + ".json");
        if (resource.endsWith("-deleted")) {
            JsonArray ids = new JsonArray();
            for (JsonElement e : filter(records, null, null, q.get("lang"), since == null ? 0L : since)) {
                ids.add(e.getAsJsonObject().get("id"));
            }
            json(ex, 200, ids);
        } else {
            json(ex, 200, filter(records, null, null, q.get("lang"), since));
        }
    }

    private static final Map<String, String[]> KINDS = new LinkedHashMap<String, String[]>();

    static {
        KINDS.put("sights", new String[]{"7/sights", "7/sights-deleted"});
        KINDS.put("tours", new String[]{"3/tours", "3/tours-deleted"});
        KINDS.put("packoffers", new String[]{"7/packoffers", "7/packoffers-deleted"});
        KINDS.put("events", new String[]{"7/events", "7/events-deleted"});
    }

    /** Whether any record of the kind was updated or deleted after since, in any language. */
    private boolean changed(String kind, long since) throws IOException {
        String[] resources = KINDS.get(kind);
        if (resources == null) {
            return false;
        }
        for (String r : resources) {
            if (new File(data, "tdb/" + r + ".json").isFile()
                    && filter(read("tdb/" + r + ".json"), null, null, null, since).size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the records whose key field is in keys (when keys is given), whose lang is lang (when
     * both have one) and whose "updated" or "deleted" time is after since (when since is given).
     */
    private JsonArray filter(JsonArray records, String key, List<Integer> keys, String lang, Long since) {
        JsonArray result = new JsonArray();
        for (JsonElement e : records) {
            JsonObject o = e.getAsJsonObject();
            if (keys != null && !keys.contains(o.get(key).getAsInt())) {
                continue;
            }
            if (lang != null && o.has("lang") && !lang.equals(o.get("lang").getAsString())) {
                continue;
            }
            JsonElement time = o.has("updated") ? o.get("updated") : o.get("deleted");
            if (since != null && time != null && since(time.getAsString()) <= since) {
                continue;
            }
            result.add(o);
        }
        return result;
    }

    private static final String[] DATE_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /**
     * A time given as yyyy-MM-dd[ HH:mm[:ss]] (local time) or epoch ms; anything else is the
     * epoch, so that it asks for everything.
     */
    static long since(String s) {
        if (s == null) {
            return 0;
        }
        s = s.trim();
        if (s.matches("\\d{9,}")) {
            return Long.parseLong(s);
        }
        for (String f : DATE_FORMATS) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(f);
                format.setLenient(false);
                return format.parse(s).getTime();
            } catch (ParseException e) {
                // try the next form
            }
        }
        return 0;
    }

    // Files and JSON ============================================================================

    private void serveFile(HttpExchange ex, File f) throws IOException {
        if (!f.isFile() || !f.getCanonicalPath().startsWith(data.getCanonicalPath())) {
            json(ex, 404, error("no file"));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", f.getName().endsWith(".png") ? "image/png"
                : f.getName().endsWith(".jpg") ? "image/jpeg" : "application/octet-stream");
        ex.sendResponseHeaders(200, f.length());
        OutputStream os = ex.getResponseBody();
        Files.copy(f.toPath(), os);
        os.close();
    }

    private static final Pattern DAY = Pattern.compile("\"@DAY([+-]\\d+) (\\d\\d):(\\d\\d)@\"");

    /**
     * A data file as JSON. In its text "@BASE@" becomes this server's address (as the request
     * reached it) and "@DAY+n HH:mm@" the epoch ms of that time n days from today.
     */
    private JsonArray read(String name) throws IOException {
        File f = new File(data, name);
        return f.isFile() ? JsonParser.parseString(text(f)).getAsJsonArray() : new JsonArray();
    }

    private String base = "http://127.0.0.1/";

    private String text(File f) throws IOException {
        String s = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace("@BASE@", base);
        Matcher m = DAY.matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(2)));
            c.set(Calendar.MINUTE, Integer.parseInt(m.group(3)));
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(1)));
            m.appendReplacement(sb, Long.toString(c.getTimeInMillis()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private void json(HttpExchange ex, int status, JsonElement body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private void append(String file, JsonObject o) throws IOException {
        Writer w = new OutputStreamWriter(new FileOutputStream(new File(out, file), true), StandardCharsets.UTF_8);
        w.write(o.toString() + "\n");
        w.close();
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    private static JsonObject success(boolean success) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        return o;
    }

    private static List<Integer> ids(String list) {
        List<Integer> ids = new ArrayList<Integer>();
        if (list != null) {
            for (String s : list.split(",")) {
                if (!s.trim().isEmpty()) {
                    ids.add(Integer.parseInt(s.trim()));
                }
            }
        }
        return ids;
    }

    private static Map<String, String> params(String query) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                map.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }
}

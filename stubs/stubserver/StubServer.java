// Stand-in for the app's own social/content server (the hosts behind http://203.0.113.1/ and
// https://203.0.113.10/, and the content server url_path_0): answers every /xml/<name>.php call the
// Requests/*, worker/Upload*Task and core/Core classes make, with the XML envelope that
// tools/ResponseHelper, interfaces/BaseXmlRequest and interfaces/BasePagedRequest parse, stores
// uploaded pictures and avatars and serves them back, and serves a content folder as static files.
// Plain JDK only (com.sun.net.httpserver). Run: java stubserver.StubServer [port] [dataDir|-] [contentDir]
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    public static final int PAGE_SIZE = 20;

    public static class User implements Serializable {
        public int id;
        public String email = "", pass = "", name = "", device = "";
        public String fb = "", fbIds = "", vk = "", weibo = "";
        public String photo = "";   // external avatar URL given by a social login
        public String avatar = "";  // file name of an uploaded avatar (served under /ava/)
    }

    public static class Picture implements Serializable {
        public long id;
        public int uid, type;
        public String file;
        public long created;
        public String desc = "", loc = "";
    }

    public static class Comment implements Serializable {
        public int id, uid;
        public long pic, created;
        public String text;
    }

    public static class Like implements Serializable {
        public long pic, created;
        public int uid;
    }

    public static class Abuse implements Serializable {
        public int uid, reason;
        public long pic, created;
    }

    public static class Purchase implements Serializable {
        public int id, uid, good, platform, expired;
        public String reference;
        public long time;
    }

    /** A push key: from setkey.php (uid set, genkey empty) or setgcmkey.php (uid 0, genkey set). */
    public static class GcmKey implements Serializable {
        public int uid;
        public String key = "", app = "", device = "", loc = "", lang = "", tz = "", genkey = "";
    }

    public static class Action implements Serializable {
        public String genkey;
        public int act;
        public long created;
    }

    private static class State implements Serializable {
        int nextUser = 1, nextComment = 1, nextPurchase = 1;
        long nextPicture = 1;
        List<User> users = new ArrayList<>();
        List<Picture> pictures = new ArrayList<>();
        List<Comment> comments = new ArrayList<>();
        List<Like> likes = new ArrayList<>();
        List<Abuse> abuses = new ArrayList<>();
        List<Purchase> purchases = new ArrayList<>();
        List<GcmKey> gcmKeys = new ArrayList<>();
        List<Action> actions = new ArrayList<>();
        Map<String, Integer> sessions = new HashMap<>();
    }

    /** An error reply: the code goes into result@code. */
    private static class Fail extends Exception {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final HttpServer server;
    private final ServerSocket front;
    private final Thread acceptor;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final File dataDir, contentDir;
    private final Map<String, byte[]> blobs = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private State st = new State();

    private StubServer(int port, File dataDir, File contentDir) throws IOException {
        this.dataDir = dataDir;
        this.contentDir = contentDir;
        if (dataDir != null) {
            new File(dataDir, "img").mkdirs();
            new File(dataDir, "ava").mkdirs();
            File f = new File(dataDir, "state.ser");
            if (f.isFile()) {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
                    st = (State) in.readObject();
                } catch (ClassNotFoundException e) {
                    throw new IOException(e);
                }
            }
        }
        front = new ServerSocket(port);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
        acceptor = thread(() -> {
            try {
                while (true) {
                    Socket c = front.accept();
                    thread(() -> relay(c));
                }
            } catch (IOException closed) {
                // stopped
            }
        });
    }

    private static Thread thread(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
        return t;
    }

    /**
     * Clients reach the JDK server through this front: Android's HTTP client escapes the characters a URI
     * may not hold (space, '"', '{', '|'...) that the app puts raw into query strings, the JVM's client
     * sends them as they are and the JDK server refuses the request line, so they are escaped here.
     * Replies say "Connection: close", so each request line is the first of its connection.
     */
    private void relay(Socket c) {
        try (Socket u = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort()); Socket cc = c) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int ch = in.read(); ch >= 0 && ch != '\n'; ch = in.read()) line.write(ch);
            String l = line.toString(StandardCharsets.UTF_8).trim();
            int sp = l.indexOf(' '), v = l.lastIndexOf(" HTTP/");
            StringBuilder b = new StringBuilder(l.substring(0, sp + 1));
            for (byte x : l.substring(sp + 1, v > sp ? v : l.length()).getBytes(StandardCharsets.UTF_8)) {
                int k = x & 0xff;
                b.append(k > 32 && k < 127 && "\"<>\\^`{|}".indexOf(k) < 0 ? String.valueOf((char) k) : String.format("%%%02X", k));
            }
            u.getOutputStream().write((b + (v > sp ? l.substring(v) : "") + "\r\n").getBytes(StandardCharsets.UTF_8));
            thread(() -> pump(in, u));
            pump(u.getInputStream(), c);
        } catch (IOException ignored) {
            // the client went away
        }
    }

    private static void pump(InputStream in, Socket to) {
        try {
            in.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
            // closed
        }
    }

    /** Starts a server; port 0 picks a free port, dataDir null keeps the state in memory. */
    public static StubServer start(int port, File dataDirOrNull, File contentDir) throws IOException {
        return new StubServer(port, dataDirOrNull, contentDir);
    }

    public void stop() {
        try {
            front.close();
            acceptor.join();
        } catch (IOException ignored) {
            // already closed
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return front.getLocalPort();
    }

    public synchronized List<User> users() { return new ArrayList<>(st.users); }
    public synchronized List<Picture> pictures() { return new ArrayList<>(st.pictures); }
    public synchronized List<Like> likes() { return new ArrayList<>(st.likes); }
    public synchronized List<Comment> comments() { return new ArrayList<>(st.comments); }
    public synchronized List<Abuse> abuses() { return new ArrayList<>(st.abuses); }
    public synchronized List<Purchase> purchases() { return new ArrayList<>(st.purchases); }
    public synchronized List<GcmKey> gcmKeys() { return new ArrayList<>(st.gcmKeys); }
    public synchronized List<Action> actions() { return new ArrayList<>(st.actions); }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File data = args.length > 1 && !args[1].equals("-") ? new File(args[1]) : null;
        File content = new File(args.length > 2 ? args[2] : "stubs/content");
        StubServer s = start(port, data, content);
        System.out.println("StubServer on port " + s.port() + ", data " + (data == null ? "in memory" : data)
                + ", content " + content.getAbsolutePath());
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port() : host) + "/";
            if (path.startsWith("/xml/") && path.endsWith(".php")) {
                Map<String, String> p = query(ex.getRequestURI().getRawQuery());
                Map<String, byte[]> files = new HashMap<>();
                if ("POST".equals(ex.getRequestMethod()))
                    multipart(ex.getRequestBody().readAllBytes(), ex.getRequestHeaders().getFirst("Content-Type"), p, files);
                String name = path.substring(5, path.length() - 4);
                send(ex, 200, "text/xml; charset=utf-8", api(name, p, files, base).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/img/") || path.startsWith("/ava/")) {
                String name = path.startsWith("/img/t/") ? "img/" + path.substring(7) : path.substring(1);
                byte[] b = name.indexOf('/', 4) < 0 ? blob(name) : null;
                if (b == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, b.length > 1 && b[1] == 'P' ? "image/png" : "image/jpeg", b);
            } else if (path.startsWith("/v/")) {
                viewPage(ex, path.substring(3), base);
            } else {
                staticFile(ex, path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close");
        boolean head = "HEAD".equals(ex.getRequestMethod());
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    private void staticFile(HttpExchange ex, String path) throws IOException {
        File root = contentDir.getCanonicalFile();
        File f = new File(root, path).getCanonicalFile();
        if (!f.isFile() || !f.getPath().startsWith(root.getPath() + File.separator)) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String n = f.getName().toLowerCase();
        String type = n.endsWith(".xml") ? "text/xml; charset=utf-8" : n.endsWith(".json") ? "application/json; charset=utf-8"
                : n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") ? "image/jpeg" : n.endsWith(".html") ? "text/html; charset=utf-8"
                : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    private void viewPage(HttpExchange ex, String id, String base) throws IOException {
        Picture pic;
        synchronized (this) {
            pic = find(st.pictures, x -> String.valueOf(x.id).equals(id));
        }
        if (pic == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String html = "<html><body><img src=\"" + base + "img/" + pic.file + "\"/></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** Query parameters; values are URL-decoded, a value that does not decode is kept raw. */
    private static Map<String, String> query(String raw) {
        Map<String, String> p = new HashMap<>();
        if (raw == null) return p;
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq), v = eq < 0 ? "" : kv.substring(eq + 1);
            try {
                v = URLDecoder.decode(v, "UTF-8");
            } catch (IllegalArgumentException | IOException ignored) {
                // keep raw
            }
            p.putIfAbsent(k, v);
        }
        return p;
    }

    private static final Pattern PART_NAME = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"");
    private static final Pattern PART_FILE = Pattern.compile("(?i)filename=\"");

    /** multipart/form-data: text parts go into p, file parts into files. */
    private static void multipart(byte[] body, String ctype, Map<String, String> p, Map<String, byte[]> files) {
        int b = ctype == null ? -1 : ctype.indexOf("boundary=");
        if (b < 0) return;
        String bnd = ctype.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + bnd).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int hEnd = indexOf(body, crlf2, start);
            if (hEnd >= 0 && hEnd < next) {
                String head = new String(body, start, hEnd - start, StandardCharsets.ISO_8859_1);
                byte[] val = Arrays.copyOfRange(body, hEnd + 4, Math.max(hEnd + 4, next - 2));
                Matcher m = PART_NAME.matcher(head);
                if (m.find()) {
                    if (PART_FILE.matcher(head).find()) files.put(m.group(1), val);
                    else p.put(m.group(1), new String(val, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] pat, int from) {
        outer:
        for (int i = from; i <= a.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++)
                if (a[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- storage

    private byte[] blob(String name) throws IOException {
        if (dataDir == null) {
            synchronized (this) {
                return blobs.get(name);
            }
        }
        File f = new File(dataDir, name);
        return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    private void putBlob(String name, byte[] b) throws IOException {
        if (dataDir == null) {
            if (b == null) blobs.remove(name);
            else blobs.put(name, b);
        } else if (b == null) {
            new File(dataDir, name).delete();
        } else {
            Files.write(new File(dataDir, name).toPath(), b);
        }
    }

    private void save() throws IOException {
        if (dataDir == null) return;
        File tmp = new File(dataDir, "state.ser.tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
            out.writeObject(st);
        }
        Files.move(tmp.toPath(), new File(dataDir, "state.ser").toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    // ---------------------------------------------------------------- XML

    private static String esc(Object o) {
        String s = String.valueOf(o);
        StringBuilder b = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                case '\n': b.append("&#10;"); break;
                case '\r': b.append("&#13;"); break;
                case '\t': b.append("&#9;"); break;
                default: if (c >= 0x20) b.append(c);
            }
        }
        return b.toString();
    }

    /** Attribute list from name/value pairs. */
    private static String at(Object... kv) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2)
            b.append(' ').append(kv[i]).append("=\"").append(esc(kv[i + 1])).append('"');
        return b.toString();
    }

    private static String env(int code, String msg, String sid, int uid, String data) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<response><result" + at("code", code, "msg", msg, "sid", sid, "uid", uid)
                + "/>" + data + "</response>\n";
    }

    private static String data(String attrs, String inner) {
        return "<data" + attrs + (inner == null ? "/>" : ">" + inner + "</data>");
    }

    // ---------------------------------------------------------------- API

    private synchronized String api(String name, Map<String, String> p, Map<String, byte[]> files, String base) throws IOException {
        try {
            String r = call(name, p, files, base);
            if (!name.startsWith("get") && !name.startsWith("is_")) save();
            return r;
        } catch (Fail f) {
            return env(f.code, f.getMessage(), "", 0, "<data/>");
        }
    }

    private String call(String name, Map<String, String> p, Map<String, byte[]> files, String base) throws Fail, IOException {
        User u;
        Picture pic;
        switch (name) {
            case "register": {
                String email = req(p, "login"), pass = req(p, "pass"), nm = req(p, "name");
                if (userBy(x -> x.email.equalsIgnoreCase(email)) != null) throw new Fail(6, "email already registered");
                u = newUser(email, nm, p);
                u.pass = pass;
                return session(u);
            }
            case "login": {
                String email = req(p, "email"), pass = p.getOrDefault("password", "");
                u = userBy(x -> x.email.equalsIgnoreCase(email));
                if (u == null || u.pass.isEmpty() || !u.pass.equals(pass)) throw new Fail(2, "wrong login or password");
                if (p.containsKey("device")) u.device = p.get("device");
                return session(u);
            }
            case "login_fb":
            case "login_fb2": {
                String fb = req(p, "facebook"), ids = p.getOrDefault("ids", "");
                u = userBy(x -> x.fb.equals(fb) || fbMatch(x, ids));
                if (u == null) u = social(p);
                u.fb = fb;
                if (!ids.isEmpty()) u.fbIds = ids;
                return session(u);
            }
            case "login_vk": {
                String vk = req(p, "vk");
                u = userBy(x -> x.vk.equals(vk));
                if (u == null) u = social(p);
                u.vk = vk;
                if (u.photo.isEmpty()) u.photo = p.getOrDefault("photo", "");
                return session(u);
            }
            case "is_email_exist": return exist(userBy(x -> x.email.equalsIgnoreCase(p.getOrDefault("mail", "-"))));
            case "is_fb_exist": return exist(userBy(x -> x.fb.equals(p.getOrDefault("fb", "-"))));
            case "is_fb_exist2": return exist(userBy(x -> fbMatch(x, p.getOrDefault("ids", ""))));
            case "is_vk_exist": return exist(userBy(x -> x.vk.equals(p.getOrDefault("vk", "-"))));
            case "is_weibo_exist": return exist(userBy(x -> x.weibo.equals(p.getOrDefault("weibo", "-"))));
            case "logout":
                st.sessions.remove(p.getOrDefault("token", ""));
                return ok("", null);
            case "getuserinfo": {
                int id = (int) num(p, "uid");
                u = userBy(x -> x.id == id);
                if (u == null) throw new Fail(4, "no such user");
                return ok(userData(u, base), null);
            }
            case "upd_name": {
                u = auth(p);
                u.name = req(p, "name");
                return ok(userData(u, base), null);
            }
            case "upload": {
                u = auth(p);
                byte[] img = files.get("uploaded_file");
                if (img == null || img.length == 0) throw new Fail(1, "no file");
                pic = new Picture();
                pic.id = st.nextPicture++;
                pic.uid = u.id;
                pic.type = p.containsKey("type") ? (int) num(p, "type") : 0;
                pic.file = pic.id + ext(img);
                pic.created = System.currentTimeMillis();
                putBlob("img/" + pic.file, img);
                st.pictures.add(pic);
                return ok("", "<photos>" + photo(pic, base) + "</photos>");
            }
            case "upload_ava": {
                u = auth(p);
                byte[] img = files.get("uploaded_file");
                if (img == null || img.length == 0) throw new Fail(1, "no file");
                if (!u.avatar.isEmpty()) putBlob("ava/" + u.avatar, null);
                u.avatar = u.id + "_" + Long.toString(System.currentTimeMillis(), 36) + ext(img);
                putBlob("ava/" + u.avatar, img);
                return ok("", "<photo" + at("path", avatar(u, base)) + "/>");
            }
            case "getphotosbyid": {
                StringBuilder b = new StringBuilder();
                for (String s : p.getOrDefault("ids", "").split(",")) {
                    Picture x = find(st.pictures, y -> String.valueOf(y.id).equals(s.trim()));
                    if (x != null) b.append(photo(x, base));
                }
                return ok("", "<photos>" + b + "</photos>");
            }
            case "getphotosbyauth": {
                int uid = (int) num(p, "uid");
                List<Picture> l = filter(st.pictures, x -> x.uid == uid);
                l.sort(Comparator.comparingLong((Picture x) -> x.created).reversed());
                return page(p, l, base);
            }
            case "getlikedphotos_paged": {
                int uid = (int) num(p, "pid");
                List<Like> ls = filter(st.likes, x -> x.uid == uid);
                ls.sort(Comparator.comparingLong((Like x) -> x.created).reversed());
                List<Picture> l = new ArrayList<>();
                for (Like x : ls) {
                    Picture y = find(st.pictures, z -> z.id == x.pic);
                    if (y != null) l.add(y);
                }
                return page(p, l, base);
            }
            case "get_startup_pages": {
                String type = p.get("type");
                List<Picture> l = filter(st.pictures, x -> type == null || String.valueOf(x.type).equals(type));
                l.sort(Comparator.comparingInt((Picture x) -> likeCount(x.id)).thenComparingLong(x -> x.created).reversed());
                return page(p, l, base);
            }
            case "addlike": {
                u = auth(p);
                pic = pic(p);
                int uid = u.id;
                long id = pic.id;
                if (find(st.likes, x -> x.pic == id && x.uid == uid) == null) {
                    Like l = new Like();
                    l.pic = id;
                    l.uid = uid;
                    l.created = System.currentTimeMillis();
                    st.likes.add(l);
                }
                return ok("", null);
            }
            case "dellike": {
                int uid = auth(p).id;
                long id = num(p, "pic");
                st.likes.removeIf(x -> x.pic == id && x.uid == uid);
                return ok("", null);
            }
            case "getlikescount": {
                pic = pic(p);
                long id = pic.id;
                Integer uid = st.sessions.get(p.getOrDefault("token", ""));
                boolean my = uid != null && find(st.likes, x -> x.pic == id && x.uid == uid) != null;
                return ok(at("pic", id, "cnt", likeCount(id), "my", my ? 1 : 0), null);
            }
            case "getcommentscount": {
                pic = pic(p);
                long id = pic.id;
                return ok(at("pic", id, "cnt", filter(st.comments, x -> x.pic == id).size()), null);
            }
            case "getcomments": {
                pic = pic(p);
                long id = pic.id;
                StringBuilder b = new StringBuilder();
                for (Comment c : filter(st.comments, x -> x.pic == id)) b.append(comment(c, base));
                return ok("", b.toString());
            }
            case "add_cmnt": {
                u = auth(p);
                pic = pic(p);
                String text = req(p, "text");
                Comment c = new Comment();
                c.id = st.nextComment++;
                c.uid = u.id;
                c.pic = pic.id;
                c.text = text;
                c.created = System.currentTimeMillis();
                st.comments.add(c);
                return ok("", comment(c, base));
            }
            case "delcmnt": {
                u = auth(p);
                int id = (int) num(p, "cmnt");
                Comment c = find(st.comments, x -> x.id == id);
                if (c == null) throw new Fail(4, "no such comment");
                Picture on = find(st.pictures, x -> x.id == c.pic);
                if (c.uid != u.id && (on == null || on.uid != u.id)) throw new Fail(5, "not allowed");
                st.comments.remove(c);
                return ok("", null);
            }
            case "delphoto": {
                u = auth(p);
                pic = pic(p);
                if (pic.uid != u.id) throw new Fail(5, "not allowed");
                long id = pic.id;
                st.pictures.remove(pic);
                st.likes.removeIf(x -> x.pic == id);
                st.comments.removeIf(x -> x.pic == id);
                putBlob("img/" + pic.file, null);
                return ok("", null);
            }
            case "add_abuse": {
                u = auth(p);
                pic = pic(p);
                Abuse a = new Abuse();
                a.uid = u.id;
                a.pic = pic.id;
                a.reason = (int) num(p, "reason");
                a.created = System.currentTimeMillis();
                st.abuses.add(a);
                return ok("", null);
            }
            case "add_purch": {
                u = auth(p);
                int uid = u.id, good = (int) num(p, "good");
                String ref = p.getOrDefault("reference", "");
                Purchase x = find(st.purchases, y -> y.uid == uid && y.good == good && y.reference.equals(ref));
                if (x == null) {
                    x = new Purchase();
                    x.id = st.nextPurchase++;
                    x.uid = uid;
                    x.good = good;
                    x.reference = ref;
                    x.platform = p.containsKey("platform") ? (int) num(p, "platform") : 0;
                    x.time = System.currentTimeMillis() / 1000;
                    st.purchases.add(x);
                }
                return ok("", "<good" + at("id", x.id, "uid", x.uid, "goodid", x.good, "platform", x.platform, "time", x.time,
                        "reference", x.reference, "expired", x.expired) + "/>");
            }
            case "getpurchases": {
                int uid = auth(p).id;
                StringBuilder b = new StringBuilder();
                for (Purchase x : filter(st.purchases, y -> y.uid == uid))
                    b.append("<good").append(at("id", x.id, "usr", x.uid, "good", x.good, "expired", x.expired, "time", x.time,
                            "platform", x.platform, "reference", x.reference)).append("/>");
                return ok("", b.toString());
            }
            case "setkey": {
                u = auth(p);
                String key = req(p, "key");
                int uid = u.id;
                GcmKey k = find(st.gcmKeys, x -> x.uid == uid && x.key.equals(key));
                if (k == null) {
                    k = new GcmKey();
                    k.uid = uid;
                    k.key = key;
                    st.gcmKeys.add(k);
                }
                k.app = p.getOrDefault("app", "");
                k.device = p.getOrDefault("device", "");
                return env(1111, "", p.get("token"), uid, "<data/>");
            }
            case "setgcmkey": {
                String key = req(p, "key");
                GcmKey k = find(st.gcmKeys, x -> x.uid == 0 && x.key.equals(key));
                if (k == null) {
                    k = new GcmKey();
                    k.key = key;
                    k.genkey = token();
                    st.gcmKeys.add(k);
                }
                k.app = p.getOrDefault("app", "");
                k.loc = p.getOrDefault("loc", "");
                k.lang = p.getOrDefault("lang", "");
                k.tz = p.getOrDefault("tz", "");
                return ok(at("genkey", k.genkey), null);
            }
            case "add_action": {
                Action a = new Action();
                a.genkey = req(p, "genkey");
                a.act = (int) num(p, "act");
                a.created = System.currentTimeMillis();
                st.actions.add(a);
                return ok("", null);
            }
            default:
                throw new Fail(404, "unknown call " + name);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static String ok(String attrs, String inner) {
        return env(1111, "", "", 0, data(attrs, inner));
    }

    private String session(User u) {
        String sid = token();
        st.sessions.put(sid, u.id);
        return env(0, "", sid, u.id, "<data/>");
    }

    private String exist(User u) {
        return ok(at("exist", u == null ? 0 : 1), null);
    }

    /** Signed-in user for the token parameter: 3 when no token is given, 98 when it is not a live session. */
    private User auth(Map<String, String> p) throws Fail {
        String t = p.getOrDefault("token", "");
        if (t.isEmpty() || t.equals("null")) throw new Fail(3, "not signed in");
        Integer uid = st.sessions.get(t);
        User u = uid == null ? null : userBy(x -> x.id == uid);
        if (u == null) throw new Fail(98, "session expired");
        return u;
    }

    private Picture pic(Map<String, String> p) throws Fail {
        long id = num(p, "pic");
        Picture x = find(st.pictures, y -> y.id == id);
        if (x == null) throw new Fail(4, "no such picture");
        return x;
    }

    private static String req(Map<String, String> p, String k) throws Fail {
        String v = p.get(k);
        if (v == null || v.trim().isEmpty()) throw new Fail(1, "missing " + k);
        return v;
    }

    private static long num(Map<String, String> p, String k) throws Fail {
        try {
            return Long.parseLong(req(p, k).trim());
        } catch (NumberFormatException e) {
            throw new Fail(1, "bad " + k);
        }
    }

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private User newUser(String email, String name, Map<String, String> p) {
        User u = new User();
        u.id = st.nextUser++;
        u.email = email;
        u.name = name;
        u.device = p.getOrDefault("device", "");
        st.users.add(u);
        return u;
    }

    /** Social login with no linked account: an account with the same e-mail, else a new one. */
    private User social(Map<String, String> p) {
        String email = p.getOrDefault("email", "");
        User u = email.isEmpty() ? null : userBy(x -> x.email.equalsIgnoreCase(email));
        return u != null ? u : newUser(email, p.getOrDefault("name", ""), p);
    }

    private static final Pattern FB_UID = Pattern.compile("\"uid\"\\s*:\\s*\"?([^\",}\\s]+)");

    /** True when a business-scoped id in the JSON ids list is one the user logged in with before. */
    private static boolean fbMatch(User u, String ids) {
        Matcher m = FB_UID.matcher(ids);
        while (m.find())
            if (u.fbIds.contains("\"" + m.group(1) + "\"") || u.fbIds.contains(":" + m.group(1))) return true;
        return false;
    }

    private User userBy(Predicate<User> f) {
        return find(st.users, f);
    }

    private static <T> T find(List<T> l, Predicate<T> f) {
        for (T x : l) if (f.test(x)) return x;
        return null;
    }

    private static <T> List<T> filter(List<T> l, Predicate<T> f) {
        List<T> r = new ArrayList<>();
        for (T x : l) if (f.test(x)) r.add(x);
        return r;
    }

    private int likeCount(long pic) {
        return filter(st.likes, x -> x.pic == pic).size();
    }

    private static String ext(byte[] img) {
        return img.length > 3 && img[1] == 'P' && img[2] == 'N' && img[3] == 'G' ? ".png" : ".jpg";
    }

    private static long age(long created) {
        return Math.max(0, (System.currentTimeMillis() - created) / 1000);
    }

    private static String avatar(User u, String base) {
        return u.avatar.isEmpty() ? u.photo : base + "ava/" + u.avatar;
    }

    /** getuserinfo / upd_name payload; likes = likes received on the user's pictures. */
    private String userData(User u, String base) {
        int likes = 0, cnt = 0;
        for (Picture x : st.pictures) {
            if (x.uid == u.id) {
                cnt++;
                likes += likeCount(x.id);
            }
        }
        return at("id", u.id, "name", u.name, "cnt", cnt, "likes", likes, "photo", avatar(u, base), "fb", u.fb, "vk", u.vk);
    }

    private String photo(Picture x, String base) {
        long id = x.id;
        return "<photo" + at("id", id, "uid", x.uid, "type", x.type, "path", base + "img/" + x.file, "thumb", base + "img/t/" + x.file,
                "link", base + "v/" + id, "time", age(x.created), "likes", likeCount(id),
                "cmnts", filter(st.comments, c -> c.pic == id).size(), "desc", x.desc, "loc", x.loc, "pub", 1) + "/>";
    }

    /** A comment; authava always holds an http URL (a missing avatar gives a URL that answers 404). */
    private String comment(Comment c, String base) {
        User a = userBy(x -> x.id == c.uid);
        String ava = a == null ? "" : avatar(a, base);
        if (!ava.contains("http")) ava = base + "ava/" + c.uid + "_none.jpg";
        return "<cmnt" + at("id", c.id, "uid", c.uid, "pic", c.pic, "time", age(c.created), "text", c.text,
                "authname", a == null ? "" : a.name, "authava", ava) + "/>";
    }

    /** Paged list: page=N gives key 0 and items N*PAGE_SIZE.., key=K (no page) gives key K and the first page. */
    private String page(Map<String, String> p, List<Picture> l, String base) throws Fail {
        int pg = p.containsKey("page") ? (int) num(p, "page") : 0;
        long key = p.containsKey("page") || !p.containsKey("key") ? 0 : num(p, "key");
        StringBuilder b = new StringBuilder();
        for (int i = Math.max(0, pg * PAGE_SIZE); i < Math.min(l.size(), (pg + 1) * PAGE_SIZE); i++) b.append(photo(l.get(i), base));
        return ok(at("key", key, "cnt", l.size()), "<photos>" + b + "</photos>");
    }
}

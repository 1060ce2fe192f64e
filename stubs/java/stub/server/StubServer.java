/*
 * Stand-in for the app's backend: a small working replacement of the health-management server that
 * the app talks to (see /member/api/... and /core/api/... under protocal/api). It answers every
 * endpoint that the app calls from state it keeps in memory; what staff would enter (sign
 * definitions, tips, organisations, goods, questionnaires, the app version, the reports each new
 * member gets) comes from server-data.json on the class path. Not the real server.
 *
 * This file: HTTP, dispatch, accounts, registration, forgotten password, uploads, version,
 * red-dot flags, the analytics collection endpoint and the report PDFs. HealthRoutes: sign data,
 * reports, tips. MemberRoutes: consultations, profile, questionnaires, friends, goods and orders.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    public static final int PORT = 18089;
    public static final String BASE = "http://127.0.0.1:" + PORT;
    static final long DAY = 24L * 3600 * 1000;
    private static final long CODE_LIFE = 10 * 60 * 1000;

    private static HttpServer server;
    private static ExecutorService pool;
    private static ServerSocket door;
    private static final List<Route> routes = new ArrayList<Route>();

    // All state below is guarded by the StubServer.class monitor.
    static final JSONObject DATA = loadData();
    static final long STARTED = System.currentTimeMillis();
    static final Map<String, Account> accounts = new HashMap<String, Account>();
    static final Map<Integer, JSONObject> archives = new HashMap<Integer, JSONObject>();
    private static final Map<String, Integer> counters = new HashMap<String, Integer>();
    private static final Map<String, String[]> codes = new HashMap<String, String[]>();
    private static final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private static final Map<Integer, List<JSONObject>> analytics = new HashMap<Integer, List<JSONObject>>();
    static final List<byte[]> pdfs = new ArrayList<byte[]>();
    private static final Random random = new Random();
    private static int versionCode = DATA.optJSONObject("version").optInt("version", 1);

    static {
        JSONArray reports = DATA.optJSONArray("reports");
        for (int i = 0; i < reports.length(); i++) {
            JSONObject r = reports.optJSONObject(i);
            pdfs.add(pdf(r.optString("overview"), r.optString("text").split("\n")));
        }
        accountRoutes();
        HealthRoutes.register();
        MemberRoutes.register();
    }

    /** A member: login name (phone), the MD5 hex of login+password as the app sends it, archive. */
    static final class Account {
        final String login;
        final int archiveId;
        String hash;
        String token;
        String deviceToken;

        Account(String login, String hash, int archiveId) {
            this.login = login;
            this.hash = hash;
            this.archiveId = archiveId;
        }
    }

    // ---------------------------------------------------------------- control

    public static synchronized void start() {
        if (server != null) return;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            openDoor(server.getAddress().getPort());
        } catch (IOException e) {
            server = null;
            throw new IllegalStateException("stub server cannot listen on " + BASE, e);
        }
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", StubServer::handle);
        server.start();
        log("listening on " + BASE);
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        server = null;
        try {
            door.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /**
     * The front door on PORT, relaying to the HttpServer behind it. The app's analytics sends a
     * header whose name is no HTTP token ("; charset="), which a servlet container skips and
     * HttpServer refuses with 400: such lines are left out of the head of each connection's
     * first request (the analytics opens a connection for each record).
     */
    private static void openDoor(int inner) throws IOException {
        door = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
        ServerSocket listening = door;
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket client = listening.accept();
                    Socket back = new Socket(InetAddress.getByName("127.0.0.1"), inner);
                    client.setTcpNoDelay(true);
                    back.setTcpNoDelay(true);
                    relay(() -> {
                        InputStream in = new BufferedInputStream(client.getInputStream());
                        StringBuilder head = new StringBuilder(), line = new StringBuilder();
                        for (int b; (b = in.read()) != -1; ) {
                            line.append((char) b);
                            if (b != '\n') continue;
                            int colon = line.indexOf(":");
                            if (head.length() == 0 || colon < 0 || line.substring(0, colon).matches("[-!#$%&'*+.^_`|~0-9A-Za-z]+"))
                                head.append(line);
                            if (line.length() <= 2) break; // the empty line that ends the head
                            line.setLength(0);
                        }
                        OutputStream out = back.getOutputStream();
                        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
                        in.transferTo(out);
                    }, client, back);
                    relay(() -> back.getInputStream().transferTo(client.getOutputStream()), client, back);
                } catch (IOException e) {
                    if (listening.isClosed()) return;
                }
            }
        }, "stub-door");
        t.setDaemon(true);
        t.start();
    }

    interface Pipe {
        void run() throws IOException;
    }

    /** Runs one direction of a relayed connection; when it ends, both sockets close. */
    private static void relay(Pipe pipe, Socket a, Socket b) {
        Thread t = new Thread(() -> {
            try {
                pipe.run();
            } catch (IOException e) {
                // the other side went away
            }
            try {
                a.close();
                b.close();
            } catch (IOException e) {
                // already closed
            }
        }, "stub-door");
        t.setDaemon(true);
        t.start();
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- what tests may read or set

    /** The last verification code "sent" to the phone (registration or forgotten password). */
    public static synchronized String codeFor(String phone) {
        String[] c = codes.get(phone);
        return c == null ? null : c[0];
    }

    /** The analytics records received with the type (1 action, 2 install, 3 duration), decoded. */
    public static synchronized List<JSONObject> analytics(int type) {
        List<JSONObject> list = analytics.get(type);
        return list == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(list);
    }

    /** The Android versionCode that the version endpoint announces. */
    public static synchronized void setVersion(int version) {
        versionCode = version;
    }

    /** The organisation's consultant answers in a consultation thread. */
    public static synchronized void reply(int themeId, String content) {
        MemberRoutes.reply(themeId, content);
    }

    // ---------------------------------------------------------------- HTTP and dispatch

    interface Action {
        Object run(Req r) throws Exception;
    }

    /** A refused request: HTTP status and the message sent as Result.msg. */
    static final class Fail extends Exception {
        final int status;

        Fail(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    /** A non-JSON answer. */
    static final class Raw {
        final String type;
        final byte[] bytes;

        Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    static final class Req {
        final Map<String, String> p;
        Map<String, String> query;
        String contentType;
        byte[] body;
        Account user;

        Req(Map<String, String> p) {
            this.p = p;
        }

        String s(String k) {
            return p.get(k);
        }

        int i(String k) throws Fail {
            return (int) l(k);
        }

        long l(String k) throws Fail {
            try {
                return Long.parseLong(p.get(k));
            } catch (NumberFormatException e) {
                throw new Fail(400, "参数错误: " + k);
            }
        }

        JSONObject json() throws Fail {
            try {
                return new JSONObject(new String(body, StandardCharsets.UTF_8));
            } catch (JSONException e) {
                throw new Fail(400, "请求格式错误");
            }
        }
    }

    private static final class Route {
        final String method;
        final String[] segs;
        final boolean open;
        final Action action;
        int literals;

        Route(String method, String pattern, boolean open, Action action) {
            this.method = method;
            this.segs = pattern.substring(1).split("/");
            this.open = open;
            this.action = action;
            for (String s : segs) if (!s.startsWith("{")) literals++;
        }

        /** Fills the named parts ("{name}" with an optional suffix, e.g. "{n}.pdf"). */
        boolean match(String[] path, Map<String, String> p) {
            if (path.length != segs.length) return false;
            for (int i = 0; i < segs.length; i++) {
                String s = segs[i];
                if (s.startsWith("{")) {
                    String suffix = s.substring(s.indexOf('}') + 1);
                    if (!path[i].endsWith(suffix) || path[i].length() == suffix.length()) return false;
                    p.put(s.substring(1, s.indexOf('}')), path[i].substring(0, path[i].length() - suffix.length()));
                } else if (!s.equals(path[i])) {
                    return false;
                }
            }
            return true;
        }
    }

    /** open: answered without the token headers. */
    static void route(String method, String pattern, boolean open, Action action) {
        routes.add(new Route(method, pattern, open, action));
    }

    private static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object out;
        try {
            out = dispatch(ex);
        } catch (Fail f) {
            status = f.status;
            out = result(0, f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = result(0, String.valueOf(e));
        }
        Raw raw = out instanceof Raw ? (Raw) out
                : new Raw("application/json; charset=utf-8", String.valueOf(out).getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(status, raw.bytes.length == 0 ? -1 : raw.bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(raw.bytes);
        os.close();
    }

    private static Object dispatch(HttpExchange ex) throws Exception {
        String[] path = ex.getRequestURI().getRawPath().substring(1).split("/");
        for (int i = 0; i < path.length; i++) path[i] = URLDecoder.decode(path[i], "UTF-8");
        Route best = null;
        Map<String, String> params = null;
        for (Route route : routes) {
            Map<String, String> p = new HashMap<String, String>();
            if (route.method.equals(ex.getRequestMethod()) && route.match(path, p)
                    && (best == null || route.literals > best.literals)) {
                best = route;
                params = p;
            }
        }
        if (best == null) throw new Fail(404, "没有这个接口: " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
        Req r = new Req(params);
        r.query = query(ex.getRequestURI().getRawQuery());
        r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
        r.body = ex.getRequestBody().readAllBytes();
        synchronized (StubServer.class) {
            if (!best.open) {
                r.user = byToken(ex.getRequestHeaders().getFirst("user"), ex.getRequestHeaders().getFirst("token"));
            }
            return best.action.run(r);
        }
    }

    private static Account byToken(String user, String token) throws Fail {
        Account a = user == null ? null : accounts.get(user);
        if (a == null || a.token == null || !a.token.equals(token)) throw new Fail(401, "未登录或登录已过期");
        return a;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    // ---------------------------------------------------------------- JSON helpers

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    static JSONArray arr(Collection<?> items) {
        JSONArray a = new JSONArray();
        for (Object o : items) a.put(o);
        return a;
    }

    /** {"Result":{"code":code,"msg":msg}}: 1 ok, 0 refused. */
    static JSONObject result(int code, String msg) {
        return obj("Result", obj("code", code, "msg", msg));
    }

    /** {"LIST":{"name":[...]}}, always with the array. */
    static JSONObject list(String name, Collection<?> items) {
        return obj("LIST", obj(name, arr(items)));
    }

    static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The string value, null when absent or JSON null. */
    static String str(JSONObject o, String k) {
        return o == null || o.isNull(k) ? null : o.optString(k);
    }

    /** A date sent as epoch milliseconds, or as yyyy-MM-dd'T'HH:mm:ssZ / yyyy-MM-dd; MIN_VALUE if none. */
    static long time(Object v) {
        if (v instanceof Number) return ((Number) v).longValue();
        if (v == null || v == JSONObject.NULL) return Long.MIN_VALUE;
        String s = v.toString().trim();
        if (s.matches("-?\\d+")) return Long.parseLong(s);
        for (String f : new String[] { "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd" }) {
            try {
                return new SimpleDateFormat(f).parse(s).getTime();
            } catch (ParseException e) {
                // next format
            }
        }
        return Long.MIN_VALUE;
    }

    static int nextId(String kind) {
        Integer n = counters.get(kind);
        n = n == null ? 1 : n + 1;
        counters.put(kind, n);
        return n;
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The archive's display name: the name entered, else the login name. */
    static String name(int archiveId) {
        JSONObject a = archives.get(archiveId);
        String n = str(a, "username");
        return n == null || n.isEmpty() ? str(a, "loginname") : n;
    }

    static void log(String msg) {
        System.out.println("[stub-server] " + msg);
    }

    private static JSONObject loadData() {
        try (InputStream in = StubServer.class.getResourceAsStream("/server-data.json")) {
            if (in == null) throw new IllegalStateException("server-data.json is not on the class path");
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read server-data.json", e);
        }
    }

    // ---------------------------------------------------------------- accounts and the rest of this file

    private static void sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, new String[] { code, Long.toString(System.currentTimeMillis() + CODE_LIFE) });
        log("code for " + phone + ": " + code);
    }

    private static boolean takeCode(String phone, String code) {
        String[] c = codes.get(phone);
        if (c == null || !c[0].equals(code) || Long.parseLong(c[1]) < System.currentTimeMillis()) return false;
        codes.remove(phone);
        return true;
    }

    private static void accountRoutes() {
        route("POST", "/member/api/account/login", true, r -> {
            JSONObject in = r.json().optJSONObject("Account");
            Account a = in == null ? null : accounts.get(str(in, "user"));
            if (a == null || !a.hash.equalsIgnoreCase(String.valueOf(str(in, "pwd")))) throw new Fail(401, "账号或密码错误");
            a.token = UUID.randomUUID().toString().replace("-", "");
            a.deviceToken = str(in, "deviceToken");
            return obj("Account", obj("user", a.login, "name", name(a.archiveId), "archiveId", a.archiveId, "token", a.token,
                    "integral", MemberRoutes.paidTotal(a.archiveId), "headurl", str(archives.get(a.archiveId), "photo"),
                    "member", DATA.optString("memberLevel")));
        });
        route("PUT", "/member/api/account/changepwd", false, r -> {
            JSONObject in = r.json().optJSONObject("Account");
            if (in == null) throw new Fail(400, "请求格式错误");
            Account a = r.user;
            String pwd = str(in, "pwd"), newPwd = str(in, "newPwd");
            if (pwd == null || !a.hash.equalsIgnoreCase(md5((a.login + pwd).getBytes(StandardCharsets.UTF_8)))) {
                throw new Fail(403, "当前密码错误");
            }
            if (newPwd == null || newPwd.isEmpty()) throw new Fail(400, "新密码不能为空");
            a.hash = md5((a.login + newPwd).getBytes(StandardCharsets.UTF_8));
            return result(1, "密码已修改");
        });
        route("GET", "/member/api/account/registration/{phone}", true, r -> {
            if (accounts.containsKey(r.s("phone"))) return result(0, "该手机号已注册");
            sendCode(r.s("phone"));
            return result(1, "验证码已发送");
        });
        route("GET", "/member/api/account/registration/submit/{phone}/{pwd}/{code}", true, r -> {
            String phone = r.s("phone");
            if (accounts.containsKey(phone)) return result(0, "该手机号已注册");
            if (!takeCode(phone, r.s("code"))) return result(0, "验证码错误或已过期");
            int id = nextId("archive");
            archives.put(id, obj("id", id, "loginname", phone, "mobilephone", phone));
            HealthRoutes.giveReports(id);
            accounts.put(phone, new Account(phone, r.s("pwd"), id));
            JSONObject res = result(1, "注册成功");
            res.getJSONObject("Result").put("customerid", id);
            return res;
        });
        route("POST", "/member/api/account/registration/submit/info/{id}", true, r -> {
            JSONObject a = archives.get(r.i("id"));
            JSONObject in = r.json().optJSONObject("Perfectinfo");
            if (a == null || in == null) return result(0, "用户不存在");
            String[][] names = { { "name", "username" }, { "gender", "gender" }, { "marriage", "marital" },
                    { "profession", "profession" }, { "mobilephone", "mobilephone" }, { "email", "email" },
                    { "photo", "photo" }, { "city", "address" }, { "height", "height" }, { "weight", "weight" },
                    { "leaguerid", "leaguerid" } };
            for (String[] n : names) if (in.has(n[0]) && !in.isNull(n[0])) a.put(n[1], in.get(n[0]));
            long birthday = time(in.opt("birthday"));
            if (birthday != Long.MIN_VALUE) a.put("birthday", birthday);
            return result(1, "保存成功");
        });
        route("GET", "/member/api/account/changepwd/verificationcode/{phone}", true, r -> {
            if (!accounts.containsKey(r.s("phone"))) return result(0, "该手机号未注册");
            sendCode(r.s("phone"));
            return result(1, "验证码已发送");
        });
        route("GET", "/member/api/account/changepwd/verificationcode/submitinfo/{phone}/{pwd}/{code}", true, r -> {
            Account a = accounts.get(r.s("phone"));
            if (a == null) return result(0, "该手机号未注册");
            if (!takeCode(a.login, r.s("code"))) return result(0, "验证码错误或已过期");
            a.hash = r.s("pwd");
            a.token = null;
            return result(1, "密码已重置");
        });
        route("POST", "/member/api/upload", true, r -> {
            Object[] part = filePart(r);
            String name = nextId("file") + "-" + ((String) part[0]).replaceAll("[^A-Za-z0-9._-]", "_");
            files.put(name, (byte[]) part[1]);
            return result(1, BASE + "/member/files/" + name);
        });
        route("GET", "/member/files/{name}", true, r -> {
            byte[] b = files.get(r.s("name"));
            if (b == null) throw new Fail(404, "文件不存在");
            String type = URLConnection.guessContentTypeFromName(r.s("name"));
            return new Raw(type == null ? "application/octet-stream" : type, b);
        });
        route("GET", "/member/api/upload/version/1", true, r -> {
            JSONObject v = copy(DATA.getJSONObject("version"));
            v.put("version", versionCode);
            v.put("appUrl", BASE + v.optString("appUrl"));
            return obj("versioninfo", v);
        });
        route("GET", "/member/api/account/pushmessage/{A}", false, r -> {
            int a = r.i("A");
            return obj("Result", obj("indicatorsinfo", HealthRoutes.newReadings(a) ? 1 : 0,
                    "reportinfo", HealthRoutes.newReports(a) ? 1 : 0, "tipsinfo", HealthRoutes.unreadTips(a) ? 1 : 0,
                    "goodfriendinfo", MemberRoutes.pendingFriends(a) ? 1 : 0,
                    "consultationinfo", MemberRoutes.unreadConsultations(a) ? 1 : 0));
        });
        route("POST", "/Analyze/datacollection.action", true, r -> {
            JSONObject record;
            int type;
            try {
                type = Integer.parseInt(r.query.get("type"));
                byte[] json = Base64.getMimeDecoder().decode(r.query.get("json"));
                record = new JSONObject(new String(json, StandardCharsets.UTF_8));
            } catch (RuntimeException | JSONException e) {
                throw new Fail(400, "type 或 json 无效");
            }
            List<JSONObject> list = analytics.get(type);
            if (list == null) analytics.put(type, list = new ArrayList<JSONObject>());
            list.add(record);
            return result(1, "ok");
        });
        route("GET", "/member/report/pdf/{n}.pdf", true, r -> {
            byToken(r.query.get("username"), r.query.get("token"));
            int n = r.i("n");
            if (n < 0 || n >= pdfs.size()) throw new Fail(404, "报告不存在");
            return new Raw("application/pdf", pdfs.get(n));
        });
    }

    /** The "file" part of a multipart/form-data body: {file name, bytes}. */
    private static Object[] filePart(Req r) throws Fail {
        String ct = r.contentType == null ? "" : r.contentType;
        int at = ct.indexOf("boundary=");
        if (at < 0) throw new Fail(400, "需要 multipart/form-data");
        String boundary = "--" + ct.substring(at + 9).split(";")[0].replace("\"", "").trim();
        String all = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).contains("name=\"file\"")) continue;
            Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, head));
            String data = part.substring(head + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            return new Object[] { m.find() ? m.group(1) : "file", data.getBytes(StandardCharsets.ISO_8859_1) };
        }
        throw new Fail(400, "缺少 file");
    }

    /** A one-page PDF: the lines in Helvetica (ASCII), the title in the document information. */
    private static byte[] pdf(String title, String[] lines) {
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 72 740 Td 20 TL\n");
        for (String line : lines) {
            text.append('(').append(line.replaceAll("[^\\x20-\\x7e]", "?").replaceAll("([()\\\\])", "\\\\$1")).append(") Tj T*\n");
        }
        text.append("ET");
        StringBuilder hex = new StringBuilder("FEFF");
        for (char c : title.toCharArray()) hex.append(String.format("%04X", (int) c));
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Title <" + hex + "> >>" };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1)
                .append(" /Root 1 0 R /Info 6 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }
}

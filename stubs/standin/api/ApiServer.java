// Stand-in for the maker's web API (HttpUrl.URL, "https://app.vendor-api.example/index.php"), which
// can't be had here. A small working server on 127.0.0.1 that runs in the JVM of the tests and the
// start. It keeps accounts, SMS codes, tokens, families, devices, addresses, favourites, playlists,
// warranty cards, claims, feedback and uploads in memory, and loads its catalogue (device types,
// music, news, banners, FAQ, documents, ...) from catalogue.json beside this file. Replies use the
// envelope HttpCallback parses: {"code", "msg", "data"} with code 1 = success, 2 = token missing or
// bad (the app returns to login), -1 = error (HttpCallback shows msg). The weather API
// (HttpUrl.weather) and WeChat's OAuth endpoints (WXEntryActivity) are plain stand-ins on the same
// server.
package standin.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class ApiServer {
    private ApiServer() {}

    /** One endpoint: the request fields (JSON body, form fields and query) and the signed-in user. */
    private interface Endpoint { Object call(JSONObject q, JSONObject me) throws Exception; }

    /** A success reply with its own msg; an endpoint returning anything else answers "获取成功". */
    private static final class Reply {
        final String msg; final Object data;
        Reply(String msg, Object data) { this.msg = msg; this.data = data; }
    }

    /** A refused request: its message (one of ToastUtil's keys) goes back with code ERROR. */
    private static final class Fail extends RuntimeException {
        Fail(String msg) { super(msg); }
    }

    private static final int ERROR = -1;
    private static final String WATCH = "8";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final SecureRandom RND = new SecureRandom();
    private static final Map<String, Endpoint> API = new HashMap<>();
    private static final Set<String> OPEN = new HashSet<>();

    private static HttpServer server;
    private static String base;
    private static JSONObject cat;
    private static int seq;
    /** Tables of rows: user, sms, family, user_device, address, favorite, playlist, guarantee, feedback, upload. */
    private static final Map<String, List<JSONObject>> db = new HashMap<>();
    private static final Map<String, String> tokens = new HashMap<>();      // token -> user id
    private static final Map<String, String> lastCodes = new HashMap<>();   // account -> last code sent
    private static final Map<String, byte[]> files = new HashMap<>();       // upload name -> bytes
    private static final Map<String, Integer> plays = new HashMap<>();      // music id -> plays added
    private static final Map<String, String> wxCodes = new HashMap<>();     // OAuth code -> openid
    private static final Map<String, String> wxTokens = new HashMap<>();    // access_token -> openid
    private static final Set<String> wxUsed = new HashSet<>();

    // ---------------------------------------------------------------- public helpers (tests, start)

    /** Starts the server once and sets api.base, weather.base and wx.base; returns the base URL. */
    public static synchronized String start() {
        if (server != null) return base;
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            s.createContext("/", ApiServer::exchange);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-api");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread inherits the daemon flag of the thread that starts the server,
            // so the server never keeps the JVM alive.
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("api.base", base + "/index.php");
        System.setProperty("weather.base", base + "/weather/api");
        System.setProperty("wx.base", base + "/wx");
        init();
        return base;
    }

    /** Restores the initial state: no users or other rows, the catalogue read again. */
    public static synchronized void reset() {
        if (server == null) start(); else init();
    }

    /** The last SMS / e-mail code sent to this account, or null. */
    public static synchronized String lastCode(String phoneOrEmail) {
        return lastCodes.get(phoneOrEmail);
    }

    /** A copy of a table's rows (see db). */
    public static synchronized List<JSONObject> rows(String table) {
        return JSON.parseArray(JSON.toJSONString(table(table)), JSONObject.class);
    }

    /** Registers the account if it is new (with this password) and returns a fresh token for it. */
    public static synchronized String signIn(String account, String password) {
        JSONObject u = user(account);
        if (u == null) u = newUser(account, password);
        return ((JSONObject) session(u, "").data).getString("token");
    }

    /** The maker's back office approves a warranty-card application: valid from today. */
    public static synchronized boolean approveCard(String userDeviceId) {
        JSONObject d = find("user_device", userDeviceId);
        if (d == null) return false;
        d.put("is_examine", 1);
        d.put("card_start", LocalDate.now().toString());
        d.put("overdue", LocalDate.now().plusMonths(cat.getIntValue("warrantyMonths")).toString());
        return true;
    }

    /** The maker publishes a new app version (the version endpoint answers it). */
    public static synchronized void publishVersion(String newversion) {
        cat.getJSONObject("version").put("newversion", newversion);
    }

    /** A one-time WeChat OAuth code for this WeChat user (unknown codes stand for new users). */
    public static synchronized String wxCode(String openid) {
        String code = hex(8);
        wxCodes.put(code, openid);
        return code;
    }

    // ---------------------------------------------------------------- HTTP

    private static void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            JSONObject q = new JSONObject();
            form(ex.getRequestURI().getRawQuery(), q);
            byte[] body = read(ex.getRequestBody());
            String type = nz(ex.getRequestHeaders().getFirst("Content-Type"));
            String json = "application/json;charset=utf-8";
            if (path.startsWith("/index.php/api/")) {
                if (type.startsWith("multipart/form-data")) multipart(body, type, q);
                else if (body.length > 0) {
                    String text = new String(body, UTF_8).trim();
                    if (text.startsWith("{")) q.putAll(JSON.parseObject(text)); else form(text, q);
                }
                String token = ex.getRequestHeaders().getFirst("token");
                if (empty(token)) token = s(q, "token");
                send(ex, 200, json, api(path.substring(path.lastIndexOf('/') + 1), q, token).getBytes(UTF_8));
            } else if (path.equals("/weather/api")) {
                send(ex, 200, json, JSON.toJSONString(weather(s(q, "city"))).getBytes(UTF_8));
            } else if (path.equals("/wx/sns/oauth2/access_token")) {
                send(ex, 200, json, JSON.toJSONString(wxToken(s(q, "code"))).getBytes(UTF_8));
            } else if (path.equals("/wx/sns/userinfo")) {
                send(ex, 200, json, JSON.toJSONString(wxUser(s(q, "access_token"), s(q, "openid"))).getBytes(UTF_8));
            } else if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", Media.png(path, 96));
            } else if (path.startsWith("/video/")) {
                send(ex, 200, "video/mp4", Media.mp4(5));
            } else {
                Object[] r = resource(path);
                if (r == null) send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
                else send(ex, 200, (String) r[0], (byte[]) r[1]);
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Music tracks (/audio/<id>.wav), documents (/doc/<name>) and uploads (/files/<name>). */
    private static synchronized Object[] resource(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/audio/")) {
            JSONObject m = pick("music", name.replace(".wav", ""));
            return m == null ? null : new Object[]{"audio/wav", Media.wav(m.getDoubleValue("tone"), m.getDoubleValue("seconds"))};
        }
        if (path.startsWith("/doc/")) {
            String html = cat.getJSONObject("docs").getString(name);
            return html == null ? null : new Object[]{"text/html;charset=utf-8", html.getBytes(UTF_8)};
        }
        if (path.startsWith("/files/") && files.containsKey(name)) {
            for (JSONObject u : table("upload")) if (name.equals(u.getString("name")))
                return new Object[]{u.getString("type"), files.get(name)};
        }
        return null;
    }

    private static synchronized String api(String name, JSONObject q, String token) {
        String key = name.toLowerCase(Locale.ROOT);
        Endpoint e = API.get(key);
        try {
            if (e == null) throw new Fail("未找到");
            JSONObject me = null;
            if (!OPEN.contains(key)) {
                if (empty(token)) return envelope(2, "token为空，请重新获取", null);
                me = find("user", tokens.get(token));
                if (me == null) return envelope(2, "token错误，请重新获取", null);
            }
            Object r = e.call(q, me);
            return r instanceof Reply ? envelope(1, ((Reply) r).msg, ((Reply) r).data) : envelope(1, "获取成功", r);
        } catch (Fail f) {
            return envelope(ERROR, f.getMessage(), null);
        } catch (Exception x) {
            return envelope(ERROR, "失败", null);
        }
    }

    private static String envelope(int code, String msg, Object data) {
        return JSON.toJSONString(obj("code", code, "msg", msg, "data", data));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void form(String raw, JSONObject q) throws IOException {
        for (String kv : nz(raw).split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    /** Text parts become fields; the file part goes to _name, _type and _bytes. */
    private static void multipart(byte[] body, String type, JSONObject q) {
        byte[] delim = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length + 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String file = attr(head, "filename=\"([^\"]*)\"");
            if (file == null) q.put(nz(attr(head, "[; ]name=\"([^\"]*)\"")), new String(content, UTF_8));
            else {
                q.put("_name", file);
                String ct = attr(head, "(?i)content-type:\\s*([^\\r\\n]+)");
                q.put("_type", ct == null ? "application/octet-stream" : ct.trim());
                q.put("_bytes", content);
            }
            at = next;
        }
    }

    private static String attr(String head, String regex) {
        Matcher m = Pattern.compile(regex).matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- state helpers

    private static void init() {
        db.clear(); tokens.clear(); lastCodes.clear(); files.clear(); plays.clear();
        wxCodes.clear(); wxTokens.clear(); wxUsed.clear();
        seq = 0;
        String path = System.getProperty("api.catalogue", "stubs/standin/api/catalogue.json");
        try {
            cat = JSON.parseObject(new String(Files.readAllBytes(Paths.get(path)), UTF_8).replace("{base}", base));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the catalogue " + path, e);
        }
    }

    private static List<JSONObject> table(String t) {
        return db.computeIfAbsent(t, k -> new ArrayList<>());
    }

    private static JSONObject insert(String t, JSONObject row) {
        row.put("id", String.valueOf(++seq));
        row.put("createtime", now());
        row.put("updatetime", now());
        table(t).add(row);
        return row;
    }

    private static JSONObject find(String t, String id) {
        for (JSONObject r : table(t)) if (r.getString("id").equals(id)) return r;
        return null;
    }

    private static List<JSONObject> where(String t, String k, String v) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : table(t)) if (v.equals(r.getString(k))) out.add(r);
        return out;
    }

    /** A row of this table that belongs to the user, or Fail(msg). */
    private static JSONObject own(String t, String rowId, JSONObject me, String msg) {
        JSONObject r = find(t, rowId);
        if (r == null || !id(me).equals(r.getString("user_id"))) throw new Fail(msg);
        return r;
    }

    /** A catalogue list, copied. */
    private static List<JSONObject> list(String key) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : cat.getJSONArray(key)) out.add(copy((JSONObject) o));
        return out;
    }

    private static JSONObject pick(String key, String id) {
        for (JSONObject o : list(key)) if (o.getString("id").equals(id)) return o;
        return null;
    }

    private static <T> List<T> page(List<T> all, JSONObject q) {
        int size = q.getIntValue("pageSize"), page = Math.max(1, q.getIntValue("page"));
        if (size <= 0) return all;
        int from = Math.min(all.size(), (page - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static JSONObject copy(JSONObject o) {
        return new JSONObject(new LinkedHashMap<>(o));
    }

    private static String s(JSONObject q, String k) {
        Object v = q.get(k);
        return v == null ? "" : String.valueOf(v).trim();
    }

    private static String need(JSONObject q, String k, String msg) {
        String v = s(q, k);
        if (v.isEmpty()) throw new Fail(msg);
        return v;
    }

    private static Reply ok(String msg, Object data) { return new Reply(msg, data); }
    private static String id(JSONObject row) { return row.getString("id"); }
    private static boolean empty(String v) { return v == null || v.isEmpty(); }
    private static String nz(String v) { return v == null ? "" : v; }
    private static String now() { return LocalDateTime.now().format(TIME); }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String sha256(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void open(String name, Endpoint e) { API.put(name, e); OPEN.add(name); }
    private static void auth(String name, Endpoint e) { API.put(name, e); }

    // ---------------------------------------------------------------- accounts

    private static JSONObject user(String account) {
        for (JSONObject u : table("user"))
            if (account.equalsIgnoreCase(u.getString("account")) && empty(u.getString("deletetime"))) return u;
        return null;
    }

    private static JSONObject newUser(String account, String password) {
        String nick = account.contains("@") ? account.substring(0, account.indexOf('@'))
                : "用户" + account.substring(Math.max(0, account.length() - 4));
        JSONObject u = insert("user", obj("account", account, "nickname", nick, "avatar", "", "unionid", "", "deletetime", ""));
        setPassword(u, password);
        return u;
    }

    private static String account(JSONObject q) {
        String a = need(q, "account", "手机号不能为空");
        if (!a.matches("\\d{11}") && !a.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) throw new Fail("手机号格式不正确");
        return a;
    }

    private static String password(JSONObject q) {
        String p = need(q, "password", "密码不能为空"), again = need(q, "again", "确认密码不能为空");
        if (!p.equals(again)) throw new Fail("两次密码不一致");
        if (!p.matches("(?=.*\\d)(?=.*[A-Za-z]).{8,20}")) throw new Fail("8-20位数字+字母组合");
        return p;
    }

    private static void setPassword(JSONObject u, String password) {
        u.put("salt", hex(16));
        u.put("password", sha256(u.getString("salt") + password));
        u.put("fails", 0);
        u.put("locked_until", 0L);
    }

    private static boolean passwordIs(JSONObject u, String password) {
        return !empty(u.getString("salt")) && sha256(u.getString("salt") + password).equals(u.getString("password"));
    }

    /** Checks a code sent by sendsms (type 1 = login / recovery, 2 = register) and uses it up. */
    private static void verify(JSONObject q, String account, int type) {
        String code = need(q, "verify", "验证码不能为空");
        JSONObject sms = find("sms", need(q, "verify_id", "验证码ID不能为空"));
        if (sms == null || sms.getBooleanValue("used") || sms.getLongValue("expires") < System.currentTimeMillis())
            throw new Fail("验证码失效");
        if (!sms.getString("account").equalsIgnoreCase(account)) throw new Fail("提交的手机号有误");
        if (sms.getIntValue("type") != type) throw new Fail("参数错误，发送类型不匹配");
        if (!sms.getString("code").equals(code)) {
            sms.put("tries", sms.getIntValue("tries") + 1);
            if (sms.getIntValue("tries") >= 3) {
                sms.put("used", true);
                throw new Fail("验证码错误，请重新获取");
            }
            throw new Fail("验证码错误");
        }
        sms.put("used", true);
    }

    private static Reply session(JSONObject u, String msg) {
        String t = hex(20);
        tokens.put(t, id(u));
        return ok(msg, obj("token", t, "id", id(u), "nickname", u.getString("nickname"), "avatar", u.getString("avatar")));
    }

    private static JSONObject profile(JSONObject u) {
        String a = nz(u.getString("account"));
        return obj("id", id(u), "account", a, "nickname", u.getString("nickname"), "avatar", u.getString("avatar"),
                "mobile", a.contains("@") ? "" : a, "email", a.contains("@") ? a : "", "createtime", u.getString("createtime"));
    }

    /** The user and the members named by the user's families. */
    private static List<String> owners(JSONObject me) {
        List<String> ids = new ArrayList<>();
        ids.add(id(me));
        for (JSONObject f : where("family", "user_id", id(me))) {
            JSONObject m = user(f.getString("account"));
            if (m != null) ids.add(id(m));
        }
        return ids;
    }

    private static JSONObject family(JSONObject q, JSONObject me, JSONObject self) {
        String title = need(q, "title", "家庭名称不能为空"), account = need(q, "account", "账号不能为空");
        if (user(account) == null) throw new Fail("账号不存在");
        for (JSONObject f : where("family", "user_id", id(me)))
            if (f != self && account.equalsIgnoreCase(f.getString("account"))) throw new Fail("账号已添加");
        return obj("user_id", id(me), "title", title, "account", account);
    }

    // ---------------------------------------------------------------- devices, cards, claims

    /** A bound device as HomeBean reads it: the row plus its type, category and card. */
    private static JSONObject deviceView(JSONObject d) {
        JSONObject v = copy(d), t = pick("devices", d.getString("device_id"));
        JSONObject c = t == null ? null : pick("categories", t.getString("parentId"));
        v.put("title", t == null ? "" : t.getString("title"));
        v.put("image", t == null ? "" : t.getString("image"));
        v.put("img", v.getString("image"));
        v.put("parentId", t == null ? "" : t.getString("parentId"));
        v.put("devicetype", c == null ? "" : c.getString("title"));
        v.put("be_overdue", expired(d) ? "1" : "0");
        v.put("content", d.getIntValue("is_examine") != 1 ? "" : String.format(cat.getString("card"),
                String.format("W%08d", Integer.parseInt(id(d))), v.getString("title"), d.getString("device_sn"),
                d.getString("card_start"), d.getString("overdue")) + (expired(d) ? cat.getString("cardExpired") : ""));
        return v;
    }

    private static boolean expired(JSONObject d) {
        String o = d.getString("overdue");
        return !empty(o) && LocalDate.parse(o).isBefore(LocalDate.now());
    }

    /** The device type: "<mac>::<type id>" names it (the watch), else a keyword in the name does. */
    private static JSONObject typeFor(String sn, String name) {
        int i = sn.indexOf("::");
        JSONObject t = i < 0 ? null : pick("devices", sn.substring(i + 2));
        if (t != null) return t;
        for (JSONObject o : list("devices"))
            if (!empty(o.getString("keyword")) && name.toUpperCase(Locale.ROOT).contains(o.getString("keyword").toUpperCase(Locale.ROOT))) return o;
        for (JSONObject o : list("devices")) if (!WATCH.equals(o.getString("parentId"))) return o;
        return list("devices").get(0);
    }

    private static JSONObject address(JSONObject q, JSONObject me) {
        // City and area stay optional: outside Chinese the app sends the region as free text.
        return obj("user_id", id(me), "name", need(q, "name", "姓名不能为空"), "phone", need(q, "phone", "电话/手机不能为空"),
                "province", need(q, "province", "省不能为空"), "city", s(q, "city"), "area", s(q, "area"),
                "address", need(q, "address", "详细地址不能为空"), "fault", "0");
    }

    /** Keeps exactly one default address: this one when fault is 1, or when there is none. */
    private static JSONObject setDefault(JSONObject me, JSONObject a, String fault) {
        List<JSONObject> mine = where("address", "user_id", id(me));
        boolean any = false;
        for (JSONObject o : mine) any |= o != a && "1".equals(o.getString("fault"));
        if ("1".equals(fault)) for (JSONObject o : mine) o.put("fault", o == a ? "1" : "0");
        else if (!any) a.put("fault", "1");
        return a;
    }

    private static JSONObject defaultAddress(JSONObject me) {
        for (JSONObject a : where("address", "user_id", id(me))) if ("1".equals(a.getString("fault"))) return a;
        return null;
    }

    // ---------------------------------------------------------------- music

    private static JSONObject track(JSONObject m, JSONObject me) {
        JSONObject v = copy(m);
        String mid = id(m);
        boolean fav = false;
        for (JSONObject f : where("favorite", "user_id", id(me))) fav |= mid.equals(f.getString("music_id"));
        v.put("music_id", mid);
        v.put("is_favorites", fav ? 1 : 0);
        v.put("num", String.valueOf(m.getIntValue("num") + plays.getOrDefault(mid, 0)));
        return v;
    }

    private static List<JSONObject> tracks(JSONObject me, Predicate<JSONObject> p) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : list("music")) if (p.test(m)) out.add(track(m, me));
        return out;
    }

    /** The user's favourites or playlist, in the order they were added. */
    private static List<JSONObject> tracksOf(String t, JSONObject me) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : where(t, "user_id", id(me))) {
            JSONObject m = pick("music", r.getString("music_id"));
            if (m != null) out.add(track(m, me));
        }
        return out;
    }

    private static JSONObject music(JSONObject q) {
        String mid = s(q, "music_id").isEmpty() ? s(q, "id") : s(q, "music_id");
        if (mid.isEmpty()) throw new Fail("音乐ID不能为空");
        JSONObject m = pick("music", mid);
        if (m == null) throw new Fail("未找到");
        return m;
    }

    private static int remove(String t, JSONObject me, String musicId) {
        int n = table(t).size();
        table(t).removeIf(r -> id(me).equals(r.getString("user_id")) && (musicId == null || musicId.equals(r.getString("music_id"))));
        return n - table(t).size();
    }

    private static List<JSONObject> banners(String type) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject b : list("banners")) if (type.isEmpty() || type.equals(b.getString("type"))) out.add(b);
        return out;
    }

    private static String doc(String name) {
        String html = cat.getJSONObject("docs").getString(name);
        if (html == null) throw new Fail("未找到");
        return html;
    }

    // ---------------------------------------------------------------- weather and WeChat stand-ins

    /** Seven days from today in the shape of yiketianqi v9, computed from the city and the date. */
    private static JSONObject weather(String city) {
        if (city.isEmpty()) return obj("errcode", 100, "errmsg", "缺少城市参数");
        String[][] kinds = {{"qing", "晴"}, {"yun", "多云"}, {"yin", "阴"}, {"yu", "小雨"}, {"lei", "雷阵雨"}, {"wu", "雾"}};
        JSONArray days = new JSONArray();
        for (int i = 0; i < 7; i++) {
            LocalDate d = LocalDate.now().plusDays(i);
            // The forecast is invented: a Random seeded from the city's hash code and the day
            // drives every figure. One city on one date therefore always gets the same values,
            // unlike the weather service, whose numbers come from real forecasts.
            Random r = new Random(city.hashCode() * 31L + d.toEpochDay());
            double season = -Math.cos(2 * Math.PI * (d.getDayOfYear() - 15) / 365.0);
            int mid = (int) Math.round(14 + 12 * season) + city.hashCode() % 5 + r.nextInt(5) - 2;
            int high = mid + 2 + r.nextInt(4), low = mid - 2 - r.nextInt(4), air = 15 + r.nextInt(120);
            String[] k = kinds[r.nextInt(kinds.length)];
            if (low <= 0 && (k[0].equals("yu") || k[0].equals("lei"))) k = new String[]{"xue", "小雪"};
            String week = "星期" + "一二三四五六日".charAt(d.getDayOfWeek().getValue() - 1);
            // Wind direction is fixed at 东南风 for every day and city here. The real service reports
            // the forecast wind.
            days.add(obj("day", d.getDayOfMonth() + "日（" + week + "）", "date", d.toString(), "week", week,
                    "wea", k[1], "wea_img", k[0], "tem", String.valueOf(mid), "tem1", String.valueOf(high),
                    "tem2", String.valueOf(low), "humidity", (35 + r.nextInt(55)) + "%", "win", "东南风",
                    "win_speed", (1 + r.nextInt(4)) + "级", "air", String.valueOf(air),
                    "air_level", air <= 50 ? "优" : air <= 100 ? "良" : "轻度污染"));
        }
        // The cityid is the city name's hash code modulo 10^9, not the service's own city code, so
        // it matches no real id.
        return obj("cityid", String.valueOf(Math.abs((long) city.hashCode()) % 1000000000L), "city", city,
                "country", "中国", "update_time", now(), "data", days);
    }

    private static synchronized JSONObject wxToken(String code) {
        // WeChat's endpoint also needs appid, secret and grant_type=authorization_code, and it
        // rejects a wrong appid or secret. This stub reads only code and ignores every other
        // parameter.
        if (code.isEmpty()) return obj("errcode", 41008, "errmsg", "missing code");
        // As with WeChat, a code works only once, but codes here never lapse. WeChat's codes
        // expire about five minutes after they are issued if they go unused.
        if (!wxUsed.add(code)) return obj("errcode", 40163, "errmsg", "code been used");
        // A code not issued by wxCode still succeeds here, with an openid taken from its SHA-256.
        // WeChat answers an unknown code with error 40029 (invalid code).
        String openid = wxCodes.containsKey(code) ? wxCodes.remove(code) : "o" + sha256(code).substring(0, 27);
        String token = hex(24);
        wxTokens.put(token, openid);
        // expires_in says 7200 seconds, but tokens in wxTokens never expire here. The
        // refresh_token is not stored, so this server has no request that can redeem it. A unionid
        // is always returned here, while WeChat returns one only when the app is bound to an
        // open-platform account.
        return obj("access_token", token, "expires_in", 7200, "refresh_token", hex(24), "openid", openid,
                "scope", "snsapi_userinfo", "unionid", "u" + sha256("union:" + openid).substring(0, 27));
    }

    private static synchronized JSONObject wxUser(String token, String openid) {
        String owner = wxTokens.get(token);
        if (owner == null) return obj("errcode", 40001, "errmsg", "invalid credential, access_token is invalid or not latest");
        if (!owner.equals(openid)) return obj("errcode", 40003, "errmsg", "invalid openid");
        // headimgurl points at this server's /img/ path, which answers any such name with a
        // generated PNG, rather than at WeChat's avatar host.
        return obj("openid", openid, "nickname", "微信用户" + openid.substring(Math.max(0, openid.length() - 4)), "sex", 0,
                "province", "", "city", "", "country", "CN", "headimgurl", base + "/img/wx-" + openid + ".png",
                "privilege", new JSONArray(), "unionid", "u" + sha256("union:" + openid).substring(0, 27));
    }

    // ---------------------------------------------------------------- the endpoints (HttpUrl)

    static {
        // Accounts
        open("sendsms", (q, me) -> {
            String a = account(q);
            int type = q.getIntValue("type");
            if (type != 1 && type != 2) throw new Fail("参数错误，发送类型不匹配");
            if (type == 2 && user(a) != null) throw new Fail("手机号已注册");
            if (type == 1 && user(a) == null) throw new Fail("手机号未注册");
            int today = 0;
            for (JSONObject s : where("sms", "account", a)) if (s.getString("createtime").startsWith(LocalDate.now().toString())) today++;
            if (today >= 10) throw new Fail("今天发送次数太多");
            String code = String.format("%06d", RND.nextInt(1000000));
            lastCodes.put(a, code);
            JSONObject s = insert("sms", obj("account", a, "code", code, "type", type, "used", false, "tries", 0,
                    "expires", System.currentTimeMillis() + 10 * 60_000L));
            return ok("发送成功", obj("verify_id", id(s)));
        });
        open("register", (q, me) -> {
            String a = account(q), p = password(q);
            if (user(a) != null) throw new Fail("手机号已注册");
            verify(q, a, 2);
            return ok("注册成功", profile(newUser(a, p)));
        });
        open("plogin", (q, me) -> {
            String a = need(q, "account", "手机号不能为空"), p = need(q, "password", "密码不能为空");
            JSONObject u = user(a);
            if (u == null) {
                for (JSONObject x : table("user")) if (a.equalsIgnoreCase(x.getString("account"))) throw new Fail("账号已被删除");
                throw new Fail("手机号未注册");
            }
            if (u.getLongValue("locked_until") > System.currentTimeMillis()) throw new Fail("该账号锁定中，无法使用");
            if (!passwordIs(u, p)) {
                u.put("fails", u.getIntValue("fails") + 1);
                if (u.getIntValue("fails") >= 5) {
                    u.put("fails", 0);
                    u.put("locked_until", System.currentTimeMillis() + 30 * 60_000L);
                }
                throw new Fail("密码错误");
            }
            u.put("fails", 0);
            return session(u, "登录成功");
        });
        open("login", (q, me) -> {
            String a = account(q);
            JSONObject u = user(a);
            if (u == null) throw new Fail("手机号未注册");
            verify(q, a, 1);
            return session(u, "登录成功");
        });
        open("retrieve", (q, me) -> {
            String a = account(q), p = password(q);
            JSONObject u = user(a);
            if (u == null) throw new Fail("手机号未注册");
            verify(q, a, 1);
            setPassword(u, p);
            tokens.values().removeIf(id(u)::equals);
            return ok("保存成功", profile(u));
        });
        open("third", (q, me) -> {
            if (!"wechat".equals(s(q, "platform"))) throw new Fail("平台名称错误");
            String unionid = need(q, "unionid", "唯一标识不能为空");
            for (JSONObject u : table("user"))
                if (unionid.equals(u.getString("unionid")) && empty(u.getString("deletetime"))) return session(u, "登录成功");
            return session(insert("user", obj("account", "", "nickname", s(q, "nickname"), "avatar", s(q, "avatar"),
                    "unionid", unionid, "deletetime", "")), "登录成功");
        });
        auth("my", (q, me) -> profile(me));
        auth("myedit", (q, me) -> {
            if (q.containsKey("oldpassword") || q.containsKey("password")) { // HttpUrl.change
                if (!passwordIs(me, need(q, "oldpassword", "密码不能为空"))) throw new Fail("密码错误");
                setPassword(me, password(q));
            } else {
                if (!s(q, "nickname").isEmpty()) me.put("nickname", s(q, "nickname"));
                if (q.containsKey("avatar")) me.put("avatar", s(q, "avatar"));
            }
            me.put("updatetime", now());
            return ok("保存成功", profile(me));
        });
        auth("logoff", (q, me) -> {
            me.put("deletetime", now());
            tokens.values().removeIf(id(me)::equals);
            return ok("注销成功", obj("id", id(me)));
        });

        // Families
        auth("family", (q, me) -> {
            List<JSONObject> l = where("family", "user_id", id(me));
            return obj("data", l, "total", l.size());
        });
        auth("familyadd", (q, me) -> ok("新增成功", insert("family", family(q, me, null))));
        auth("familyedit", (q, me) -> {
            JSONObject f = own("family", s(q, "family_id"), me, "家庭ID参数错误");
            f.putAll(family(q, me, f));
            f.put("updatetime", now());
            return ok("保存成功", f);
        });
        auth("familyinfo", (q, me) -> own("family", s(q, "family_id"), me, "家庭ID参数错误"));

        // Devices
        auth("devicelist", (q, me) -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject c : list("categories")) {
                List<JSONObject> child = new ArrayList<>();
                for (JSONObject t : list("devices")) if (id(c).equals(t.getString("parentId"))) {
                    t.put("parentName", c.getString("title"));
                    child.add(t);
                }
                c.put("child", child);
                out.add(c);
            }
            return out;
        });
        auth("home", (q, me) -> { // family_id: that family member's devices; page, pageSize
            String owner = id(me);
            if (!s(q, "family_id").isEmpty()) {
                JSONObject m = user(own("family", s(q, "family_id"), me, "家庭ID参数错误").getString("account"));
                if (m == null) throw new Fail("账号不存在");
                owner = id(m);
            }
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject d : where("user_device", "user_id", owner)) out.add(deviceView(d));
            return page(out, q);
        });
        auth("deviceadd", (q, me) -> {
            String sn = need(q, "device_sn", "device_sn不能为空"), name = need(q, "device_name", "设备名称不能为空");
            for (JSONObject d : where("user_device", "user_id", id(me)))
                if (sn.equalsIgnoreCase(d.getString("device_sn"))) {
                    d.put("device_name", name);
                    d.put("updatetime", now());
                    return ok("保存成功", deviceView(d));
                }
            JSONObject d = insert("user_device", obj("user_id", id(me), "device_id", id(typeFor(sn, name)), "device_sn", sn,
                    "device_mac", sn.split("::")[0], "device_name", name, "lat", "", "lon", "", "address", "",
                    "is_examine", 0, "overdue", "", "card_start", ""));
            return ok("新增成功", deviceView(d));
        });
        auth("devicedel", (q, me) -> {
            JSONObject d = own("user_device", need(q, "id", "用户设备ID不能为空"), me, "设备不存在");
            table("user_device").remove(d);
            return ok("解绑成功", obj("id", id(d)));
        });
        auth("deviceinfo", (q, me) -> { // id: the device type
            JSONObject t = pick("devices", need(q, "id", "参数不能为空"));
            if (t == null) throw new Fail("未找到");
            return t;
        });
        auth("devicelatlon", (q, me) -> {
            String sn = need(q, "device_sn", "device_sn不能为空");
            String lat = need(q, "lat", "纬度不能为空"), lon = need(q, "lon", "经度不能为空");
            List<String> owners = owners(me);
            JSONObject hit = null;
            for (JSONObject d : table("user_device"))
                if (sn.equalsIgnoreCase(d.getString("device_sn")) && owners.contains(d.getString("user_id"))) {
                    d.put("lat", lat);
                    d.put("lon", lon);
                    d.put("address", s(q, "address"));
                    d.put("updatetime", now());
                    hit = d;
                }
            if (hit == null) throw new Fail("设备不存在");
            return ok("保存成功", deviceView(hit));
        });
        auth("position", (q, me) -> doc("position"));

        // Warranty cards and claims
        auth("apply", (q, me) -> {
            JSONObject d = own("user_device", need(q, "user_device_id", "用户设备ID不能为空"), me, "设备不存在");
            String image = need(q, "image", "付款凭证不能为空");
            if (d.getIntValue("is_examine") == 2) throw new Fail("正在审核，请等待...");
            if (d.getIntValue("is_examine") == 1 && !expired(d)) throw new Fail("已审核通过");
            d.put("is_examine", 2);
            d.put("apply_image", image);
            d.put("updatetime", now());
            return ok("申请成功", deviceView(d));
        });
        auth("cardinfo", (q, me) -> {
            JSONObject d = own("user_device", need(q, "user_device_id", "用户设备ID不能为空"), me, "设备不存在");
            if (d.getIntValue("is_examine") != 1) throw new Fail("请申请质保卡");
            return deviceView(d);
        });
        auth("parameters", (q, me) -> {
            JSONObject mail = defaultAddress(me);
            return obj("receiving", cat.getJSONObject("receiving"), "mail", mail == null ? "" : mail,
                    "problem", cat.getJSONArray("claimProblems"), "logistics", cat.getJSONArray("logistics"));
        });
        auth("guaranteeadd", (q, me) -> {
            JSONObject d = own("user_device", need(q, "user_device_id", "用户设备ID不能为空"), me, "设备不存在");
            if (d.getIntValue("is_examine") != 1) throw new Fail("请申请质保卡");
            if (expired(d)) throw new Fail("质保卡到期");
            String ask = need(q, "ask", "设备问题不能为空"), answer = need(q, "answer", "具体问题不能为空");
            String images = need(q, "images", "照片/视频不能为空");
            JSONObject a = own("address", need(q, "address_id", "地址ID不能为空"), me, "地址不存在");
            String logistics = need(q, "logistics", "物流公司不能为空"), orderNo = need(q, "order_no", "物流单号不能为空");
            JSONObject v = deviceView(d);
            return ok("申请成功", insert("guarantee", obj("user_device_id", id(d), "device_id", d.getString("device_id"),
                    "user_id", id(me), "examine", "0", "ask", ask, "answer", answer, "images", images, "address_id", id(a),
                    "name", a.getString("name"), "phone", a.getString("phone"),
                    "address", a.getString("province") + a.getString("city") + a.getString("area") + a.getString("address"),
                    "logistics", logistics, "order_no", orderNo, "title", v.getString("title"), "image", v.getString("image"),
                    "devicetype", v.getString("devicetype"), "device_sn", d.getString("device_sn"), "overdue", d.getString("overdue"))));
        });
        auth("guarantee", (q, me) -> {
            List<JSONObject> l = where("guarantee", "user_id", id(me));
            return obj("data", page(l, q), "total", l.size());
        });
        auth("logistics", (q, me) -> {
            JSONObject g = own("guarantee", s(q, "guarantee_id"), me, "订单未找到或订单状态已改变");
            JSONArray trace = new JSONArray();
            trace.add(obj("time", g.getString("createtime"), "status", "已寄出：" + g.getString("logistics") + " " + g.getString("order_no")));
            if (!"0".equals(g.getString("examine")))
                trace.add(obj("time", g.getString("receivetime"), "status", "1".equals(g.getString("examine")) ? "服务中心已签收" : "服务中心未收到"));
            return obj("guarantee_id", id(g), "logistics", g.getString("logistics"), "order_no", g.getString("order_no"),
                    "examine", g.getString("examine"), "list", trace);
        });

        // Addresses
        auth("address", (q, me) -> obj("data", where("address", "user_id", id(me))));
        auth("addressinfo", (q, me) -> own("address", s(q, "address_id"), me, "地址ID参数错误"));
        auth("addressadd", (q, me) -> ok("新增成功", setDefault(me, insert("address", address(q, me)), s(q, "fault"))));
        auth("addressedit", (q, me) -> {
            JSONObject a = own("address", s(q, "address_id"), me, "地址ID参数错误");
            a.putAll(address(q, me));
            a.put("updatetime", now());
            return ok("保存成功", setDefault(me, a, s(q, "fault")));
        });
        auth("addressdel", (q, me) -> {
            JSONObject a = own("address", s(q, "address_id"), me, "地址ID参数错误");
            table("address").remove(a);
            List<JSONObject> rest = where("address", "user_id", id(me));
            if ("1".equals(a.getString("fault")) && !rest.isEmpty()) rest.get(rest.size() - 1).put("fault", "1");
            return ok("删除成功", obj("id", id(a)));
        });

        // Music
        auth("music", (q, me) -> obj("list", tracks(me, m -> m.getIntValue("is_recommend") == 1),
                "banner", banners("2"), "classify", cat.getJSONArray("musicTypes")));
        auth("recommendlist", (q, me) -> obj("data", page(tracks(me, m -> m.getIntValue("is_recommend") == 1), q)));
        auth("musiclist", (q, me) -> {
            String type = need(q, "music_type_id", "参数不能为空");
            return obj("data", page(tracks(me, m -> type.equals(m.getString("music_type_id"))), q));
        });
        auth("search", (q, me) -> {
            String k = need(q, "keywords", "参数不能为空").toLowerCase(Locale.ROOT);
            return tracks(me, m -> (m.getString("title") + " " + m.getString("author") + " " + m.getString("label"))
                    .toLowerCase(Locale.ROOT).contains(k));
        });
        auth("hotlist", (q, me) -> {
            List<JSONObject> l = tracks(me, m -> m.getIntValue("is_hot") == 1);
            l.sort((a, b) -> b.getIntValue("num") - a.getIntValue("num"));
            return l;
        });
        auth("musicjinfo", (q, me) -> track(music(q), me));
        auth("favorites", (q, me) -> obj("data", tracksOf("favorite", me)));
        auth("favoritesadd", (q, me) -> {
            JSONObject m = music(q);
            remove("favorite", me, id(m));
            insert("favorite", obj("user_id", id(me), "music_id", id(m)));
            return ok("收藏成功", track(m, me));
        });
        auth("favoritesdel", (q, me) -> {
            JSONObject m = music(q);
            remove("favorite", me, id(m));
            return ok("取消收藏成功", track(m, me));
        });
        auth("playlist", (q, me) -> tracksOf("playlist", me));
        auth("playadd", (q, me) -> { // music_id (RecommendlistAdapter) or id (PlayInfoActivity)
            JSONObject m = music(q);
            remove("playlist", me, id(m));
            insert("playlist", obj("user_id", id(me), "music_id", id(m)));
            plays.merge(id(m), 1, Integer::sum);
            return ok("新增成功", track(m, me));
        });
        auth("playdel", (q, me) -> {
            JSONObject m = music(q);
            if (remove("playlist", me, id(m)) == 0) throw new Fail("删除失败");
            return ok("删除成功", track(m, me));
        });
        auth("playalldel", (q, me) -> ok("清空成功", obj("count", remove("playlist", me, null))));

        // Catalogue
        auth("banner", (q, me) -> banners(s(q, "type")));
        auth("newslist", (q, me) -> obj("data", page(list("news"), q), "total", list("news").size()));
        auth("problem", (q, me) -> obj("data", page(list("problems"), q), "total", list("problems").size()));
        auth("helplist", (q, me) -> list("help"));
        auth("operationvideolist", (q, me) -> list("videos"));
        open("use", (q, me) -> doc("use"));
        open("privacy", (q, me) -> doc("privacy"));
        open("aboutus", (q, me) -> doc("aboutus"));
        open("get_doc", (q, me) -> doc(need(q, "name", "参数不能为空")));
        open("contactus", (q, me) -> cat.getJSONObject("contact"));
        open("version", (q, me) -> cat.getJSONObject("version"));

        // Feedback and uploads
        auth("feedback", (q, me) -> ok("反馈成功", insert("feedback", obj("user_id", id(me), "type", s(q, "type"),
                "content", need(q, "content", "反馈内容不能为空"), "images", s(q, "images"), "mobile", s(q, "mobile")))));
        open("upload", (q, me) -> { // multipart, one file part ("image"); answers the file's URL
            byte[] bytes = (byte[]) q.get("_bytes");
            if (bytes == null || bytes.length == 0) throw new Fail("数据流为空");
            String name = (seq + 1) + "-" + s(q, "_name").replaceAll("[^A-Za-z0-9._-]", "_");
            files.put(name, bytes);
            String url = base + "/files/" + name;
            insert("upload", obj("name", name, "type", s(q, "_type"), "size", bytes.length, "url", url));
            return ok("成功", url);
        });
    }
}

// Stands in for the app's backend: a small HTTP server on in-memory state, answering every call the app's
// Retrofit client makes (routed by path only) and serving the images, video, pages and APK its answers name.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;

import stubs.backend.Model.AuthCode;
import stubs.backend.Model.Focus;
import stubs.backend.Model.Material;
import stubs.backend.Model.Subject;
import stubs.backend.Model.Tag;
import stubs.backend.Model.User;
import stubs.backend.Model.Vote;

public class BackendServer {
    private static final Gson GSON = new Gson();
    private static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Path SEED = Paths.get("stubs/backend/seed.json");
    private static final Path FILES = Paths.get("stubs/backend/files");

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Model.Seed seed;
    private final Map<String, Subject> subjects = new LinkedHashMap<>();
    private final Map<String, Material> materials = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, AuthCode> codes = new HashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private int nextUserId = 10001;
    private long seq;

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("backend listening on " + s.baseUrl());
    }

    private BackendServer(int port) throws IOException {
        try (Reader r = new InputStreamReader(open(SEED, "/stubs/backend/seed.json"), UTF_8)) {
            seed = GSON.fromJson(r, Model.Seed.class);
        }
        seed.subjects.forEach(s -> subjects.put(s.id, s));
        seed.materials.forEach(m -> materials.put(m.id, m));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The last code sendAuthCode made for this mobile and type (used or not), or null. */
    public synchronized String lastAuthCode(String mobile, String authType) {
        AuthCode c = codes.get(mobile + "|" + authType);
        return c == null ? null : c.code;
    }

    /** Changes the version row getAppVersion answers, so an update prompt can be provoked. */
    public synchronized void setAppVersion(int minVersionCode, int forceUpdate) {
        seed.appVersion.addProperty("minVersionCode", minVersionCode);
        seed.appVersion.addProperty("forceUpdate", forceUpdate);
    }

    // ---------------------------------------------------------------- transport

    private static InputStream open(Path file, String resource) throws IOException {
        if (Files.isRegularFile(file)) return Files.newInputStream(file);
        InputStream in = BackendServer.class.getResourceAsStream(resource);
        if (in == null) throw new FileNotFoundException(file.toAbsolutePath().toString());
        return in;
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String base = base(ex);
            if (path.startsWith("/files/") && !path.contains("..")) {
                byte[] bytes;
                try (InputStream in = open(FILES.resolve(path.substring(7)), "/stubs/backend" + path)) {
                    bytes = in.readAllBytes();
                } catch (FileNotFoundException e) {
                    bytes = null;
                }
                send(ex, bytes, contentType(path));
            } else if (path.startsWith("/upload/")) {
                send(ex, uploads.get(path), "image/png");
            } else if (path.startsWith("/m/") || path.startsWith("/pages/")) {
                String html;
                synchronized (this) {
                    html = page(path, base);
                }
                send(ex, html == null ? null : html.getBytes(UTF_8), "text/html; charset=utf-8");
            } else {
                Map<String, String> p = new HashMap<>();
                parse(ex.getRequestURI().getRawQuery(), p);
                parse(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
                Object answer;
                synchronized (this) {
                    answer = api(path, p, base);
                }
                send(ex, answer == null ? null : GSON.toJson(answer).getBytes(UTF_8), "application/json; charset=utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private static void parse(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8);
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    private static void send(HttpExchange ex, byte[] body, String type) throws IOException {
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".mp4")) return "video/mp4";
        if (path.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    /** URLs in answers name the host the request came to, unless that is one of the app's own host names. */
    private String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host == null || host.isEmpty() || host.split(":")[0].endsWith(".example") ? baseUrl() : "http://" + host;
    }

    private String page(String path, String base) {
        String title, body;
        if (path.startsWith("/m/")) {
            Material m = materials.get(path.substring(3).replace(".html", ""));
            if (m == null) return null;
            title = m.materialname;
            body = "<p>" + m.materialdescription + "</p>" + (m.videourl.isEmpty() ? ""
                    : "<video controls src=\"" + url(base, m.videourl) + "\"></video>");
        } else {
            title = seed.ads.stream().filter(a -> path.equals(a.get("shareUrl").getAsString()))
                    .map(a -> a.get("adName").getAsString()).findFirst().orElse("页面");
            body = "<p>" + title + "</p>";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    // ---------------------------------------------------------------- JSON helpers

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    private static JsonObject ok(String msg, Object... kv) {
        JsonObject o = obj(kv);
        o.addProperty("responseCode", 0);
        o.addProperty("responseMsg", msg);
        return o;
    }

    private static JsonObject fail(int code, String msg, Object... kv) {
        JsonObject o = obj(kv);
        o.addProperty("responseCode", code);
        o.addProperty("responseMsg", msg);
        return o;
    }

    private static String url(String base, String path) {
        return path != null && path.startsWith("/") ? base + path : path;
    }

    private static JsonObject copy(JsonObject row, String base, String... urlKeys) {
        JsonObject o = GSON.fromJson(GSON.toJson(row), JsonObject.class);
        for (String k : urlKeys) o.addProperty(k, url(base, o.get(k).getAsString()));
        return o;
    }

    private static String now() {
        return LocalDateTime.now().format(FMT);
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int num(Map<String, String> p, String key, int def) {
        try {
            return Integer.parseInt(p.get(key).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static <T> List<T> page(List<T> all, Map<String, String> p, int size) {
        int from = (Math.max(num(p, "pageNow", 1), 1) - 1) * Math.max(size, 1);
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(from + size, all.size()));
    }

    private static <T> List<T> random(List<T> all, int n) {
        List<T> l = new ArrayList<>(all);
        Collections.shuffle(l);
        return l.subList(0, Math.min(n, l.size()));
    }

    // ---------------------------------------------------------------- derived views

    private List<Material> materialsWhere(Predicate<Material> p) {
        return materials.values().stream().filter(p)
                .sorted(Comparator.comparing((Material m) -> m.ordertime).reversed()).collect(Collectors.toList());
    }

    private int votes(String materialId, int state) {
        int n = 0;
        for (User u : users.values()) {
            Vote v = u.votes.get(materialId);
            if (v != null && v.state == state) n++;
        }
        return n;
    }

    private String lastDate(Subject s) {
        List<Material> ms = materialsWhere(m -> m.subjectId.equals(s.id));
        return ms.isEmpty() ? s.createtime : ms.get(0).ordertime;
    }

    private JsonObject subjectJson(Subject s, User u, String base) {
        Focus f = u == null ? null : u.focus.get(s.id);
        List<Material> ms = materialsWhere(m -> m.subjectId.equals(s.id));
        String today = LocalDate.now().toString();
        int subs = 0, todaySubs = 0, likes = 0, dislikes = 0, clicks = 0;
        for (User x : users.values()) {
            Focus xf = x.focus.get(s.id);
            if (xf != null) subs++;
            if (xf != null && today.equals(xf.day)) todaySubs++;
        }
        for (Material m : ms) {
            likes += m.likenum + votes(m.id, 1);
            dislikes += m.dislikenum + votes(m.id, -1);
            clicks += m.clicknum;
        }
        String last = ms.isEmpty() ? s.createtime : ms.get(0).ordertime;
        return obj("id", s.id, "subjectname", s.subjectname, "subjectdescription", s.subjectdescription,
                "imgurl", url(base, s.imgurl), "simgurl", url(base, s.simgurl), "isfocus", f == null ? 0 : 1,
                "needPush", f == null ? 0 : f.needPush, "choiceness", s.choiceness, "status", s.status,
                "subscribenum", subs, "todaysubscribenum", todaySubs, "materialNums", ms.size(), "likenum", likes,
                "dislikenum", dislikes, "commentsnum", 0, "clicknum", clicks, "createtime", s.createtime,
                "updatetime", last, "ordertime", last, "maintainLastDate", last);
    }

    private List<JsonObject> subjectsJson(List<Subject> l, User u, String base) {
        return l.stream().map(s -> subjectJson(s, u, base)).collect(Collectors.toList());
    }

    /** The subject header of getSubjectMaterials and getRelatedMaterials. */
    private JsonObject header(Subject s, User u, String base) {
        JsonObject j = subjectJson(s, u, base);
        return obj("needPush", j.get("needPush"), "isfocus", j.get("isfocus"), "subjectId", s.id,
                "materialNums", j.get("materialNums"), "maintainBeginDate", s.createtime, "subjectName", s.subjectname,
                "subjectImgurl", j.get("imgurl"), "subscribenum", j.get("subscribenum"),
                "subjectSimgurl", j.get("simgurl"), "subjectdescription", s.subjectdescription);
    }

    private JsonObject materialJson(Material m, User u, String base) {
        Subject s = subjects.get(m.subjectId);
        Vote v = u == null ? null : u.votes.get(m.id);
        int likes = m.likenum + votes(m.id, 1);
        return obj("id", m.id, "subjectId", m.subjectId, "subjectname", s.subjectname, "subjectName", s.subjectname,
                "materialname", m.materialname, "materialdescription", m.materialdescription,
                "imgurl", url(base, m.imgurl), "videourl", url(base, m.videourl), "shareurl", base + "/m/" + m.id + ".html",
                "duration", m.duration, "ordertime", m.ordertime, "likenum", likes,
                "dislikenum", m.dislikenum + votes(m.id, -1), "showLikenum", likes, "showSharenum", m.sharenum,
                "showText", m.showText, "likeOrNot", v == null ? 0 : v.state);
    }

    private List<JsonObject> materialsJson(List<Material> l, User u, String base) {
        return l.stream().map(m -> materialJson(m, u, base)).collect(Collectors.toList());
    }

    private List<Subject> subjectsWhere(Predicate<Subject> p) {
        return subjects.values().stream().filter(p).collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- accounts

    private User newUser(String deviceId) {
        User u = new User();
        u.id = String.valueOf(nextUserId++);
        u.deviceId = deviceId == null ? "" : deviceId;
        u.nickName = "游客_" + u.id;
        u.createdAt = now();
        users.put(u.id, u);
        return u;
    }

    private User byMobile(String mobile) {
        return users.values().stream().filter(u -> !empty(mobile) && mobile.equals(u.mobile)).findFirst().orElse(null);
    }

    private static boolean isMobile(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    private JsonObject userJson(User u, String base, String msg) {
        return ok(msg, "id", u.id, "platform", u.platform, "username", u.mobile.isEmpty() ? u.openId : u.mobile,
                "sex", "", "nickName", u.nickName, "trueName", "", "picLink", url(base, u.picLink), "locked", 0,
                "mobile", u.mobile, "userStatus", u.anonymous ? "0" : "1", "description", "", "tags", "",
                "location", "", "onlineStatus", u.online ? "1" : "0", "onlineTime", u.onlineTime, "firstLogin", false);
    }

    private JsonObject login(User u, Map<String, String> p, String base) {
        boolean first = !u.loggedInOnce;
        u.loggedInOnce = true;
        u.online = true;
        u.onlineTime = now();
        if (!empty(p.get("platform"))) u.platform = p.get("platform");
        if (!empty(p.get("deviceID"))) u.deviceId = p.get("deviceID");
        JsonObject j = userJson(u, base, "登录成功");
        j.addProperty("firstLogin", first);
        return j;
    }

    /** Checks a code sendAuthCode made and marks it used; answers an error message or null. */
    private String useCode(String mobile, String type, String code) {
        AuthCode c = codes.get(mobile + "|" + type);
        if (empty(code)) return "请输入验证码";
        if (c == null || c.used || !c.code.equals(code.trim())) return "验证码错误";
        if (System.currentTimeMillis() > c.expiresAt) return "验证码已过期，请重新获取";
        c.used = true;
        return null;
    }

    // ---------------------------------------------------------------- the calls

    private Object api(String path, Map<String, String> p, String base) {
        User me = users.get(p.get("userId"));
        switch (path) {
            case "/user/creatUserAndDeviec.shtml":
                return ok("创建成功", "id", newUser(p.get("deviceID")).id);
            case "/user/customerLoginByUId.shtml": {
                if (p.containsKey("password")) {
                    User u = byMobile(p.get("username"));
                    if (u == null) return fail(3, "该手机号尚未注册");
                    if (!u.password.equals(p.get("password"))) return fail(4, "密码错误");
                    return login(u, p, base);
                }
                String openId = p.get("username"), platform = p.getOrDefault("platform", "");
                if (empty(openId)) return fail(2, "登录信息不完整");
                User u = users.values().stream().filter(x -> platform.equals(x.platform) && openId.equals(x.openId))
                        .findFirst().orElse(null);
                if (u == null) {
                    User temp = users.get(p.get("userID"));
                    u = temp != null && temp.anonymous ? temp : newUser(p.get("deviceID"));
                    u.anonymous = false;
                    u.openId = openId;
                    if (!empty(p.get("nickName"))) u.nickName = p.get("nickName");
                    if (!empty(p.get("picLink"))) u.picLink = p.get("picLink");
                }
                return login(u, p, base);
            }
            case "/user/registerByMobileByUId.shtml": {
                String mobile = p.get("mobile"), pw = p.get("password");
                if (!isMobile(mobile)) return fail(2, "请输入正确的手机号");
                if (empty(pw)) return fail(2, "请输入密码");
                if (!pw.equals(p.get("verifypassword"))) return fail(2, "两次输入的密码不一致");
                if (byMobile(mobile) != null) return fail(1, "该手机号已注册");
                String err = useCode(mobile, "register_mobile", p.get("authCode"));
                if (err != null) return fail(4, err);
                User u = users.get(p.get("userID"));
                if (u == null || !u.anonymous) u = newUser(p.get("deviceID"));
                u.anonymous = false;
                u.mobile = mobile;
                u.password = pw;
                u.nickName = "用户_" + mobile;
                u.online = true;
                return ok("注册成功");
            }
            case "/auth/sendAuthCode.shtml": {
                String mobile = p.get("mobile"), type = p.get("authType");
                if (!isMobile(mobile)) return fail(2, "请输入正确的手机号");
                if ("register_mobile".equals(type) && byMobile(mobile) != null) return fail(1, "该手机号已注册");
                if ("find_password".equals(type) && byMobile(mobile) == null) return fail(3, "该手机号尚未注册");
                if (!"register_mobile".equals(type) && !"find_password".equals(type)) return fail(2, "验证码类型错误");
                AuthCode c = new AuthCode();
                c.code = String.format("%06d", random.nextInt(1000000));
                c.expiresAt = System.currentTimeMillis() + 10 * 60 * 1000;
                codes.put(mobile + "|" + type, c);
                System.out.println("[backend] auth code " + c.code + " for " + mobile + " (" + type + ")");
                return ok("验证码已发送");
            }
            case "/user/findPasswordByMobile.shtml": {
                String mobile = p.get("mobile"), pw = p.get("password");
                User u = byMobile(mobile);
                if (u == null) return fail(3, "该手机号尚未注册");
                if (empty(pw)) return fail(2, "请输入密码");
                if (!pw.equals(p.get("verifypassword"))) return fail(2, "两次输入的密码不一致");
                String err = useCode(mobile, "find_password", p.get("authCode"));
                if (err != null) return fail(4, err);
                u.password = pw;
                return ok("密码修改成功");
            }
            case "/user/custermerLogout.shtml":
                if (me == null) return fail(3, "用户不存在");
                me.online = false;
                return ok("退出成功");
            case "/user/getBaseInfo.shtml": {
                User u = users.get(p.get("id"));
                return u == null ? fail(3, "用户不存在") : userJson(u, base, "成功");
            }
            case "/user/updateUserBaseInfo.shtml": {
                User u = users.get(p.get("id"));
                if (u == null) return fail(3, "用户不存在");
                if (empty(p.get("nickName"))) return fail(2, "昵称不能为空");
                u.nickName = p.get("nickName").trim();
                return ok("昵称修改成功");
            }
            case "/user/uploadPicByUId.shtml": {
                User u = users.get(p.get("uId"));
                if (u == null) return fail(3, "用户不存在");
                byte[] pic;
                try {
                    pic = Base64.getMimeDecoder().decode(p.getOrDefault("pic", ""));
                } catch (IllegalArgumentException e) {
                    pic = new byte[0];
                }
                if (pic.length == 0) return fail(2, "图片格式不正确");
                u.picLink = "/upload/avatar/" + u.id + "-" + System.currentTimeMillis() + ".png";
                uploads.put(u.picLink, pic);
                return ok("头像修改成功");
            }

            case "/user/getUserConfig.shtml":
                if (me == null) return fail(3, "用户不存在");
                return ok("成功", "userId", Integer.parseInt(me.id), "id", Integer.parseInt(me.id), "needPush", me.needPush,
                        "autoplay", me.autoplay, "muteplay", me.muteplay, "networkRemind", me.networkRemind);
            case "/user/updateUserConfig.shtml":
                if (me == null) return fail(3, "用户不存在");
                me.needPush = num(p, "needPush", me.needPush);
                me.autoplay = num(p, "autoplay", me.autoplay);
                me.muteplay = num(p, "muteplay", me.muteplay);
                me.networkRemind = num(p, "networkRemind", me.networkRemind);
                return ok("设置成功");

            case "/subject/changeFocusOfSubject.shtml": {
                if (me == null) return fail(3, "用户不存在");
                if (!subjects.containsKey(p.get("id"))) return fail(3, "订阅号不存在");
                int want = num(p, "isfocus", -1);
                if (want == 0) {
                    me.focus.remove(p.get("id"));
                    return ok("已取消订阅", "needPush", 0);
                }
                if (want != 1) return fail(2, "参数错误");
                return ok("订阅成功", "needPush", follow(me, p.get("id")).needPush);
            }
            case "/subject/setFocusSubjects.shtml":
                if (me == null) return fail(3, "用户不存在");
                for (String id : p.getOrDefault("ids", "").split(",")) {
                    if (subjects.containsKey(id.trim())) follow(me, id.trim());
                }
                return ok("订阅成功");
            case "/subject/modifyPushType.shtml": {
                Focus f = me == null ? null : me.focus.get(p.get("id"));
                if (f == null) return fail(3, "尚未订阅该订阅号");
                f.needPush = num(p, "needPush", f.needPush);
                return ok("设置成功");
            }
            case "/subject/getByUserId.shtml": {
                List<Subject> l = me == null ? new ArrayList<>() : me.focus.entrySet().stream()
                        .sorted((a, b) -> Long.compare(b.getValue().seq, a.getValue().seq))
                        .map(e -> subjects.get(e.getKey())).collect(Collectors.toList());
                if (num(p, "type", 1) == 2) l.sort(Comparator.comparing(this::lastDate).reversed());
                return ok("成功", "records", subjectsJson(page(l, p, 10), me, base));
            }
            case "/material/getSubscriptionMaterials.shtml": {
                List<Material> l = me == null ? new ArrayList<>() : materialsWhere(m -> me.focus.containsKey(m.subjectId));
                return ok("成功", "records", materialsJson(page(l, p, 10), me, base));
            }
            case "/subject/getNotfocusSubjectsRandom.shtml": {
                List<Subject> l = subjectsWhere(s -> s.status == 1 && (me == null || !me.focus.containsKey(s.id)));
                return ok("成功", "records", subjectsJson(random(l, num(p, "num", 6)), me, base));
            }
            case "/subject/getCountOfLikeAndFocus.shtml":
                return ok("成功", "likeNum", me == null ? 0 : me.votes.values().stream().filter(v -> v.state == 1).count(),
                        "focusNum", me == null ? 0 : me.focus.size());
            case "/subject/getChoicenessSubjects.shtml":
                return ok("成功", "records", subjectsJson(page(subjectsWhere(s -> s.status == 1 && s.choiceness == 1),
                        p, num(p, "pageSize", 10)), me, base));
            case "/subject/getWeMediaSubject.shtml":
                return ok("成功", "records", subjectsJson(subjectsWhere(s -> s.status == 1 && s.weMedia), me, base));
            case "/subject/getSelectedSubjects.shtml": {
                List<Subject> l = subjectsWhere(s -> s.status == 1 && s.selected);
                return ok("成功", "records", subjectsJson(l.subList(0, Math.min(num(p, "num", 16), l.size())), me, base));
            }
            case "/subject/getMoreSubjects.shtml": {
                List<Subject> l = subjectsWhere(s -> s.status == 1);
                l.sort(Comparator.comparing(this::lastDate).reversed());
                return ok("成功", "records", subjectsJson(page(l, p, num(p, "num", 10)), me, base));
            }
            case "/tags/getMainTags.shtml":
                return ok("成功", "records", seed.tags.stream().filter(t -> t.mainTag == 1).collect(Collectors.toList()));
            case "/material/getByTag.shtml": {
                Tag tag = seed.tags.stream().filter(t -> empty(p.get("id")) ? t.tagname.equals(p.get("tagname"))
                        : t.id.equals(p.get("id"))).findFirst().orElse(null);
                List<Subject> l = tag == null ? new ArrayList<>() : subjectsWhere(s -> s.status == 1 && s.tags.contains(tag.id));
                List<JsonObject> records = new ArrayList<>();
                for (Subject s : page(l, p, 10)) {
                    JsonObject j = subjectJson(s, me, base);
                    List<Material> ms = materialsWhere(m -> m.subjectId.equals(s.id));
                    j.add("materialEntitys", GSON.toJsonTree(materialsJson(ms.subList(0, Math.min(6, ms.size())), me, base)));
                    records.add(j);
                }
                return ok("成功", "records", records);
            }
            case "/subject/getRelativeSubject.shtml": {
                Material m = materials.get(p.get("materialId"));
                Subject s = subjects.get(empty(p.get("subjectId")) && m != null ? m.subjectId : p.get("subjectId"));
                if (s == null) return fail(3, "订阅号不存在", "records", new ArrayList<>());
                List<Subject> l = subjectsWhere(x -> x != s && x.status == 1 && x.tags.stream().anyMatch(s.tags::contains));
                for (Subject x : random(subjectsWhere(x -> x != s && x.status == 1 && !l.contains(x)), Math.max(0, 6 - l.size()))) l.add(x);
                return ok("成功", "records", subjectsJson(l, null, base));
            }
            case "/subject/searchSubject.shtml": {
                String key = p.getOrDefault("subjectName", "").trim().toLowerCase();
                List<Subject> l = key.isEmpty() ? new ArrayList<>()
                        : subjectsWhere(s -> s.status == 1 && s.subjectname.toLowerCase().contains(key));
                return subjectsJson(page(l, p, num(p, "pageSize", 10)), me, base);
            }

            case "/material/getSubjectMaterials.shtml": {
                Subject s = subjects.get(p.get("subjectId"));
                if (s == null) return fail(3, "订阅号不存在", "records", new ArrayList<>());
                List<Material> l = materialsWhere(m -> m.subjectId.equals(s.id));
                return ok("成功", "records", materialsJson(page(l, p, 10), me, base), "record", header(s, me, base));
            }
            case "/material/setLikeType.shtml": {
                if (me == null) return fail(3, "用户不存在");
                Material m = materials.get(p.get("id"));
                if (m == null) return fail(3, "素材不存在");
                int state = num(p, "likeOrNot", 9);
                if (state == 0) {
                    me.votes.remove(m.id);
                    return ok("已取消");
                }
                if (state != 1 && state != -1) return fail(2, "参数错误");
                Vote v = me.votes.get(m.id);
                if (v == null || v.state != state) {
                    v = new Vote();
                    v.seq = ++seq;
                    v.state = state;
                    me.votes.put(m.id, v);
                }
                return ok(state == 1 ? "已喜欢" : "已踩");
            }
            case "/material/updateSharenum.shtml": {
                Material m = materials.get(p.get("id"));
                if (m == null) return fail(3, "素材不存在");
                m.sharenum++;
                return ok("成功");
            }
            case "/material/getRelatedMaterials.shtml": {
                Material cur = materials.get(p.get("materialId"));
                Subject s = subjects.get(empty(p.get("subjectId")) && cur != null ? cur.subjectId : p.get("subjectId"));
                if (s == null) return fail(3, "订阅号不存在", "records", new ArrayList<>());
                List<Material> l = materialsWhere(m -> m.subjectId.equals(s.id) && m != cur);
                return ok("成功", "records", materialsJson(l.subList(0, Math.min(num(p, "num", 5), l.size())), me, base),
                        "record", header(s, me, base));
            }
            case "/material/getMaterialPlayInfo.shtml": {
                Material m = materials.get(p.get("materialid"));
                if (m == null) return fail(3, "素材不存在", "records", new ArrayList<>());
                m.clicknum++;
                return ok("成功", "records", List.of(materialJson(m, me, base)));
            }
            case "/material/getMaterialsRandom.shtml":
                return ok("成功", "records", materialsJson(random(new ArrayList<>(materials.values()), 6), me, base));
            case "/material/searchMaterial.shtml": {
                String key = p.getOrDefault("materialName", "").trim().toLowerCase();
                List<Material> l = key.isEmpty() ? new ArrayList<>()
                        : materialsWhere(m -> m.materialname.toLowerCase().contains(key));
                return materialsJson(page(l, p, num(p, "pageSize", 10)), me, base);
            }
            case "/material/findByUserLikes.shtml": {
                List<Material> l = me == null ? new ArrayList<>() : me.votes.entrySet().stream()
                        .filter(e -> e.getValue().state == 1)
                        .sorted((a, b) -> Long.compare(b.getValue().seq, a.getValue().seq))
                        .map(e -> materials.get(e.getKey())).collect(Collectors.toList());
                return ok("成功", "records", materialsJson(page(l, p, 10), me, base));
            }

            case "/pushMessage/getPushMessage.shtml": {
                List<JsonObject> l = new ArrayList<>(seed.pushMessages);
                l.sort(Comparator.comparing((JsonObject o) -> o.get("pushTime").getAsString()).reversed());
                return ok("成功", "records", page(l, p, num(p, "pageSize", 10)));
            }
            case "/adSchedule/getAdScheduleForShow.shtml": {
                String now = now();
                return ok("成功", "records", seed.ads.stream()
                        .filter(a -> a.get("status").getAsInt() == 1 && a.get("beginTime").getAsString().compareTo(now) <= 0
                                && a.get("endTime").getAsString().compareTo(now) >= 0)
                        .sorted(Comparator.comparingInt(a -> a.get("showIndex").getAsInt()))
                        .map(a -> copy(a, base, "adImg", "shareUrl")).collect(Collectors.toList()));
            }
            case "/ad/getPic.shtml": {
                String now = now(), os = p.getOrDefault("Os_type", "");
                return ok("成功", "records", seed.splash.stream()
                        .filter(s -> !s.get("deleteStatus").getAsBoolean() && s.get("expireDate").getAsString().compareTo(now) > 0
                                && (os.isEmpty() || s.get("OS_type").getAsString().isEmpty()
                                || s.get("OS_type").getAsString().equalsIgnoreCase(os)))
                        .sorted(Comparator.comparingInt(s -> s.get("priority").getAsInt()))
                        .map(s -> copy(s, base, "pic_url")).collect(Collectors.toList()));
            }
            case "/app/getAppVersion.shtml": {
                JsonObject v = copy(seed.appVersion, base, "downloadURI");
                v.addProperty("responseCode", 0);
                v.addProperty("responseMsg", "成功");
                return v;
            }
            case "/suggestion/addSuggestionByUid.shtml":
                if (me == null) return fail(3, "用户不存在");
                if (empty(p.get("content"))) return fail(2, "反馈内容不能为空");
                me.suggestions.add(new String[]{now(), p.get("content")});
                return ok("感谢您的反馈");
            default:
                return null;
        }
    }

    private Focus follow(User u, String subjectId) {
        return u.focus.computeIfAbsent(subjectId, id -> {
            Focus f = new Focus();
            f.seq = ++seq;
            f.day = LocalDate.now().toString();
            f.needPush = u.needPush;
            return f;
        });
    }
}

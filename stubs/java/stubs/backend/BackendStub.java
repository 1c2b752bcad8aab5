/*
 * Stand-in for the partner app's backend server (and the SMS gateway behind it), which cannot be had here.
 * A small HTTP server on the JDK's com.sun.net.httpserver serving every endpoint of unnamed.ApiService
 * (see unnamed/ApiService.kt). Answers are BaseBean JSON {result, recontent, responseBody}; POST bodies are
 * ApiRequest JSON {"requestBody": {...}}. Everything is computed from the request and the server's own state:
 * staff accounts and lines seeded from stubs/staff.json (or -Dstub.staff=path), SMS codes it generates and
 * prints to stdout ("[SMS] phone code"), attendance per employee and day, check records, QR authorisations.
 * Plans and trip records are generated deterministically from the date and the employee. Banner and tool
 * images are solid-colour PNGs it draws itself; /download/*.apk serves an APK-like zip.
 * Start: java -cp <classes>:<gson.jar> stubs.backend.BackendStub [port]   (default 8088, 127.0.0.1)
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

public final class BackendStub {
    private static final String PHONE = "^1\\d{10}$";
    private static final long CODE_TTL_MS = 5 * 60 * 1000L;
    /** banners: name, colour */
    private static final Object[][] BANNERS = {{"安全行车月", 0x1E88E5}, {"文明服务之星", 0xE53935}, {"节能驾驶竞赛", 0x43A047}};
    /** tools: label, minimum app version ("" = any), lowest role that sees it (0 = all), colour, createTime */
    private static final Object[][] TOOLS = {
            {"通讯录", "", 0, 0x3949AB, "2024-03-01"}, {"请假申请", "1.0.0", 0, 0x00897B, "2024-03-15"},
            {"车辆报修", "1.0.0", 1, 0xF4511E, "2024-04-02"}, {"安全学习", "1.0", 0, 0x8E24AA, "2024-05-20"},
            {"线路调度", "1.0.0", 3, 0x6D4C41, "2024-06-11"}, {"电子工单", "9.0.0", 0, 0x546E7A, "2025-01-08"}};
    /** check items by bus model: title, then its sub items (level 1 = key item) */
    private static final Map<String, String[][]> CHECKS = new LinkedHashMap<>();
    static {
        CHECKS.put("纯电动", new String[][]{{"车身外观", "车门开闭", "后视镜", "灯光信号"},
                {"动力电池", "电量显示", "充电口封盖", "高压警示"}, {"安全设施", "灭火器", "安全锤", "应急门"}});
        CHECKS.put("混合动力", new String[][]{{"车身外观", "车门开闭", "后视镜", "灯光信号"},
                {"发动机", "机油液位", "冷却液", "尾气颜色"}, {"安全设施", "灭火器", "安全锤", "应急门"}});
    }
    private static final String[][] EXHORTS = {
            {"出车叮嘱", "出车前确认车况良好", "检查灭火器与安全锤在位", "系好安全带，平稳起步"},
            {"行车叮嘱", "礼让行人，路口减速", "不接打手机，不疲劳驾驶", "保持安全车距"},
            {"服务叮嘱", "进出站停稳再开门", "老弱病残孕优先照顾", "文明用语，热情服务"}};

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend-stub");
        t.setDaemon(true);
        return t;
    });
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final Map<String, JsonObject> staff = new LinkedHashMap<>();
    private final Map<String, JsonObject> lines = new LinkedHashMap<>();
    private final Map<String, Object[]> smsCodes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, JsonObject> attendance = new HashMap<>();
    private final List<JsonObject> checkRecords = new ArrayList<>();
    private final Map<String, String> qrAuthorised = new HashMap<>();
    private final Map<String, byte[]> downloads = new HashMap<>();
    /** newest app version, and the lowest one that may stay (below it the update is forced) */
    public volatile String latestVersion = "1.1.0";
    public volatile String minSupportedVersion = "0.9.0";

    private BackendStub(int port) throws IOException {
        JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(
                Paths.get(System.getProperty("stub.staff", "stubs/staff.json"))), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("lines")) {
            lines.put(e.getAsJsonObject().get("lineid").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("staff")) {
            JsonObject s = e.getAsJsonObject();
            s.addProperty("password", md5(s.get("password").getAsString()));
            staff.put(s.get("employeeID").getAsString(), s);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public static BackendStub start(int port) {
        System.setProperty("java.awt.headless", "true");
        try {
            BackendStub stub = new BackendStub(port);
            stub.server.start();
            System.out.println("[BackendStub] listening on " + stub.baseUrl());
            return stub;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        BackendStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        if (args.length > 1) stub.latestVersion = args[1];
        if (args.length > 2) stub.minSupportedVersion = args[2];
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** the last code "sent" to a phone, as printed in the log */
    public synchronized String lastSmsCode(String phone) {
        return lastCodes.get(phone);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            if (path.startsWith("/img/")) {
                byte[] png = image(path.substring(5));
                send(ex, png == null ? 404 : 200, "image/png", png == null ? new byte[0] : png);
            } else if (path.startsWith("/download/")) {
                send(ex, 200, "application/vnd.android.package-archive", apk(path.substring(10)));
            } else if (path.startsWith("/page/")) {
                String[] page = path.substring(6).split("_");
                Object[][] table = page[0].equals("banner") ? BANNERS : TOOLS;
                int i = page.length == 2 ? parse(page[1]) : -1;
                String title = i >= 0 && i < table.length ? (String) table[i][0] : "";
                send(ex, title.isEmpty() ? 404 : 200, "text/html; charset=utf-8", ("<html><head><title>" + title + "</title></head><body><h3>"
                        + title + "</h3></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/api/")) {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                JsonObject body = new JsonObject();
                if ("POST".equals(ex.getRequestMethod())) {
                    JsonElement json = new JsonParser().parse(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8));
                    if (json.isJsonObject() && json.getAsJsonObject().has("requestBody")) {
                        body = json.getAsJsonObject().getAsJsonObject("requestBody");
                    }
                }
                JsonObject answer;
                synchronized (this) {
                    answer = api(path.substring(5), q, body, base);
                }
                if (answer == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) q.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static JsonObject ok(Object body, Gson gson) {
        JsonObject o = new JsonObject();
        o.addProperty("result", "success");
        o.addProperty("recontent", "操作成功");
        o.add("responseBody", body instanceof JsonElement ? (JsonElement) body : gson.toJsonTree(body));
        return o;
    }

    private static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result", "fail");
        o.addProperty("recontent", message);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    // ---------------------------------------------------------------- endpoints

    private JsonObject api(String name, Map<String, String> q, JsonObject body, String base) {
        String emp = q.containsKey("employeeID") ? q.get("employeeID")
                : body.has("employeeID") ? str(body, "employeeID") : str(body, "employeeNo");
        JsonObject user = staff.get(emp);
        String error;
        switch (name) {
            case "login":
                if (user == null) return fail("工号不存在");
                if (!str(user, "password").equalsIgnoreCase(str(body, "password"))) return fail("密码错误");
                return ok(userOf(user), gson);
            case "getCodeByPhone": {
                String phone = str(body, "phoneNo");
                if (!phone.matches(PHONE)) return fail("手机号格式不正确");
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(phone, new Object[]{code, System.currentTimeMillis() + CODE_TTL_MS});
                lastCodes.put(phone, code);
                // The code reaches only this log line and lastSmsCode; no text message goes to the
                // phone, as the SMS gateway behind a real backend would send.
                System.out.println("[SMS] " + phone + " " + code);
                JsonObject sent = new JsonObject();
                sent.addProperty("phoneNo", phone);
                sent.addProperty("validSeconds", CODE_TTL_MS / 1000);
                return ok(sent, gson);
            }
            case "loginByCode": {
                JsonObject byPhone = byPhone(str(body, "phoneNo"));
                if (byPhone == null) return fail("该手机号未注册");
                if ((error = useCode(str(body, "phoneNo"), str(body, "idCode"))) != null) return fail(error);
                byPhone.addProperty("token", UUID.randomUUID().toString());
                return ok(userOf(byPhone), gson);
            }
            case "register": {
                String phone = str(body, "phoneNo");
                if (emp.isEmpty() || str(body, "employeeName").isEmpty() || str(body, "password").isEmpty()) return fail("注册信息不完整");
                if (user != null) return fail("该工号已注册");
                if (byPhone(phone) != null) return fail("该手机号已注册");
                if ((error = useCode(phone, str(body, "idcode"))) != null) return fail(error);
                JsonObject s = new JsonObject();
                for (String k : new String[]{"employeeID", "employeeName", "phoneNo", "password"}) s.addProperty(k, str(body, k));
                s.addProperty("role", 1);
                s.addProperty("token", UUID.randomUUID().toString());
                staff.put(emp, s);
                return ok(idOf(emp), gson);
            }
            case "resetPassword":
                if (user == null) return fail("工号不存在");
                if (str(body, "newPassword").isEmpty()) return fail("新密码不能为空");
                if (body.has("oldPassword")) {
                    if (!str(user, "password").equalsIgnoreCase(str(body, "oldPassword"))) return fail("原密码错误");
                } else {
                    if (!str(user, "phoneNo").equals(str(body, "phoneNo"))) return fail("工号与手机号不匹配");
                    if ((error = useCode(str(body, "phoneNo"), str(body, "idCode"))) != null) return fail(error);
                }
                user.addProperty("password", str(body, "newPassword"));
                return ok(idOf(emp), gson);
            case "updatePhone": {
                String phone = str(body, "phoneNo");
                if (user == null) return fail("工号不存在");
                if (!str(user, "password").equalsIgnoreCase(str(body, "password"))) return fail("密码错误");
                if (!phone.matches(PHONE)) return fail("手机号格式不正确");
                if (byPhone(phone) != null) return fail("该手机号已被使用");
                if ((error = useCode(phone, str(body, "idCode"))) != null) return fail(error);
                user.addProperty("phoneNo", phone);
                return ok(userOf(user), gson);
            }
            case "upgrade": {
                String version = q.containsKey("version") ? q.get("version") : "0";
                boolean newer = compareVersion(version, latestVersion) < 0;
                JsonObject up = new JsonObject();
                up.addProperty("hasNewVersion", newer ? "1" : "0");
                up.addProperty("isForceUpdate", newer && compareVersion(version, minSupportedVersion) < 0 ? "1" : "0");
                up.addProperty("versionName", latestVersion);
                up.addProperty("content", "新版本" + latestVersion + "；优化出车检查流程；修复已知问题");
                up.addProperty("url", base + "download/partnerapp-" + latestVersion + ".apk");
                return ok(up, gson);
            }
            case "getBanners": {
                JsonArray list = new JsonArray();
                for (int i = 0; i < BANNERS.length; i++) {
                    JsonObject o = new JsonObject();
                    o.addProperty("index", i);
                    o.addProperty("name", (String) BANNERS[i][0]);
                    o.addProperty("img_url", base + "img/banner_" + i + ".png");
                    o.addProperty("url", base + "page/banner_" + i);
                    list.add(o);
                }
                return ok(list, gson);
            }
            case "submitQrCode": {
                String key = str(body, "QRcode");
                if (user == null) return fail("工号不存在");
                if (key.isEmpty()) return fail("二维码口令为空");
                if (qrAuthorised.containsKey(key)) return fail("二维码已失效");
                qrAuthorised.put(key, emp);
                JsonObject o = new JsonObject();
                o.addProperty("QRcode", key);
                o.addProperty("employeeNo", emp);
                return ok(o, gson);
            }
            case "getTools": {
                int role = q.containsKey("role") ? Integer.parseInt(q.get("role")) : 1;
                JsonArray list = new JsonArray();
                for (int i = 0; i < TOOLS.length; i++) {
                    if (role < (Integer) TOOLS[i][2]) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("labelname", (String) TOOLS[i][0]);
                    o.addProperty("minversion", (String) TOOLS[i][1]);
                    o.addProperty("img_url", base + "img/tool_" + i + ".png");
                    o.addProperty("url", base + "page/tool_" + i);
                    o.addProperty("createTime", (String) TOOLS[i][4]);
                    list.add(o);
                }
                JsonObject menu = new JsonObject();
                menu.add("htmlList", list);
                return ok(menu, gson);
            }
            case "getDriverArrange":
            case "fetchWenBan": {
                if (user == null) return fail("工号不存在");
                String date = name.equals("fetchWenBan") ? q.get("date") : today();
                JsonObject o = new JsonObject();
                o.add("planList", gson.toJsonTree(plans(user, date)));
                return ok(o, gson);
            }
            case "fetchDriverRecord": {
                if (user == null) return fail("工号不存在");
                JsonObject o = new JsonObject();
                o.add("tangciList", gson.toJsonTree(trips(user, q.get("date"))));
                return ok(o, gson);
            }
            case "getKqState":
                return user == null ? fail("工号不存在") : ok(attendance(emp), gson);
            case "getAttention": {
                if (user == null) return fail("工号不存在");
                JsonArray pages = new JsonArray();
                for (int i = 0; i < EXHORTS.length; i++) {
                    JsonObject page = new JsonObject();
                    page.addProperty("title", EXHORTS[i][0]);
                    page.addProperty("keyid", "EX" + (i + 1));
                    page.addProperty("departId", str(user, "companyId"));
                    JsonArray contents = new JsonArray();
                    for (int j = 1; j < EXHORTS[i].length; j++) {
                        JsonObject c = new JsonObject();
                        c.addProperty("content", j + ". " + EXHORTS[i][j]);
                        contents.add(c);
                    }
                    page.add("contentList", contents);
                    pages.add(page);
                }
                JsonObject o = new JsonObject();
                o.add("exhortList", pages);
                return ok(o, gson);
            }
            case "postAttention":
                return mark(user, emp, "exhortStatus");
            case "confirmOath":
                return mark(user, emp, "oathStatus");
            case "signOut":
                return mark(user, emp, "sign_out");
            case "submit": {
                if (user == null) return fail("工号不存在");
                BigDecimal money;
                try {
                    money = new BigDecimal(str(body, "privateMoney"));
                } catch (NumberFormatException e) {
                    return fail("金额格式不正确");
                }
                if (money.signum() < 0 || money.compareTo(new BigDecimal("99999.99")) > 0 || money.scale() > 2) {
                    return fail("金额须在0到99999.99之间，最多两位小数");
                }
                String amount = money.setScale(2).toPlainString();
                attendance(emp).addProperty("privateMoney", amount);
                return ok(amount, gson);
            }
            case "getBusNo": {
                JsonObject bus = user == null ? null : busOf(user, today());
                return bus == null ? fail("今日无排班车辆") : ok(bus, gson);
            }
            case "getCheckList": {
                JsonObject bus = findBus("busNo", q.get("busNo"));
                if (bus == null) return fail("车辆不存在");
                JsonObject o = new JsonObject();
                o.add("checkList", checkList(bus));
                return ok(o, gson);
            }
            case "postCheck": {
                String type = str(body, "checkType");
                if (user == null) return fail("工号不存在");
                if (!type.equals("1") && !type.equals("2")) return fail("检查类型错误");
                JsonObject bus = findBus("busName", str(body, "busName"));
                if (bus == null) return fail("车辆不存在");
                int checked = 0;
                if (body.has("checkList") && body.get("checkList").isJsonArray()) {
                    for (JsonElement c : body.getAsJsonArray("checkList")) {
                        JsonElement subs = c.getAsJsonObject().get("subList");
                        if (subs != null && subs.isJsonArray()) checked += subs.getAsJsonArray().size();
                    }
                }
                JsonObject record = new JsonObject();
                record.addProperty("employeeNo", emp);
                record.addProperty("busName", str(bus, "busName"));
                record.addProperty("checkType", type);
                record.addProperty("date", today());
                record.addProperty("checked", checked);
                checkRecords.add(record);
                attendance(emp).addProperty(type.equals("1") ? "checkingbus" : "checkingbus_back", "0");
                return ok(record, gson);
            }
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- state helpers

    private JsonObject userOf(JsonObject s) {
        JsonObject u = s.deepCopy();
        u.remove("password");
        return u;
    }

    private static JsonObject idOf(String emp) {
        JsonObject o = new JsonObject();
        o.addProperty("employeeID", emp);
        return o;
    }

    private JsonObject byPhone(String phone) {
        for (JsonObject s : staff.values()) {
            if (str(s, "phoneNo").equals(phone)) return s;
        }
        return null;
    }

    /** checks and consumes the code sent to phone; null when it is right */
    private String useCode(String phone, String code) {
        Object[] sent = smsCodes.get(phone);
        if (sent == null) return "请先获取验证码";
        if (System.currentTimeMillis() > (Long) sent[1]) return "验证码已过期";
        if (!sent[0].equals(code)) return "验证码错误";
        smsCodes.remove(phone);
        return null;
    }

    private JsonObject attendance(String emp) {
        String key = emp + "|" + today();
        JsonObject state = attendance.get(key);
        if (state == null) {
            state = new JsonObject();
            state.addProperty("date", today());
            for (String k : new String[]{"exhortStatus", "oathStatus", "wineTestStatus", "checkingbus", "checkingbus_back", "sign_out"}) {
                state.addProperty(k, "1");
            }
            attendance.put(key, state);
        }
        return state;
    }

    private JsonObject mark(JsonObject user, String emp, String key) {
        if (user == null) return fail("工号不存在");
        attendance(emp).addProperty(key, "0");
        return ok(attendance(emp), gson);
    }

    private JsonObject findBus(String key, String value) {
        for (JsonObject line : lines.values()) {
            for (JsonElement bus : line.getAsJsonArray("buses")) {
                if (str(bus.getAsJsonObject(), key).equals(value)) return bus.getAsJsonObject();
            }
        }
        return null;
    }

    /** the bus an employee of roles 1 to 3 drives on a date: picked from the line's buses by employee and date */
    private JsonObject busOf(JsonObject user, String date) {
        JsonObject line = lines.get(str(user, "lineid"));
        int role = user.get("role").getAsInt();
        if (line == null || role < 1 || role > 3) return null;
        JsonArray buses = line.getAsJsonArray("buses");
        return buses.get(seed(str(user, "employeeID"), date) % buses.size()).getAsJsonObject();
    }

    private JsonArray checkList(JsonObject bus) {
        String model = str(bus, "model");
        String[][] items = CHECKS.get(model);
        JsonArray list = new JsonArray();
        for (int i = 0; items != null && i < items.length; i++) {
            JsonObject check = new JsonObject();
            check.addProperty("model", model);
            check.addProperty("modelId", new ArrayList<>(CHECKS.keySet()).indexOf(model) + 1);
            check.addProperty("titleID", "T" + (i + 1));
            check.addProperty("titleName", items[i][0]);
            JsonArray subs = new JsonArray();
            for (int j = 1; j < items[i].length; j++) {
                JsonObject sub = new JsonObject();
                sub.addProperty("subID", "T" + (i + 1) + "S" + j);
                sub.addProperty("subLevel", j == 1 ? "1" : "2");
                sub.addProperty("subName", items[i][j]);
                subs.add(sub);
            }
            check.add("subList", subs);
            list.add(check);
        }
        return list;
    }

    /** one day's trips, the same for the same employee and date; empty for staff without a bus */
    private List<Map<String, Object>> plans(JsonObject user, String date) {
        List<Map<String, Object>> plans = new ArrayList<>();
        JsonObject bus = busOf(user, date);
        if (bus == null) return plans;
        JsonObject line = lines.get(str(user, "lineid"));
        int seed = seed(str(user, "employeeID"), date);
        int minutes = line.get("minutes").getAsInt();
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
        } catch (Exception e) {
            return plans;
        }
        long day = c.getTimeInMillis();
        int count = 4 + seed % 3;
        for (int i = 0; i < count; i++) {
            if (i == 0 || i == count / 2) {
                // early shift from about 06:00, late shift from about 14:00
                c.setTimeInMillis(day + ((i == 0 ? 6 : 14) * 60 + (seed + i) % 60) * 60000L);
            }
            boolean back = i % 2 == 1;
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("bc", String.valueOf(i + 1));
            p.put("bx", c.get(Calendar.HOUR_OF_DAY) < 12 ? "早班" : "晚班");
            p.put("linename", str(line, "line"));
            p.put("busname", str(bus, "busName"));
            p.put("workplace", str(line, back ? "to" : "from"));
            p.put("arriveplace", str(line, back ? "from" : "to"));
            p.put("start_time", new SimpleDateFormat("HH:mm").format(c.getTime()));
            p.put("start_timestamp", c.getTimeInMillis() / 1000);
            p.put("tripTime", minutes);
            plans.add(p);
            c.add(Calendar.MINUTE, minutes + 10 + (seed + i * 7) % 15);
        }
        return plans;
    }

    /** trips driven on a date: the day's plans that have started by now, with their real times */
    private List<Map<String, Object>> trips(JsonObject user, String date) {
        List<Map<String, Object>> trips = new ArrayList<>();
        JsonObject line = lines.get(str(user, "lineid"));
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        int n = 0;
        for (Map<String, Object> p : plans(user, date)) {
            long start = (Long) p.get("start_timestamp") * 1000;
            if (start > System.currentTimeMillis()) break;
            int late = (seed(str(user, "employeeID"), date) + n * 5) % 9 - 2;
            int minutes = (Integer) p.get("tripTime");
            boolean operating = n % 4 != 3;
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("tangci", n + 1);
            t.put("banbie", p.get("bx"));
            t.put("direction", n % 2);
            t.put("driver", user.get("role").getAsInt() == 1 ? str(user, "employeeName") : "");
            t.put("steward", user.get("role").getAsInt() == 2 ? str(user, "employeeName") : "");
            t.put("startStation", p.get("workplace"));
            t.put("endStation", p.get("arriveplace"));
            t.put("planStartTime", p.get("start_time"));
            t.put("planArrivedTime", hm.format(new Date(start + minutes * 60000L)));
            t.put("realStartTime", hm.format(new Date(start + late * 60000L)));
            t.put("realArrivedTime", hm.format(new Date(start + (late + minutes) * 60000L)));
            t.put("ontime", late > 2 ? "晚点" : "准点");
            t.put("status", operating ? 1 : 0);
            t.put("runTypeName", operating ? "营运" : "空驶");
            t.put("singalKilometer", operating ? line.get("km").getAsDouble() : Math.round(line.get("km").getAsDouble() * 5) / 10.0);
            trips.add(t);
            n++;
        }
        return trips;
    }

    private static int seed(String employee, String date) {
        return (employee + "@" + date).hashCode() & 0x7fffffff;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    static int compareVersion(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length ? parse(x[i]) : 0, v = i < y.length ? parse(y[i]) : 0;
            if (u != v) return Integer.compare(u, v);
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- files

    /** banner_<i>.png and tool_<i>.png: one solid colour each */
    private byte[] image(String name) throws IOException {
        String[] parts = name.replace(".png", "").split("_");
        Object[][] table = parts[0].equals("banner") ? BANNERS : parts[0].equals("tool") ? TOOLS : null;
        int i = parts.length == 2 ? parse(parts[1]) : -1;
        if (table == null || i < 0 || i >= table.length) return null;
        boolean banner = table == BANNERS;
        BufferedImage img = new BufferedImage(banner ? 750 : 96, banner ? 300 : 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color((Integer) table[i][banner ? 1 : 3]));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** an APK-like zip: a manifest text and a block of bytes derived from the file name */
    private synchronized byte[] apk(String name) throws IOException {
        byte[] bytes = downloads.get(name);
        if (bytes == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                // The manifest is plain text, classes.dex is pseudo-random bytes seeded from the
                // name and nothing is signed, so Android's package installer would reject this
                // file, unlike a real signed APK.
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.write(("<manifest package=\"com.zd.partnerapp\" versionName=\"" + latestVersion + "\"/>").getBytes(StandardCharsets.UTF_8));
                zip.putNextEntry(new ZipEntry("classes.dex"));
                byte[] block = new byte[256 * 1024];
                new Random(name.hashCode()).nextBytes(block);
                zip.write(block);
            }
            bytes = out.toByteArray();
            downloads.put(name, bytes);
        }
        return bytes;
    }
}

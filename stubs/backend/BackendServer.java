// Stand-in for the app's backend at ServerConfig.BASE_URL ("https://a.sample-host.example/k/appMobile/"):
// a small working replacement written from the app's calls and from the keys and ResultCode values
// its parsers (util/ResponseParser and the screens) read. It serves the same path on 127.0.0.1.
// State lives in memory, seeded from stubs/backend/data.json at each start; every reply is worked
// out from that state and the request. Tokens are not checked.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Pattern;

/**
 * Endpoints under /k/appMobile/ (GET with query parameters, or POST form; a "json" form parameter
 * holding a JSON object is read as parameters too):
 * login, findCropList, changeCrop, isExist, terminalInfoByBeacon, terminalInfoByTerCode,
 * registerTerminal, scenarioList, updateBeacon, addBeacon, updateTerminal, materialList,
 * checkMaterial, delMaterial, materialCheck, personalCenter; plus page.html (a web page with a
 * download link) and download/manual.txt. Material and avatar images are served under /k/upload/
 * (the savePath of materialList).
 * <p>
 * login sets "JSESSIONID"; every other endpoint needs a live session, otherwise it answers
 * ResultCode "-2". ResultCode "1" is success; "-1" bad parameters; the other codes are the ones the
 * app's parsers tell apart (see each endpoint).
 */
public class BackendServer {

    private static final String API_PATH = "/k/appMobile/";
    private static final String FILE_PATH = "/k/upload/";
    private static final int PAGE_SIZE = 10;
    private static final Pattern ESCAPED = Pattern.compile("%[0-9a-fA-F]{2}");

    private static class Session {
        final int userId;
        int cropId;

        Session(int userId, int cropId) {
            this.userId = userId;
            this.cropId = cropId;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final BackendData data;
    private final File imageDir;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private BackendServer(int port, File dataFile) throws IOException {
        data = BackendData.load(dataFile);
        addEndpoints();
        imageDir = new File(dataFile.getAbsoluteFile().getParentFile(), "images");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-stub");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    dispatch(exchange);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    send(exchange, 500, "text/plain;charset=UTF-8",
                            String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the state of stubs/backend/data.json. */
    public static BackendServer start(int port) throws IOException {
        return start(port, new File("stubs/backend/data.json"));
    }

    public static BackendServer start(int port, File dataFile) throws IOException {
        return new BackendServer(port, dataFile);
    }

    /** The address to put in ServerConfig.BASE_URL. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + API_PATH;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Drops every session, as a server-side timeout does: the next call answers "-2". */
    public void expireSessions() {
        sessions.clear();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Arguments: port [data file, default stubs/backend/data.json relative to the working dir]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File dataFile = new File(args.length > 1 ? args[1] : "stubs/backend/data.json");
        BackendServer backend = start(port, dataFile);
        System.out.println("backend listening at " + backend.baseUrl());
    }

    // ---------------------------------------------------------------- HTTP

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith(FILE_PATH)) {
            serveFile(exchange, path.substring(FILE_PATH.length()));
            return;
        }
        if (!path.startsWith(API_PATH)) {
            send(exchange, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8), null);
            return;
        }
        String name = path.substring(API_PATH.length());
        if (name.equals("page.html")) {
            servePage(exchange);
            return;
        }
        if (name.equals("download/manual.txt")) {
            serveDownload(exchange);
            return;
        }
        Map<String, String> params = readParams(exchange);
        JsonObject reply;
        synchronized (data) {
            if (name.equals("login")) {
                reply = login(exchange, params);
            } else {
                String id = sessionId(exchange);
                Session session = id == null ? null : sessions.get(id);
                Endpoint endpoint = endpoints.get(name);
                if (endpoint == null) {
                    send(exchange, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8), null);
                    return;
                }
                if (session == null) {
                    reply = result("-2", "登录超时，请重新登录");
                } else {
                    reply = endpoint.answer(session, data.accountById(session.userId), params, exchange);
                }
            }
        }
        send(exchange, 200, "application/json;charset=UTF-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8), null);
    }

    /** One endpoint: its reply to the session's account, from the request's parameters. */
    private interface Endpoint {
        JsonObject answer(Session session, BackendData.Account account, Map<String, String> p,
                          HttpExchange exchange);
    }

    private void addEndpoints() {
        endpoints.put("findCropList", (s, a, p, e) -> findCropList(s, a, p));
        endpoints.put("changeCrop", (s, a, p, e) -> changeCrop(s, a, p));
        endpoints.put("isExist", (s, a, p, e) -> isExist(p));
        endpoints.put("terminalInfoByBeacon", (s, a, p, e) ->
                terminalInfo(a, data.terminalByBeacon(nonNull(p.get("extenalId"))), p.get("extenalId")));
        endpoints.put("terminalInfoByTerCode", (s, a, p, e) ->
                terminalInfo(a, data.terminalByCode(nonNull(p.get("terCode"))), p.get("terCode")));
        endpoints.put("registerTerminal", (s, a, p, e) -> registerTerminal(s, p));
        endpoints.put("scenarioList", (s, a, p, e) -> scenarioList());
        endpoints.put("updateBeacon", (s, a, p, e) -> updateBeacon(a, p));
        endpoints.put("addBeacon", (s, a, p, e) -> addBeacon(a, p));
        endpoints.put("updateTerminal", (s, a, p, e) -> updateTerminal(a, p));
        endpoints.put("materialList", (s, a, p, e) -> materialList(a, p, fileBase(e)));
        endpoints.put("checkMaterial", (s, a, p, e) -> checkMaterial(a, p));
        endpoints.put("delMaterial", (s, a, p, e) -> delMaterial(a, p));
        endpoints.put("materialCheck", (s, a, p, e) -> materialCheck(a, p));
        endpoints.put("personalCenter", (s, a, p, e) -> personalCenter(a, p));
    }

    /** Query parameters, then form-body parameters, then the fields of a "json" parameter. */
    private Map<String, String> readParams(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        // Query strings are built by plain concatenation in the app: '+' is a literal plus there.
        parsePairs(exchange.getRequestURI().getRawQuery(), false, params);
        if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            parsePairs(body, true, params);
        }
        String json = params.remove("json");
        if (json != null && !json.trim().isEmpty()) {
            JsonElement element = gson.fromJson(json, JsonElement.class);
            if (element.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
                    if (e.getValue().isJsonPrimitive()) {
                        params.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            }
        }
        return params;
    }

    private static void parsePairs(String raw, boolean form, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq), form);
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1), form);
            // Form values the app sends through postMap are URL-encoded by TokenUtil.encode before
            // the form encoding; a value still holding %xx escapes is decoded once more.
            if (form && ESCAPED.matcher(value).find()) {
                value = decode(value, true);
            }
            into.put(key, value);
        }
    }

    private static String decode(String s, boolean plusIsSpace) {
        try {
            return URLDecoder.decode(plusIsSpace ? s : s.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String sessionId(HttpExchange exchange) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers == null) {
            return null;
        }
        for (String header : headers) {
            for (String part : header.split("[;,]")) {
                String cookie = part.trim();
                if (cookie.startsWith("JSESSIONID=")) {
                    return cookie.substring("JSESSIONID=".length()).replace("\"", "");
                }
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body,
                             Map<String, String> headers) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                exchange.getResponseHeaders().add(h.getKey(), h.getValue());
            }
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    /** The address images are served from, as the client reached this server. */
    private String fileBase(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            host = "127.0.0.1:" + port();
        }
        return "http://" + host + FILE_PATH;
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        File file = new File(imageDir, name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".") || !file.isFile()) {
            send(exchange, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8), null);
            return;
        }
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()), null);
    }

    private void servePage(HttpExchange exchange) throws IOException {
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>AdCloud 帮助</title></head>\n"
                + "<body><h1>AdCloud 使用帮助</h1>\n"
                + "<p>扫描终端二维码注册终端，扫描 iBeacon 二维码绑定 iBeacon。</p>\n"
                + "<p><a id=\"download\" href=\"download/manual.txt\">下载使用手册</a></p>\n"
                + "</body></html>\n";
        send(exchange, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8), null);
    }

    private void serveDownload(HttpExchange exchange) throws IOException {
        String text = "AdCloud 使用手册\n1. 登录\n2. 注册终端\n3. 素材审核\n";
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("Content-Disposition", "attachment; filename=\"manual.txt\"");
        send(exchange, 200, "application/octet-stream", text.getBytes(StandardCharsets.UTF_8), headers);
    }

    // ---------------------------------------------------------------- replies

    private static JsonObject result(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("ResultCode", code);
        o.addProperty("ResultMsg", msg);
        return o;
    }

    private static JsonObject badParams() {
        return result("-1", "参数不正确");
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static Integer toInt(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Double toDouble(String s) {
        try {
            return s == null ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean worksFor(BackendData.Account account, int cropId) {
        return account != null && account.companyIds.contains(cropId);
    }

    /** login: loginTelep, loginPass. "1" with the user; "0" wrong phone or password. */
    private JsonObject login(HttpExchange exchange, Map<String, String> p) {
        String phone = p.get("loginTelep");
        String password = p.get("loginPass");
        if (empty(phone) || empty(password)) {
            return badParams();
        }
        BackendData.Account account = data.accountByPhone(phone.trim());
        if (account == null || !account.password.equals(password)) {
            return result("0", "手机号或密码错误");
        }
        int cropId = account.companyIds.isEmpty() ? 0 : account.companyIds.get(0);
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder id = new StringBuilder();
        for (byte b : bytes) {
            id.append(String.format("%02X", b));
        }
        sessions.put(id.toString(), new Session(account.userId, cropId));
        exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");

        BackendData.Company company = data.company(cropId);
        JsonObject o = result("1", "登录成功");
        o.addProperty("Telep", account.phone);
        o.addProperty("username", account.userName);
        o.addProperty("picUrl", empty(account.picUrl) ? "" : fileBase(exchange) + account.picUrl);
        o.addProperty("userId", account.userId);
        o.addProperty("roleName", account.roleName);
        o.addProperty("roleId", account.roleId);
        o.addProperty("cropId", cropId);
        o.addProperty("cropName", company == null ? "" : company.cropName);
        o.addProperty("approveFlag", account.approveFlag);
        o.addProperty("parentCropId", company == null ? 0 : company.parentCropId);
        return o;
    }

    /** findCropList: userId (the session's user). The session's current company comes first. */
    private JsonObject findCropList(Session session, BackendData.Account account, Map<String, String> p) {
        Integer userId = toInt(p.get("userId"));
        if (userId == null || userId != session.userId || account == null) {
            return badParams();
        }
        List<Integer> ids = new ArrayList<>(account.companyIds);
        if (ids.remove(Integer.valueOf(session.cropId))) {
            ids.add(0, session.cropId);
        }
        JsonArray list = new JsonArray();
        for (Integer id : ids) {
            BackendData.Company c = data.company(id);
            if (c == null) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("cropId", c.cropId);
            item.addProperty("parentCropId", c.parentCropId);
            item.addProperty("cropName", c.cropName);
            item.addProperty("terAmount", c.terAmount);
            list.add(item);
        }
        JsonObject o = result("1", "成功");
        o.add("cropList", list);
        return o;
    }

    /** changeCrop: cropId. "2" when the account does not work for that company. */
    private JsonObject changeCrop(Session session, BackendData.Account account, Map<String, String> p) {
        Integer cropId = toInt(p.get("cropId"));
        if (cropId == null) {
            return badParams();
        }
        BackendData.Company c = data.company(cropId);
        if (c == null || !worksFor(account, cropId)) {
            return result("2", "没有开通该公司");
        }
        session.cropId = cropId;
        JsonObject o = result("1", "成功");
        o.addProperty("roleId", account.roleId);
        o.addProperty("roleName", account.roleName);
        o.addProperty("approveFlag", account.approveFlag);
        o.addProperty("parentCropId", c.parentCropId);
        o.addProperty("cropId", c.cropId);
        o.addProperty("ter_amount", c.terAmount);
        o.addProperty("cropName", c.cropName);
        return o;
    }

    /**
     * isExist: terCode or extenalId. "1" free to use; "2" terminal code already registered; "5"
     * beacon already bound; "0" unknown code or beacon.
     */
    private JsonObject isExist(Map<String, String> p) {
        String terCode = p.get("terCode");
        String extenalId = p.get("extenalId");
        if (!empty(terCode)) {
            if (data.freeTerminalCodes.contains(terCode)) {
                return result("1", "注册码可用");
            }
            if (data.terminalByCode(terCode) != null) {
                return result("2", "终端注册码重复");
            }
            return result("0", "注册码不存在");
        }
        if (!empty(extenalId)) {
            if (data.freeBeacon(extenalId) != null) {
                return result("1", "iBeacon可用");
            }
            if (data.terminalByBeacon(extenalId) != null) {
                return result("5", "beacon被绑定过");
            }
            return result("0", "iBeacon不存在");
        }
        return badParams();
    }

    /** terminalInfoByBeacon / terminalInfoByTerCode: "1" with the terminal; "2" not registered. */
    private JsonObject terminalInfo(BackendData.Account account, BackendData.Terminal t, String key) {
        if (empty(key)) {
            return badParams();
        }
        if (t == null || !worksFor(account, t.cropId)) {
            return result("2", "未注册或未绑定");
        }
        JsonObject o = result("1", "成功");
        o.add("terminalInfo", screensJson(t));
        if (t.beacon != null) {
            o.add("beaconInfo", beaconJson(t.beacon));
        }
        return o;
    }

    private static JsonArray screensJson(BackendData.Terminal t) {
        JsonArray array = new JsonArray();
        boolean tType = t.screens.size() == 2;
        for (int i = 0; i < t.screens.size(); i++) {
            BackendData.Screen s = t.screens.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("terName", s.terName);
            item.addProperty("terCode", s.terCode);
            item.addProperty("ter_code_below", tType && i == 0 ? t.screens.get(1).terCode : "");
            item.addProperty("if_type_t", tType ? 1 : 0);
            array.add(item);
        }
        return array;
    }

    private static JsonObject beaconJson(BackendData.Beacon b) {
        JsonObject o = new JsonObject();
        o.addProperty("beaCode", b.beaCode);
        o.addProperty("rid", b.rid);
        o.addProperty("major", b.major);
        o.addProperty("minor", b.minor);
        o.addProperty("uuid", b.uuid);
        o.addProperty("extenalId", b.extenalId);
        return o;
    }

    /**
     * registerTerminal (POST form): ter_code1, [ter_code2], ter_name, scenario, longitude, latitude,
     * province_name, city_name, district_name, detail_addr, [uuid, major, minor, extenalId].
     * Registers in the session's company: each code takes one from its quota. "1" with the
     * remaining amount; "2" a code already registered; "5" the beacon already bound; "4" quota too
     * small; "0" unknown code or beacon.
     */
    private JsonObject registerTerminal(Session session, Map<String, String> p) {
        String code1 = p.get("ter_code1");
        String code2 = p.get("ter_code2");
        String name = p.get("ter_name");
        Integer scenario = toInt(p.get("scenario"));
        Double longitude = toDouble(p.get("longitude"));
        Double latitude = toDouble(p.get("latitude"));
        String extenalId = p.get("extenalId");
        if (empty(code1) || empty(name) || scenario == null || data.scenario(scenario) == null
                || longitude == null || latitude == null || empty(p.get("detail_addr"))
                || code1.equals(code2)) {
            return badParams();
        }
        BackendData.Company company = data.company(session.cropId);
        if (company == null) {
            return result("0", "未选择公司");
        }
        List<String> codes = new ArrayList<>();
        codes.add(code1);
        if (!empty(code2)) {
            codes.add(code2);
        }
        for (String code : codes) {
            if (data.terminalByCode(code) != null) {
                return result("2", "终端注册码重复：" + code);
            }
            if (!data.freeTerminalCodes.contains(code)) {
                return result("0", "注册码不存在：" + code);
            }
        }
        BackendData.Beacon beacon = null;
        if (!empty(extenalId)) {
            if (data.terminalByBeacon(extenalId) != null) {
                return result("5", "beacon被绑定过");
            }
            beacon = data.freeBeacon(extenalId);
            if (beacon == null) {
                return result("0", "iBeacon不存在");
            }
        }
        if (company.terAmount < codes.size()) {
            return result("4", "终端授权数不足");
        }

        BackendData.Terminal t = new BackendData.Terminal();
        t.id = data.nextTerminalId();
        t.cropId = company.cropId;
        t.scenario = scenario;
        t.province = nonNull(p.get("province_name"));
        t.city = nonNull(p.get("city_name"));
        t.district = nonNull(p.get("district_name"));
        t.address = p.get("detail_addr");
        t.longitude = longitude;
        t.latitude = latitude;
        for (int i = 0; i < codes.size(); i++) {
            BackendData.Screen s = new BackendData.Screen();
            s.terCode = codes.get(i);
            // A T-type terminal's screens carry the name with "-上屏" / "-下屏" (hence the app's
            // shorter name limit and its ban on "-").
            s.terName = codes.size() == 1 ? name : name + (i == 0 ? "-上屏" : "-下屏");
            t.screens.add(s);
            data.freeTerminalCodes.remove(codes.get(i));
        }
        if (beacon != null) {
            data.freeBeacons.remove(beacon);
            applyBeaconParams(beacon, p);
            t.beacon = beacon;
        }
        data.terminals.add(t);
        company.terAmount -= codes.size();

        JsonObject o = result("1", "注册成功");
        o.addProperty("amount", company.terAmount);
        return o;
    }

    /** The beacon reports its own major/minor/uuid; the app sends what it read from it. */
    private static void applyBeaconParams(BackendData.Beacon beacon, Map<String, String> p) {
        if (!empty(p.get("major"))) {
            beacon.major = p.get("major");
        }
        if (!empty(p.get("minor"))) {
            beacon.minor = p.get("minor");
        }
        if (!empty(p.get("uuid"))) {
            beacon.uuid = p.get("uuid");
        }
    }

    private JsonObject scenarioList() {
        JsonArray list = new JsonArray();
        for (BackendData.Scenario s : data.scenarios) {
            JsonObject item = new JsonObject();
            item.addProperty("id", s.id);
            item.addProperty("name", s.name);
            list.add(item);
        }
        JsonObject o = result("1", "成功");
        o.add("scenarioList", list);
        return o;
    }

    /**
     * updateBeacon: oldExtenalId, newExtenalId, uuid, major, minor. The terminal's binding moves to
     * the new beacon and the old one is free again. "2" new beacon already bound; "0" old beacon
     * bound to no terminal of the account, or new beacon unknown.
     */
    private JsonObject updateBeacon(BackendData.Account account, Map<String, String> p) {
        String oldId = p.get("oldExtenalId");
        String newId = p.get("newExtenalId");
        if (empty(oldId) || empty(newId)) {
            return badParams();
        }
        BackendData.Terminal t = data.terminalByBeacon(oldId);
        if (t == null || !worksFor(account, t.cropId)) {
            return result("0", "原iBeacon未绑定终端");
        }
        if (data.terminalByBeacon(newId) != null) {
            return result("2", "该ibeacon已被注册");
        }
        BackendData.Beacon beacon = data.freeBeacon(newId);
        if (beacon == null) {
            return result("0", "iBeacon不存在");
        }
        data.freeBeacons.remove(beacon);
        applyBeaconParams(beacon, p);
        data.freeBeacons.add(t.beacon);
        t.beacon = beacon;
        return result("1", "更换成功");
    }

    /**
     * addBeacon: terCode1, [terCode2], extenalId, major, minor, uuid. Binds a free beacon to a
     * terminal that has none. "2" terminal already has a beacon or the beacon is bound; "0" unknown
     * terminal or beacon.
     */
    private JsonObject addBeacon(BackendData.Account account, Map<String, String> p) {
        String code1 = p.get("terCode1");
        String code2 = p.get("terCode2");
        String extenalId = p.get("extenalId");
        if (empty(code1) || empty(extenalId)) {
            return badParams();
        }
        BackendData.Terminal t = data.terminalByCode(code1);
        if (t == null || !worksFor(account, t.cropId)) {
            return result("0", "终端未注册");
        }
        if (!empty(code2) && data.terminalByCode(code2) != t) {
            return badParams();
        }
        if (t.beacon != null || data.terminalByBeacon(extenalId) != null) {
            return result("2", "该终端或者ibeacon已被注册");
        }
        BackendData.Beacon beacon = data.freeBeacon(extenalId);
        if (beacon == null) {
            return result("0", "iBeacon不存在");
        }
        data.freeBeacons.remove(beacon);
        applyBeaconParams(beacon, p);
        t.beacon = beacon;
        return result("1", "添加成功");
    }

    /**
     * updateTerminal: oldTerCode, newTerCode. The screen takes the new code and the old code is
     * free again. "2" new code already registered; "0" old code not registered to the account, or
     * new code unknown.
     */
    private JsonObject updateTerminal(BackendData.Account account, Map<String, String> p) {
        String oldCode = p.get("oldTerCode");
        String newCode = p.get("newTerCode");
        if (empty(oldCode) || empty(newCode)) {
            return badParams();
        }
        BackendData.Terminal t = data.terminalByCode(oldCode);
        if (t == null || !worksFor(account, t.cropId)) {
            return result("0", "原终端未注册");
        }
        if (data.terminalByCode(newCode) != null) {
            return result("2", "该终端已被注册");
        }
        if (!data.freeTerminalCodes.contains(newCode)) {
            return result("0", "注册码不存在");
        }
        for (BackendData.Screen s : t.screens) {
            if (s.terCode.equals(oldCode)) {
                s.terCode = newCode;
            }
        }
        data.freeTerminalCodes.remove(newCode);
        data.freeTerminalCodes.add(oldCode);
        return result("1", "更换成功");
    }

    /**
     * materialList: cropId, statu, curPageNo [, pageSize]. Newest first, PAGE_SIZE per page.
     * Also carries the account's approveFlag / delFlag and the savePath / thumbPath the item
     * urls are relative to.
     */
    private JsonObject materialList(BackendData.Account account, Map<String, String> p, String fileBase) {
        Integer cropId = toInt(p.get("cropId"));
        Integer status = toInt(p.get("statu"));
        Integer pageNo = toInt(p.get("curPageNo"));
        Integer pageSize = toInt(p.get("pageSize"));
        if (pageNo == null) {
            pageNo = 1;
        }
        if (pageSize == null || pageSize <= 0) {
            pageSize = PAGE_SIZE;
        }
        if (cropId == null || status == null || pageNo < 1 || !worksFor(account, cropId)) {
            return badParams();
        }
        List<BackendData.Material> all = new ArrayList<>();
        for (BackendData.Material m : data.materials) {
            if (m.cropId == cropId && m.status == status) {
                all.add(m);
            }
        }
        Collections.sort(all, new Comparator<BackendData.Material>() {
            @Override
            public int compare(BackendData.Material a, BackendData.Material b) {
                int byTime = b.createTime.compareTo(a.createTime);
                return byTime != 0 ? byTime : b.id - a.id;
            }
        });
        int totalPages = (all.size() + pageSize - 1) / pageSize;
        JsonArray list = new JsonArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(all.size(), pageNo * pageSize); i++) {
            BackendData.Material m = all.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("id", m.id);
            item.addProperty("createBy", m.createBy);
            item.addProperty("resName", m.resName);
            item.addProperty("mediaType", m.mediaType);
            item.addProperty("saveStorageUrl", m.file);
            item.addProperty("thumbnailUrl", m.file);
            item.addProperty("createTime", m.createTime);
            item.addProperty("statu", m.status);
            list.add(item);
        }
        JsonObject page = new JsonObject();
        page.addProperty("curPageNo", pageNo);
        page.addProperty("pageSize", pageSize);
        page.addProperty("totalCount", all.size());
        page.addProperty("totalPageNo", totalPages);

        JsonObject o = result("1", "成功");
        o.addProperty("approveFlag", account.approveFlag);
        o.addProperty("delFlag", account.delFlag);
        o.add("resourceList", list);
        o.add("page", page);
        o.addProperty("savePath", fileBase);
        o.addProperty("thumbPath", fileBase);
        return o;
    }

    /**
     * checkMaterial: resId, statu (1 pass, 2 reject) for a pending material. "0" no audit right
     * or the material is not pending.
     */
    private JsonObject checkMaterial(BackendData.Account account, Map<String, String> p) {
        Integer resId = toInt(p.get("resId"));
        Integer status = toInt(p.get("statu"));
        if (resId == null || status == null || (status != 1 && status != 2)) {
            return badParams();
        }
        BackendData.Material m = data.material(resId);
        if (m == null || !worksFor(account, m.cropId)) {
            return badParams();
        }
        if (account.approveFlag == 1) {
            return result("0", "无审核权限");
        }
        if (m.status != 0) {
            return result("0", "素材已审核");
        }
        m.status = status;
        return result("1", status == 1 ? "审核通过" : "审核不通过");
    }

    /** delMaterial: resId. "-4" while a program uses it; "0" no delete right. */
    private JsonObject delMaterial(BackendData.Account account, Map<String, String> p) {
        Integer resId = toInt(p.get("resId"));
        BackendData.Material m = resId == null ? null : data.material(resId);
        JsonObject o;
        if (m == null || !worksFor(account, m.cropId)) {
            o = badParams();
        } else if (account.delFlag == 1) {
            o = result("0", "无删除权限");
        } else if (data.inUse(m)) {
            o = result("-4", "素材正在使用中，不能删除");
        } else {
            data.materials.remove(m);
            o = result("1", "素材删除成功");
        }
        o.addProperty("message", o.get("ResultMsg").getAsString());
        return o;
    }

    /** materialCheck: cropId. materialCount = pending (status 0) materials of the company. */
    private JsonObject materialCheck(BackendData.Account account, Map<String, String> p) {
        Integer cropId = toInt(p.get("cropId"));
        if (cropId == null || !worksFor(account, cropId)) {
            return badParams();
        }
        int count = 0;
        for (BackendData.Material m : data.materials) {
            if (m.cropId == cropId && m.status == 0) {
                count++;
            }
        }
        JsonObject o = result("1", "成功");
        o.addProperty("materialCount", count);
        return o;
    }

    /** personalCenter: cropId. Registered terminal codes, materials and programs of the company. */
    private JsonObject personalCenter(BackendData.Account account, Map<String, String> p) {
        Integer cropId = toInt(p.get("cropId"));
        if (cropId == null || !worksFor(account, cropId)) {
            return badParams();
        }
        int materials = 0;
        for (BackendData.Material m : data.materials) {
            if (m.cropId == cropId) {
                materials++;
            }
        }
        int programs = 0;
        for (BackendData.Program pr : data.programs) {
            if (pr.cropId == cropId) {
                programs++;
            }
        }
        JsonObject o = result("1", "成功");
        o.addProperty("terminalCount", data.terminalCodeCount(cropId));
        o.addProperty("materialCount", materials);
        o.addProperty("programCount", programs);
        return o;
    }
}

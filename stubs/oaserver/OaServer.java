// Stand-in for the app's OA server: a small HTTP server on 127.0.0.1 that answers the app's endpoints
// (the InterfaceManager paths) from its own data file oaserver/oa-data.json; not the vendor's server.
// A request that needs a session and carries a token this server does not know (an expired session,
// e.g. after a restart) is answered with code -1, "登录已过期，请重新登录"; every other refusal has code 0.
package oaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves /app/v1/* (signed requests, JSON answers {code, msg, data}), /files/* (data file files and
 * uploads) and /h5/* (the data file's pages). Changes are kept in memory while it runs.
 */
public class OaServer implements HttpHandler {

    private static final String APP_SECRET = "YOUR_APP_SECRET";
    private static final String XXTEA_KEY = "YOUR_XXTEA_KEY";
    private static final String API = "/app/v1/";
    private static final int DELTA = 0x9E3779B9;
    private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern PART_FILE = Pattern.compile("filename=\"([^\"]*)\"");

    private static OaServer shared;

    private final HttpServer server;
    private final ExecutorService executor;
    private final String host;
    private final JsonObject data;
    private final Map<String, String> tokens = new HashMap<>();   // token -> account
    private final Map<String, String> codes = new HashMap<>();    // phone -> last code sent
    private final Map<String, byte[]> files = new HashMap<>();    // served at /files/<name>
    private final SecureRandom random = new SecureRandom();
    private int uploads;

    private OaServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        InputStream in = OaServer.class.getClassLoader().getResourceAsStream("oaserver/oa-data.json");
        data = new JsonParser().parse(new String(readAll(in), StandardCharsets.UTF_8).replace("{host}", host)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> file : data.getAsJsonObject("files").entrySet()) {
            files.put(file.getKey(), Base64.getDecoder().decode(file.getValue().getAsString()));
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "oa-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this);
        // The dispatcher thread takes the daemon flag of the thread that starts it, so the server
        // never keeps the JVM alive.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts a server on 127.0.0.1 at the given port (0 = a free port). */
    public static OaServer start(int port) {
        try {
            return new OaServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("OA server failed to start", e);
        }
    }

    /** One server per class loader; points the "office.api" property at it. */
    public static synchronized OaServer startShared() {
        if (shared == null) {
            shared = start(0);
        }
        System.setProperty("office.api", shared.baseUrl());
        return shared;
    }

    public String baseUrl() {
        return host + API;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        synchronized (OaServer.class) {
            if (shared == this) {
                shared = null;
            }
        }
        server.stop(0);
        executor.shutdownNow();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            synchronized (this) {
                if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                    send(ex, 200, contentType(path), files.get(path.substring(7)));
                } else if (path.startsWith("/h5/") && data.getAsJsonObject("pages").has(path.substring(4))) {
                    send(ex, 200, "text/html; charset=utf-8", data.getAsJsonObject("pages").get(path.substring(4)).getAsString().getBytes(StandardCharsets.UTF_8));
                } else if (path.startsWith(API)) {
                    Map<String, String> params = new TreeMap<>();
                    Map<String, Map.Entry<String, byte[]>> parts = new LinkedHashMap<>();
                    parseForm(ex.getRequestURI().getRawQuery(), params);
                    String type = ex.getRequestHeaders().getFirst("Content-Type");
                    if (type != null && type.startsWith("multipart/form-data")) {
                        parseMultipart(body, type, params, parts);
                    } else {
                        parseForm(new String(body, StandardCharsets.ISO_8859_1), params);
                    }
                    JsonObject answer = api(ex.getRequestMethod(), path, params, parts);
                    send(ex, answer == null ? 404 : 200, "application/json; charset=utf-8",
                            (answer == null ? answer(0, "接口不存在", null) : answer).toString().getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        } finally {
            ex.close();
        }
    }

    private JsonObject api(String method, String path, Map<String, String> params, Map<String, Map.Entry<String, byte[]>> parts) {
        String action = path.substring(API.length());
        if (!Arrays.asList("Staff/login", "Staff/send_code", "Staff/update_pass", "Staff/updateInfo", "Staff/uploadImg",
                "Api/UploadPic", "MaterialApi/imgGet", "Index/index", "Department/getList", "Department/getStaffLists",
                "System/version").contains(action)) {
            return null;
        }
        String sign = params.remove("sign");
        StringBuilder joined = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            joined.append(joined.length() > 0 ? "&" : "").append(param.getKey()).append('=').append(param.getValue());
        }
        if (!md5(method + "&" + path + "&" + joined + "&" + APP_SECRET).equals(sign)) {
            return answer(0, "签名错误", null);
        }
        switch (action) {
            case "Staff/login":
                return login(params);
            case "Staff/send_code":
                return sendCode(params);
            case "Staff/update_pass":
                return updatePass(params);
            case "System/version":
                return version(params);
        }
        JsonObject user = find("account", tokens.get(params.get("token")));
        if (user == null) {
            return empty(params.get("token")) ? answer(0, "请先登录", null) : answer(-1, "登录已过期，请重新登录", null);
        }
        switch (action) {
            case "Staff/updateInfo":
                return updateInfo(user, params);
            case "Staff/uploadImg":
                return uploadOne(parts.get("info"));
            case "Api/UploadPic":
                return uploadOne(parts.get("pic"));
            case "MaterialApi/imgGet": {
                JsonArray urls = new JsonArray();
                for (Map.Entry<String, byte[]> file : parts.values()) {
                    urls.add(store(file));
                }
                return urls.size() == 0 ? answer(0, "请选择图片", null) : answer(1, "上传成功", urls);
            }
            case "Index/index": {
                JsonObject home = data.getAsJsonObject("home").deepCopy();
                for (Map.Entry<String, JsonElement> counter : data.getAsJsonObject("counters").getAsJsonObject(str(user, "account")).entrySet()) {
                    home.add(counter.getKey(), counter.getValue());
                }
                return answer(1, "获取成功", home);
            }
            case "Department/getList":
                return answer(1, "获取成功", data.get("departments"));
            default: { // Department/getStaffLists
                String did = params.get("did");
                JsonObject lists = new JsonObject();
                JsonArray departments = new JsonArray();
                JsonArray users = new JsonArray();
                for (JsonElement department : data.getAsJsonArray("departments")) {
                    if (empty(did) || did.equals(str(department, "did"))) {
                        departments.add(department);
                    }
                }
                for (JsonElement staff : data.getAsJsonArray("staff")) {
                    if (empty(did) || did.equals(str(staff, "did"))) {
                        users.add(profile(staff.getAsJsonObject()));
                    }
                }
                lists.add("departlist", departments);
                lists.add("userlist", users);
                return answer(1, "获取成功", lists);
            }
        }
    }

    /** account (or phone) and password (or the last code sent to that phone), XXTEA + Base64. */
    private JsonObject login(Map<String, String> params) {
        String account = params.get("account");
        String password = decrypt(params.get("password"));
        if (empty(account) || password == null) {
            return answer(0, "用户名和密码不能为空", null);
        }
        JsonObject staff = find("account", account);
        if (staff == null) {
            staff = find("phone", account);
        }
        if (staff == null) {
            return answer(0, "用户不存在", null);
        }
        if (!password.equals(str(staff, "password")) && !password.equals(codes.get(str(staff, "phone")))) {
            return answer(0, "密码错误", null);
        }
        JsonObject user = new JsonObject();
        for (Map.Entry<String, JsonElement> field : staff.entrySet()) {
            if (!"password".equals(field.getKey())) {
                user.add(field.getKey(), field.getValue());
            }
        }
        user.addProperty("didName", departmentName(str(staff, "did")));
        user.add("companyInfo", data.get("company"));
        user.addProperty("token", newToken(staff));
        user.addProperty("login_status", "1");
        return answer(1, "登录成功", user);
    }

    private JsonObject sendCode(Map<String, String> params) {
        String phone = params.get("phone");
        if (find("phone", phone) == null) {
            return answer(0, "该手机号未注册", null);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        JsonObject result = new JsonObject();
        result.addProperty("status", code);
        return answer(1, "验证码已发送", result);
    }

    /** phone, oldpassword (the old password or the code sent to the phone) and newpassword, XXTEA + Base64. */
    private JsonObject updatePass(Map<String, String> params) {
        String phone = params.get("phone");
        JsonObject staff = find("phone", phone);
        if (staff == null) {
            return answer(0, "用户不存在", null);
        }
        String oldPassword = decrypt(params.get("oldpassword"));
        String newPassword = decrypt(params.get("newpassword"));
        if (oldPassword == null || !oldPassword.equals(str(staff, "password")) && !oldPassword.equals(codes.get(phone))) {
            return answer(0, "旧密码或验证码错误", null);
        }
        if (empty(newPassword)) {
            return answer(0, "新密码不能为空", null);
        }
        staff.addProperty("password", newPassword);
        codes.remove(phone);
        JsonObject result = new JsonObject();
        result.addProperty("token", newToken(staff));
        return answer(1, "修改成功", result);
    }

    /** name, phone, head, sex, work_status, each as sent. */
    private JsonObject updateInfo(JsonObject user, Map<String, String> params) {
        if (params.containsKey("sex")) {
            try {
                user.addProperty("sex", Integer.parseInt(params.get("sex")));
            } catch (NumberFormatException e) {
                return answer(0, "参数错误", null);
            }
        }
        for (String key : new String[]{"name", "phone", "head", "work_status"}) {
            if (params.containsKey(key)) {
                user.addProperty(key, params.get(key));
            }
        }
        return answer(1, "修改成功", profile(user));
    }

    private JsonObject version(Map<String, String> params) {
        JsonObject version = data.getAsJsonObject("version");
        try {
            if (Integer.parseInt(params.get("clientversion")) >= version.get("versionCode").getAsInt()) {
                return answer(0, "已是最新版本", null);
            }
        } catch (NumberFormatException e) {
            return answer(0, "参数错误", null);
        }
        return answer(1, "发现新版本", version);
    }

    private JsonObject uploadOne(Map.Entry<String, byte[]> file) {
        return file == null ? answer(0, "请选择图片", null) : answer(1, "上传成功", new JsonPrimitive(store(file)));
    }

    /** Keeps an uploaded file in memory and answers the URL it is served at. */
    private String store(Map.Entry<String, byte[]> file) {
        int dot = file.getKey().lastIndexOf('.');
        String name = "up/" + (++uploads) + (dot < 0 ? "" : file.getKey().substring(dot).replaceAll("[^.A-Za-z0-9]", ""));
        files.put(name, file.getValue());
        return host + "/files/" + name;
    }

    /** The UserProfile shape: sid, did, name, account, head, phone, zName (position), dName (department). */
    private JsonObject profile(JsonObject staff) {
        JsonObject profile = new JsonObject();
        for (String key : new String[]{"sid", "did", "name", "account", "head", "phone"}) {
            profile.add(key, staff.get(key));
        }
        profile.add("zName", staff.get("pidName"));
        profile.addProperty("dName", departmentName(str(staff, "did")));
        return profile;
    }

    private String departmentName(String did) {
        for (JsonElement department : data.getAsJsonArray("departments")) {
            if (str(department, "did").equals(did)) {
                return str(department, "content");
            }
        }
        return "";
    }

    private JsonObject find(String key, String value) {
        for (JsonElement staff : data.getAsJsonArray("staff")) {
            if (value != null && value.equals(str(staff, key))) {
                return staff.getAsJsonObject();
            }
        }
        return null;
    }

    private String newToken(JsonObject staff) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, str(staff, "account"));
        return token;
    }

    private static JsonObject answer(int code, String msg, JsonElement result) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        answer.add("data", result);
        return answer;
    }

    private static String str(JsonElement object, String key) {
        JsonElement value = object.getAsJsonObject().get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty();
    }

    private static void parseForm(String form, Map<String, String> params) throws UnsupportedEncodingException {
        if (empty(form)) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** String parts go into params, file parts (with a filename) into parts as (filename, bytes). */
    private static void parseMultipart(byte[] body, String type, Map<String, String> params, Map<String, Map.Entry<String, byte[]>> parts) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(part);
            if (head < 0 || !name.find() || name.start() > head) {
                continue;
            }
            byte[] content = part.substring(head + 4, Math.max(head + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
            Matcher file = PART_FILE.matcher(part.substring(0, head));
            if (file.find()) {
                parts.put(name.group(1), new AbstractMap.SimpleEntry<>(file.group(1), content));
            } else {
                params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    /** Base64, then the inverse of the client's XXTEA encrypt (length kept in the last word). */
    private static String decrypt(String base64) {
        try {
            byte[] bytes = base64 == null ? new byte[0] : Base64.getDecoder().decode(base64);
            if (bytes.length < 8 || bytes.length % 4 != 0) {
                return null;
            }
            int[] v = new int[bytes.length / 4];
            int[] k = new int[4];
            byte[] key = Arrays.copyOf(XXTEA_KEY.getBytes(StandardCharsets.UTF_8), 16);
            for (int i = 0; i < bytes.length; i++) {
                v[i >>> 2] |= (bytes[i] & 0xff) << ((i & 3) << 3);
            }
            for (int i = 0; i < 16; i++) {
                k[i >>> 2] |= (key[i] & 0xff) << ((i & 3) << 3);
            }
            int n = v.length;
            int rounds = 6 + 52 / n;
            int sum = rounds * DELTA;
            int y = v[0];
            int z;
            while (rounds-- > 0) {
                int e = (sum >>> 2) & 3;
                for (int p = n - 1; p > 0; p--) {
                    z = v[p - 1];
                    y = v[p] -= (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
                }
                z = v[n - 1];
                y = v[0] -= (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[e] ^ z));
                sum -= DELTA;
            }
            int length = v[n - 1];
            if (length < (n - 1) * 4 - 3 || length > (n - 1) * 4) {
                return null;
            }
            byte[] plain = new byte[length];
            for (int i = 0; i < length; i++) {
                plain[i] = (byte) (v[i >>> 2] >>> ((i & 3) << 3));
            }
            return new String(plain, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) {
            return "image/png";
        }
        if (path.endsWith(".jpg") || path.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        in.close();
        return out.toByteArray();
    }
}

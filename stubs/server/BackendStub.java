package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the app's own backend servers, which can't be had here: the REST/JSON server
 * ("/v1/...", answers {code, message, data}) and the SOAP web services ("...WebService?wsdl",
 * answers a JSON text {statusCode, statusMsg, data} as the first part of the SOAP body). One
 * small JDK HTTP server serves both; all data lives in memory, starts
 * from the seed file and is changed by the requests.
 * <p>
 * The app reaches it as its HTTP proxy: UrlConfig.init() sends every request for another host to
 * the system property annet.service.proxy (default 127.0.0.1:18080), so requests arrive with the
 * app's own addresses as absolute URIs and are told apart by their paths; requests for the object
 * store host (oss-files.example) keep and give back the uploaded files, over http or in an HTTPS
 * tunnel (CONNECT) with the certificate in oss-files.p12 (password "oss-files"; the file also holds
 * the smart-note server's certificate and is the device's trust store). It also stands for the
 * document camera's server (a hospital's gaoPaiyiAddress), which lists the images kept of a patient.
 * <p>
 * Start: {@code java server.BackendStub backend.properties}; settings: {@code host} (default
 * 127.0.0.1), {@code port} (default 18080), {@code seed} (the seed JSON file).
 * The code "sent" by SMS is printed and kept; {@link #smsCode(String)} reads it for tests.
 */
public final class BackendStub {
    private static final String OK = "OK";
    private static final String SUCCESS = "success";

    private static volatile BackendStub running;

    private final Store store;
    private final Properties settings;
    private HttpServer server;
    private ServerSocket front;
    private SSLSocketFactory objectStoreTls;
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<String, String> verifiedPhones = new HashMap<String, String>();
    private final Random random = new Random();
    private final Gson gson = new Gson();
    /** The object store (AvatarManager's OSS endpoint oss-files.example): host + path -> bytes. */
    private final Map<String, byte[]> objects = new HashMap<String, byte[]>();

    private BackendStub(Properties settings, JsonObject seed) {
        this.settings = settings;
        this.store = new Store(seed);
        for (JsonElement e : store.table("objects")) { // seeded files: the document camera's images of its patients
            objects.put(Store.str(e.getAsJsonObject(), "key"), Base64.getDecoder().decode(Store.str(e.getAsJsonObject(), "base64")));
        }
    }

    public static synchronized void start(Properties settings) throws IOException {
        stop();
        JsonObject seed;
        try (Reader in = new InputStreamReader(openSeed(settings.getProperty("seed")), StandardCharsets.UTF_8)) {
            seed = new JsonParser().parse(in).getAsJsonObject();
        }
        BackendStub stub = new BackendStub(settings, seed);
        InetAddress host = InetAddress.getByName(settings.getProperty("host", "127.0.0.1"));
        stub.server = HttpServer.create(new InetSocketAddress(host, 0), 0);
        stub.server.createContext("/", stub::handle);
        stub.server.start();
        try (InputStream in = new FileInputStream("stubs/server/oss-files.p12")) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, "oss-files".toCharArray());
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, "oss-files".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(factory.getKeyManagers(), null, null);
            stub.objectStoreTls = ssl.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        stub.front = new ServerSocket(Integer.parseInt(settings.getProperty("port", "18080")), 50, host);
        Thread accept = new Thread(stub::accept, "backend-front");
        accept.setDaemon(true);
        accept.start();
        running = stub;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            try {
                running.front.close();
            } catch (IOException ignored) {
            }
            running = null;
        }
    }

    /**
     * The front on the configured port: hands each connection on to the HttpServer with the non-ASCII bytes of
     * request lines percent-encoded (this JVM's HTTP client sends a URL's Chinese raw, which the HttpServer
     * refuses with 400).
     */
    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                Thread request = new Thread(() -> forward(client, null), "backend-request");
                request.setDaemon(true);
                request.start();
            } catch (IOException ignored) {
            }
        }
    }

    private static void copy(Socket from, Socket to) {
        try (Socket a = from; Socket b = to) {
            InputStream in = a.getInputStream();
            OutputStream out = b.getOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Requests one by one: the head with its request line encoded, then Content-Length bytes of body. A CONNECT for
     * the object store host is answered here and its TLS taken off; the requests in it name only their paths, so they
     * go on with the tunnel's origin put before them.
     */
    private void forward(Socket client, String origin) {
        try (Socket a = client; Socket b = new Socket()) {
            InputStream in = new BufferedInputStream(a.getInputStream());
            OutputStream out = null;
            while (true) {
                ByteArrayOutputStream head = new ByteArrayOutputStream();
                boolean requestLine = true;
                int last = 0;
                int c;
                while ((c = in.read()) != -1) {
                    head.write(requestLine && c >= 0x80 ? String.format("%%%02X", c).getBytes(StandardCharsets.US_ASCII) : new byte[]{(byte) c});
                    requestLine &= c != '\n';
                    last = (last << 8) | c;
                    if (last == 0x0D0A0D0A) {
                        break;
                    }
                }
                if (c == -1) {
                    return;
                }
                String text = head.toString("ISO-8859-1");
                if (!b.isConnected()) {
                    if (text.startsWith("CONNECT oss-files.example:")) {
                        a.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                        SSLSocket tls = (SSLSocket) objectStoreTls.createSocket(a, "oss-files.example", a.getPort(), true);
                        tls.setUseClientMode(false);
                        forward(tls, "https://oss-files.example");
                        return;
                    }
                    b.connect(server.getAddress());
                    Thread reply = new Thread(() -> copy(b, a), "backend-reply");
                    reply.setDaemon(true);
                    reply.start();
                    out = new BufferedOutputStream(b.getOutputStream());
                }
                out.write(origin == null ? head.toByteArray() : text.replaceFirst(" ", " " + origin).getBytes(StandardCharsets.ISO_8859_1));
                String headers = text.toLowerCase();
                java.util.regex.Matcher length = java.util.regex.Pattern.compile("\ncontent-length:\\s*(\\d+)").matcher(headers);
                long body = length.find() ? Long.parseLong(length.group(1)) : headers.contains("chunked") ? Long.MAX_VALUE : 0;
                for (; body > 0 && (c = in.read()) != -1; body--) {
                    out.write(c);
                    if (in.available() == 0) {
                        out.flush();
                    }
                }
                out.flush();
            }
        } catch (IOException ignored) {
        }
    }

    /** The last code "sent" by SMS to the phone, or null. */
    public static String smsCode(String phone) {
        BackendStub stub = running;
        if (stub == null) {
            return null;
        }
        synchronized (stub) {
            return stub.smsCodes.get(phone);
        }
    }

    public static void main(String[] args) throws IOException {
        Properties settings = new Properties();
        String file = args.length > 0 ? args[0] : "backend.properties";
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            settings.load(in);
        }
        if (settings.getProperty("seed") != null && !new File(settings.getProperty("seed")).isAbsolute()) {
            settings.setProperty("seed", new File(new File(file).getAbsoluteFile().getParentFile(),
                    settings.getProperty("seed")).getPath());
        }
        start(settings);
        System.out.println("Backend stand-in listening on " + settings.getProperty("host", "127.0.0.1")
                + " port " + settings.getProperty("port", "18080"));
    }

    private static InputStream openSeed(String path) throws IOException {
        if (path != null) {
            return new FileInputStream(path);
        }
        InputStream in = BackendStub.class.getResourceAsStream("backend-seed.json");
        if (in != null) {
            return in;
        }
        return new FileInputStream("stubs/server/backend-seed.json");
    }

    // ------------------------------------------------------------------ HTTP

    /** One request: path segments after the family/action, and the merged parameters. */
    private static final class Call {
        String family = "";
        String action = "";
        List<String> args = new ArrayList<String>();
        JsonObject params = new JsonObject();
        JsonElement body = JsonNull.INSTANCE;

        String p(String name) {
            return Store.str(params, name);
        }

        String arg(int i) {
            return i < args.size() ? args.get(i) : "";
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        InputStream in = exchange.getRequestBody();
        for (int n; (n = in.read(buf)) != -1; ) {
            data.write(buf, 0, n);
        }
        String host = String.valueOf(exchange.getRequestURI().getHost());
        if (host.endsWith("oss-files.example")) {
            objectStore(exchange, host + exchange.getRequestURI().getRawPath(), data.toByteArray());
            return;
        }
        String text = data.toString("UTF-8");
        // as the app's HTTP proxy (UrlConfig) it gets absolute URIs; a bare "//templateMedical/..."
        // path would read as an authority, so that one is taken whole
        URI uri = exchange.getRequestURI();
        String path = URLDecoder.decode(uri.isAbsolute() ? uri.getRawPath()
                : uri.toString().replaceFirst("[?#].*", ""), "UTF-8");
        String query = uri.getRawQuery();
        String reply;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            if (text.trim().startsWith("<") || path.endsWith("WebService")) {
                reply = soap(text);
                type = "text/xml; charset=utf-8";
            } else {
                Call call = parseCall(path, query, text,
                        exchange.getRequestHeaders().getFirst("Content-Type"));
                if ("templateMedical".equals(call.family)) {
                    reply = medicalHtml(call.p("id"));
                    type = "text/html; charset=utf-8";
                } else {
                    reply = gson.toJson(rest(call));
                    // the payment service's callers read its order answers as XML: unpaid is an HTTP error to them
                    status = "pay".equals(call.family) ? 503 : status;
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = gson.toJson(fail("ERROR", String.valueOf(e.getMessage())));
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** PUT keeps the object, GET gives it back (404 when there is none), as the OSS SDK expects. */
    private void objectStore(HttpExchange exchange, String key, byte[] body) throws IOException {
        byte[] reply = new byte[0];
        int status = 200;
        if ("PUT".equals(exchange.getRequestMethod())) {
            objects.put(key, body);
            // The ETag here is the lower-case hex MD5 of the body's Base64 text. OSS answers a
            // plain PUT with the upper-case hex MD5 of the object's own bytes.
            exchange.getResponseHeaders().set("ETag", "\"" + md5(Base64.getEncoder().encodeToString(body)) + "\"");
        } else if (objects.containsKey(key)) {
            reply = objects.get(key);
        } else {
            status = 404;
            reply = "<Error><Code>NoSuchKey</Code><Message>The specified key does not exist.</Message></Error>"
                    .getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("x-oss-request-id", Long.toHexString(random.nextLong()));
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    /** The keys of the objects stored under the host (tests read what the app uploaded). */
    public static synchronized List<String> objectKeys(String host) {
        List<String> keys = new ArrayList<String>();
        if (running != null) {
            synchronized (running) {
                for (String key : running.objects.keySet()) {
                    if (key.startsWith(host + "/")) {
                        keys.add(key.substring(host.length() + 1));
                    }
                }
            }
        }
        return keys;
    }

    private Call parseCall(String path, String query, String text, String contentType) throws IOException {
        Call call = new Call();
        int v1 = path.indexOf("/v1/");
        List<String> segments = new ArrayList<String>();
        for (String segment : (v1 >= 0 ? path.substring(v1 + 4) : path).split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        if (v1 < 0 && segments.size() > 2 && "pay".equals(segments.get(1))) {
            segments.remove(0);
        }
        call.family = segments.size() > 0 ? segments.get(0) : "";
        call.action = segments.size() > 1 ? segments.get(1) : "";
        call.args = segments.size() > 2 ? segments.subList(2, segments.size()) : call.args;
        addForm(call.params, query);
        if (contentType != null && contentType.contains("x-www-form-urlencoded")) {
            addForm(call.params, text);
        } else if (!text.trim().isEmpty()) {
            try {
                JsonElement body = new JsonParser().parse(text);
                if (body.isJsonPrimitive() && body.getAsJsonPrimitive().isString()
                        && body.getAsString().trim().matches("^[\\[{].*")) {
                    body = new JsonParser().parse(body.getAsString());
                }
                call.body = body;
                if (body.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : body.getAsJsonObject().entrySet()) {
                        call.params.add(e.getKey(), e.getValue());
                    }
                }
            } catch (RuntimeException notJson) {
                // a plain text body (the user id that VolleyClient.post sends)
                call.body = new JsonPrimitive(text);
            }
        }
        return call;
    }

    private static void addForm(JsonObject params, String form) throws IOException {
        if (form == null) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.addProperty(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static JsonObject ok(Object data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", OK);
        reply.addProperty("message", SUCCESS);
        reply.add("data", data instanceof JsonElement ? (JsonElement) data
                : data == null ? JsonNull.INSTANCE : new JsonPrimitive(data.toString()));
        return reply;
    }

    private static JsonObject fail(String code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        reply.add("data", JsonNull.INSTANCE);
        return reply;
    }

    // ------------------------------------------------------------------ REST

    private JsonObject rest(Call c) {
        switch (c.family) {
            case "version":
                return version(c);
            case "users":
                return users(c);
            case "getSignature":
                return signature(c.action);
            case "createUser":
                return createUser(c);
            case "org":
            case "hospital":
            case "usersForHospital":
                return orgs(c);
            case "guide":
                return ok(copy(store.table(c.action)));
            case "doctorAdvice":
                return ok(copy(store.table("findAllFrequency".equals(c.action) ? "adviceFrequencies" : "adviceUsages")));
            case "consultation":
            case "discussion":
                return consultations(c);
            case "referral":
                return referrals(c);
            case "medical":
                return medical(c);
            case "remoteRound":
                return remoteRounds(c);
            case "photo":
                return photos(c);
            case "gaopaiyi": // the document camera's server (gaoPaiyiAddress): the images it keeps of the patient
                return "getLisImage".equals(c.action) ? ok(store.first("lisImages", "patientSno", c.arg(0)))
                        : fail("NOT_FOUND", "unknown request gaopaiyi/" + c.action);
            case "academic":
                return academic(c);
            case "pan":
                return pacs(c);
            case "ai":
                JsonObject ai = store.first("aiResults", "studyId", c.arg(0));
                return ok(ai != null ? ai : object("studyId", c.arg(0), "result", "0"));
            case "videoList":
                return ok(copy(store.table("leagueUnions")));
            case "pay":
            case "order":
                return fail("PAY_UNAVAILABLE", "支付服务不可用");
            case "deanCockpit": // the dean's cockpit web app: its page for the hospital and user asked for
                return "mainPage".equals(c.action) && store.first("users", "userId", c.p("userId")) != null
                        ? ok(object("url", "http://203.0.113.10:8081/deanCockpit/index.html?orgName=" + c.p("orgName")
                        + "&userId=" + c.p("userId") + "&token=" + c.p("token")))
                        : fail("NOT_FOUND", "用户不存在");
            default:
                return fail("NOT_FOUND", "unknown request " + c.family + "/" + c.action);
        }
    }

    private JsonObject version(Call c) {
        if ("getScreen".equals(c.action)) {
            JsonObject screen = store.first("screens", "screenId", c.arg(0));
            return screen == null ? fail("NOT_FOUND", "同屏服务不存在") : ok(screen);
        }
        JsonObject latest = null;
        for (JsonObject v : store.where("versions", "appName", c.p("appName"), "systemType", c.p("systemType"))) {
            if (latest == null || num(v, "versionCode") > num(latest, "versionCode")) {
                latest = v;
            }
        }
        return ok(latest);
    }

    private JsonObject users(Call c) {
        JsonObject user = store.first("users", "userId", c.p("userId").isEmpty() ? c.arg(0) : c.p("userId"));
        switch (c.action) {
            case "getPhoneCode": {
                String phone = c.arg(0);
                if (!phone.matches("1\\d{10}")) {
                    return fail("PHONE_ERROR", "手机号码格式不正确");
                }
                sendCode(phone);
                return ok(null);
            }
            case "verifyPhoneCode": {
                String code = smsCodes.get(c.p("phone"));
                if (code == null || !code.equals(c.p("securityCode"))) {
                    return fail("CODE_ERROR", "验证码错误");
                }
                verifiedPhones.put(c.p("phone"), code);
                return ok(null);
            }
            case "registerByPhone": {
                String phone = c.p("phone");
                if (store.first("users", "phone", phone) != null) {
                    return fail("USER_EXIST", "该手机号已注册");
                }
                if (verifiedPhones.remove(phone) == null) {
                    return fail("CODE_ERROR", "请先验证手机号");
                }
                JsonObject row = object("phone", phone, "password", c.p("password"), "nickName", phone);
                return ok(baseInfo(store.insert("users", "userId", row)));
            }
            case "loginByPhone": {
                JsonObject u = store.first("users", "phone", c.p("phone"));
                if (u == null) {
                    return fail("USER_NOT_EXIST", "用户不存在");
                }
                if (!Store.str(u, "password").equalsIgnoreCase(c.p("password"))) {
                    return fail("PASSWORD_ERROR", "密码错误");
                }
                JsonObject info = new JsonObject();
                info.add("userBaseInfoBean", baseInfo(u));
                info.add("userCertificationBean", certification(u));
                info.add("userBalanceBean", balance(u));
                return ok(info);
            }
            case "forgetPwd": {
                JsonObject u = store.first("users", "phone", c.p("phone"));
                if (u == null) {
                    return fail("USER_NOT_EXIST", "用户不存在");
                }
                if (verifiedPhones.remove(c.p("phone")) == null) {
                    return fail("CODE_ERROR", "请先验证手机号");
                }
                u.addProperty("password", c.p("password"));
                return ok(null);
            }
            case "searchUser": {
                JsonObject u = c.p("userId").isEmpty() ? store.first("users", "phone", c.p("phone")) : user;
                return ok(u == null ? null : baseInfo(u));
            }
            default:
                break;
        }
        if (user == null) {
            return fail("USER_NOT_EXIST", "用户不存在");
        }
        String userId = Store.str(user, "userId");
        switch (c.action) {
            case "resetPassword":
                if (!Store.str(user, "password").equalsIgnoreCase(c.p("password"))) {
                    return fail("PASSWORD_ERROR", "原密码错误");
                }
                user.addProperty("password", c.p("confirmPwd"));
                return ok(null);
            case "setPayPassword":
                user.addProperty("payPassword", c.p("payPassword"));
                return ok(null);
            case "checkBalances":
                return ok(gson.toJson(object("payPassword", Store.str(user, "payPassword").isEmpty() ? "0" : "1")));
            case "bindPhone": {
                JsonObject other = store.first("users", "phone", c.p("phone"));
                if (other != null && other != user) {
                    return fail("PHONE_BOUND", "该手机号已绑定其他账号");
                }
                if (verifiedPhones.remove(c.p("phone")) == null) {
                    return fail("CODE_ERROR", "请先验证手机号");
                }
                user.addProperty("phone", c.p("phone"));
                return ok(null);
            }
            case "modifyUserInfo":
                for (Map.Entry<String, JsonElement> e : c.params.entrySet()) {
                    if (e.getValue().isJsonPrimitive() && !e.getKey().matches("userId|password|payPassword|phone")) {
                        user.add(e.getKey(), e.getValue());
                    }
                }
                return ok(null);
            case "addBankCard": {
                if (!c.p("cardNumber").matches("\\d{12,19}")) {
                    return fail("CARD_ERROR", "银行卡号不正确");
                }
                if (store.first("bankCards", "userId", userId, "cardNumber", c.p("cardNumber")) != null) {
                    return fail("CARD_EXIST", "该银行卡已添加");
                }
                store.insert("bankCards", "id", object("userId", userId, "cardNumber", c.p("cardNumber"),
                        "cardType", c.p("cardType"), "cardOrg", c.p("cardOrg"), "cardOwner", c.p("cardOwner")));
                return ok(null);
            }
            case "gesture":
                user.addProperty("gesture", c.p("gesture"));
                user.addProperty("gestureTime", c.p("createTime"));
                return ok(null);
            case "addDataAccount": {
                JsonObject org = store.first("orgs", "orgCode", c.p("orgCode"));
                if (org == null) {
                    return fail("ORG_NOT_EXIST", "医院不存在");
                }
                JsonObject account = store.first("dataAccounts", "userId", userId, "orgCode", c.p("orgCode"));
                if (account == null) {
                    account = store.insert("dataAccounts", null, object("userId", userId, "orgCode", c.p("orgCode"),
                            "isReadDisclaimer", "0"));
                }
                // a field the request leaves empty keeps its stored value (a password change sends only the token)
                for (String key : new String[]{"dataAccount", "dataToken", "name", "office", "gender", "goodAt",
                        "deptName", "idNumber", "licenceNo", "deptCode"}) {
                    String column = key.equals("deptCode") ? "depCode" : key;
                    if (!c.p(key).isEmpty() || !account.has(column)) {
                        account.addProperty(column, c.p(key));
                    }
                }
                return ok(null);
            }
            case "deleteDataAccount":
                return store.delete("dataAccounts", "userId", userId, "orgCode", c.p("orgCode")) > 0
                        ? ok(null) : fail("NOT_BOUND", "未绑定该医院");
            case "modifyDataAccount": {
                JsonObject account = store.first("dataAccounts", "userId", userId, "orgCode", c.p("orgCode"));
                if (account == null) {
                    return fail("NOT_BOUND", "未绑定该医院");
                }
                account.addProperty("isReadDisclaimer", c.p("isReadDisclaimer"));
                return ok(null);
            }
            case "getAllDataAccount": {
                JsonArray list = new JsonArray();
                for (JsonObject account : store.where("dataAccounts", "userId", userId)) {
                    list.add(hospital(Store.str(account, "orgCode"), account));
                }
                return ok(list);
            }
            case "getDataAccount": {
                JsonObject account = store.first("dataAccounts", "userId", userId, "orgCode", c.arg(1));
                return account == null ? fail("NOT_BOUND", "未绑定该医院") : ok(hospital(c.arg(1), account));
            }
            default:
                return fail("NOT_FOUND", "unknown request users/" + c.action);
        }
    }

    private void sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
    }

    private JsonObject signature(String userId) {
        if (store.first("users", "userId", userId) == null) {
            return fail("USER_NOT_EXIST", "用户不存在");
        }
        String sdkAppId = settings.getProperty("im.sdkAppId", "1400000000");
        long expire = System.currentTimeMillis() / 1000 + 180 * 24 * 3600;
        String content = userId + ":" + sdkAppId + ":" + expire;
        JsonObject sig = new JsonObject();
        sig.addProperty("AccountType", settings.getProperty("im.accountType", "0"));
        sig.addProperty("SdkAppId", sdkAppId);
        sig.addProperty("PowerKey", md5(content + ":power"));
        sig.addProperty("UserSig", Base64.getEncoder().encodeToString(
                (content + ":" + md5(content + settings.getProperty("im.secret", "backend-stand-in")))
                        .getBytes(StandardCharsets.UTF_8)));
        return ok(sig);
    }

    /** A doctor coming from another hospital app: the platform user of that hospital job number. */
    private JsonObject createUser(Call c) {
        if (store.first("orgs", "orgCode", c.p("orgCode")) == null) {
            return fail("ORG_NOT_EXIST", "医院不存在");
        }
        JsonObject account = store.first("dataAccounts", "orgCode", c.p("orgCode"), "dataAccount", c.p("jobNumber"));
        if (account == null) {
            JsonObject user = store.insert("users", "userId", object("nickName", c.p("jobNumber")));
            account = store.insert("dataAccounts", null, object("userId", Store.str(user, "userId"),
                    "orgCode", c.p("orgCode"), "dataAccount", c.p("jobNumber"), "isReadDisclaimer", "0"));
        }
        return ok(Store.str(account, "userId"));
    }

    private JsonObject orgs(Call c) {
        switch (c.action) {
            case "getOrgInfo": {
                JsonObject org = store.first("orgs", "orgCode", c.arg(0));
                return org == null ? fail("ORG_NOT_EXIST", "医院不存在") : ok(hospital(c.arg(0), null));
            }
            case "searchOrg":
            case "searchHospital": {
                JsonArray list = new JsonArray();
                for (JsonElement e : store.table("orgs")) {
                    JsonObject org = e.getAsJsonObject();
                    String code = Store.str(org, "orgCode");
                    if (Store.str(org, "orgName").contains(c.arg(0)) || code.equals(c.arg(0))) {
                        // a found hospital comes with an empty data account for the user to fill in
                        list.add("searchOrg".equals(c.action) ? hospital(code, new JsonObject())
                                : object("hospitalName", Store.str(org, "orgName"), "orgCode", code));
                    }
                }
                return ok(list);
            }
            case "getConsultationCenter":
            case "getMdtTeam": {
                String kind = "getMdtTeam".equals(c.action) ? "mdt" : "center";
                JsonArray centers = new JsonArray();
                JsonArray grouped = new JsonArray();
                for (JsonElement e : store.table("orgs")) {
                    JsonObject org = e.getAsJsonObject();
                    JsonArray own = new JsonArray();
                    for (JsonObject center : store.where("centers", "orgCode", Store.str(org, "orgCode"), "kind", kind)) {
                        JsonObject bean = center.deepCopy();
                        bean.addProperty("orgName", Store.str(org, "orgName"));
                        own.add(bean);
                    }
                    if (own.size() > 0 && ("center".equals(kind) || Store.str(org, "orgCode").equals(c.arg(0)))) {
                        centers.addAll(own);
                        JsonObject group = object("orgCode", Store.str(org, "orgCode"), "orgName",
                                Store.str(org, "orgName"), "logoUrl", Store.str(org, "logoUrl"),
                                "consultationName", Store.str(org, "orgName") + "会诊中心");
                        group.add("centerList", own);
                        grouped.add(group);
                    }
                }
                return ok("mdt".equals(kind) ? centers : grouped);
            }
            case "getExpert": {
                JsonArray list = new JsonArray();
                for (JsonElement e : store.table("experts")) {
                    JsonObject expert = e.getAsJsonObject();
                    if (expert.getAsJsonArray("expertLabelIds").contains(new JsonPrimitive(c.arg(0)))) {
                        JsonObject bean = expert.deepCopy();
                        bean.remove("expertLabelIds");
                        bean.addProperty("orgName", Store.str(store.first("orgs", "orgCode",
                                Store.str(expert, "orgCode")), "orgName"));
                        list.add(bean);
                    }
                }
                return ok(list);
            }
            case "getOrgContacts": {
                JsonArray list = new JsonArray();
                for (JsonObject account : store.where("dataAccounts", "userId", c.arg(0))) {
                    JsonObject org = store.first("orgs", "orgCode", Store.str(account, "orgCode"));
                    if (org != null) {
                        list.add(object("orgCode", Store.str(org, "orgCode"), "orgName", Store.str(org, "orgName"),
                                "logoUrl", Store.str(org, "logoUrl")));
                    }
                }
                return ok(list);
            }
            case "getOrgCodeContacts": {
                JsonArray list = new JsonArray();
                for (JsonObject account : store.where("dataAccounts", "orgCode", c.arg(0))) {
                    list.add(orgFriend(account));
                }
                return ok(list);
            }
            case "getOrgCodeContactDetail": {
                JsonObject account = store.first("dataAccounts", "orgCode", c.p("orgCode"), "userId", c.p("userId"));
                return account == null ? fail("NOT_FOUND", "联系人不存在") : ok(orgFriend(account));
            }
            default:
                return fail("NOT_FOUND", "unknown request " + c.family + "/" + c.action);
        }
    }

    private JsonObject orgFriend(JsonObject account) {
        JsonObject user = store.first("users", "userId", Store.str(account, "userId"));
        JsonObject org = store.first("orgs", "orgCode", Store.str(account, "orgCode"));
        return object("userId", Store.str(account, "userId"), "orgCode", Store.str(account, "orgCode"),
                "orgName", Store.str(org, "orgName"), "name", Store.str(account, "name"),
                "gender", Store.str(account, "gender"), "goodAt", Store.str(account, "goodAt"),
                "deptCode", Store.str(account, "depCode"), "deptName", Store.str(account, "deptName"),
                "office", Store.str(account, "office"), "position", Store.str(account, "office"),
                "headIconUrl", Store.str(user, "headIconUrl"));
    }

    /** A NewHospitalBean: the hospital, its settings and (when given) the user's data account there. */
    private JsonObject hospital(String orgCode, JsonObject account) {
        JsonObject org = store.first("orgs", "orgCode", orgCode);
        JsonObject bean = object("orgCode", orgCode, "orgName", Store.str(org, "orgName"),
                "logoUrl", Store.str(org, "logoUrl"));
        if (org != null && org.has("organizationConfig")) {
            bean.add("organizationConfig", org.get("organizationConfig").deepCopy());
        }
        if (account != null) {
            JsonObject data = new JsonObject();
            for (String key : new String[]{"dataAccount", "dataToken", "depCode", "deptName", "isReadDisclaimer",
                    "name", "office", "userId"}) {
                data.addProperty(key, Store.str(account, key));
            }
            bean.add("userDataAccount", data);
        }
        return bean;
    }

    private JsonObject baseInfo(JsonObject user) {
        JsonObject info = new JsonObject();
        for (Map.Entry<String, JsonElement> e : user.entrySet()) {
            if (e.getValue().isJsonPrimitive() && !e.getKey().matches("password|payPassword|gesture.*|.*Balance")) {
                info.add(e.getKey(), e.getValue());
            }
        }
        return info;
    }

    private JsonObject certification(JsonObject user) {
        JsonObject cert = user.has("certification") ? user.getAsJsonObject("certification").deepCopy() : new JsonObject();
        cert.addProperty("userId", Store.str(user, "userId"));
        return cert;
    }

    private JsonObject balance(JsonObject user) {
        return object("userId", Store.str(user, "userId"), "totalBalance", money(user, "totalBalance"),
                "effectiveBalance", money(user, "effectiveBalance"));
    }

    private static String money(JsonObject user, String key) {
        return String.format("%.2f", num(user, key));
    }

    // ------------------------------------------------------------------ consultations

    private JsonObject consultations(Call c) {
        String userId = c.arg(0);
        switch (c.action) {
            case "createConsultation": {
                JsonObject row = c.params.deepCopy();
                row.addProperty("applyTime", now());
                row.addProperty("applicant", c.p("userId"));
                row.addProperty("applicantUserName", c.p("name"));
                row.addProperty("payStatus", "0");
                row.addProperty("sessionId", "");
                row.add("members", new JsonArray());
                store.insert("consultations", "consultationId", row);
                row.addProperty("token", md5(Store.str(row, "consultationId") + row.hashCode()));
                return ok(stated(row).deepCopy());
            }
            case "modifyConsultation": {
                JsonObject row = store.first("consultations", "consultationId", c.p("consultationId"));
                if (row == null) {
                    return fail("NOT_FOUND", "会诊不存在");
                }
                for (Map.Entry<String, JsonElement> e : c.params.entrySet()) {
                    if (!e.getValue().isJsonNull() && !"consultationId".equals(e.getKey())) {
                        row.add("consultationBelongs".equals(e.getKey()) ? "consultationCenterBelongs" : e.getKey(),
                                e.getValue());
                    }
                }
                row.addProperty("memberCount", String.valueOf(members(row).size()));
                return ok(null);
            }
            case "deleteConsultation":
                return store.delete("consultations", "consultationId", c.p("consultationId")) > 0
                        ? ok(null) : fail("NOT_FOUND", "会诊不存在");
            case "getConsultation":
            case "getPatientConsultation":
            case "getMedicalConsultation": {
                List<JsonObject> found = new ArrayList<JsonObject>();
                for (JsonElement e : store.table("consultations")) {
                    JsonObject row = e.getAsJsonObject();
                    boolean mine = userId.equals(Store.str(row, "applicant"));
                    boolean invited = !mine && isMember(row, userId);
                    boolean keep;
                    if ("getConsultation".equals(c.action)) {
                        String invite = c.args.size() > 3 ? c.arg(1) : "";
                        keep = "create".equals(invite) ? mine : "invited".equals(invite) ? invited : mine || invited;
                    } else if ("getPatientConsultation".equals(c.action)) {
                        // the path names the patient (patientSno) and the patient's hospital
                        keep = userId.equals(Store.str(row, "patientSno"))
                                && c.arg(1).equals(Store.str(row, "patientHospitalCode"));
                    } else {
                        // the path names the medical record the consultation was started from
                        keep = userId.equals(Store.str(row, "patientSno")) && "3".equals(Store.str(row, "consultationType"));
                    }
                    if (keep) {
                        found.add(stated(row));
                    }
                }
                int size = c.args.size();
                return ok(page(found, toInt(c.arg(size - 2)), toInt(c.arg(size - 1))));
            }
            case "getConsultationInfo":
            case "payState": {
                JsonObject row = store.first("consultations", "consultationId", userId);
                return row == null ? fail("NOT_FOUND", "会诊不存在") : ok(stated(row));
            }
            case "saveShortNumber": {
                JsonObject row = store.first("consultations", "consultationId", c.p("consultationId"));
                if (row == null) {
                    return fail("NOT_FOUND", "会诊不存在");
                }
                if (Store.str(row, "shortNumber").isEmpty()) {
                    row.addProperty("shortNumber", String.valueOf(store.table("shortNumbers").size() + 1000));
                    store.table("shortNumbers").add(c.p("consultationId"));
                }
                return ok(object("id", Store.str(row, "shortNumber")));
            }
            case "addConsultationAttachments":
                return addAttachments(c.body, "consultations", "consultationId", "consultationAttachmentId");
            case "createDiscussion": {
                JsonObject row = object("sessionId", c.p("sessionId"), "sendUserId", c.p("sendUserId"));
                row.add("members", c.params.has("members") ? c.params.get("members") : new JsonArray());
                store.delete("discussions", "sessionId", c.p("sessionId"));
                store.insert("discussions", null, row);
                return ok(null);
            }
            case "addDiscussionMember":
            case "deleteDiscussionMember": {
                // adding sends the new members (each naming its sessionId), deleting {sessionId, userIds}
                JsonElement given = c.body.isJsonArray() ? c.body : c.params.get("userIds");
                String sessionId = c.body.isJsonArray() && c.body.getAsJsonArray().size() > 0
                        ? Store.str(c.body.getAsJsonArray().get(0).getAsJsonObject(), "sessionId") : c.p("sessionId");
                JsonObject row = store.first("discussions", "sessionId", sessionId);
                if (row == null) {
                    return fail("NOT_FOUND", "讨论组不存在");
                }
                JsonArray kept = new JsonArray();
                List<String> ids = new ArrayList<String>();
                if (given != null && given.isJsonArray()) {
                    for (JsonElement e : given.getAsJsonArray()) {
                        ids.add(e.isJsonObject() ? Store.str(e.getAsJsonObject(), "userId") : e.getAsString());
                    }
                }
                for (JsonElement m : members(row)) {
                    String id = m.isJsonObject() ? Store.str(m.getAsJsonObject(), "userId") : m.getAsString();
                    if (!ids.contains(id)) {
                        kept.add(m);
                    }
                }
                if ("addDiscussionMember".equals(c.action) && given != null && given.isJsonArray()) {
                    kept.addAll(given.getAsJsonArray());
                }
                row.add("members", kept);
                return ok(null);
            }
            default:
                return fail("NOT_FOUND", "unknown request " + c.family + "/" + c.action);
        }
    }

    /**
     * Gives a consultation or referral the word and ring colour ("#RRGGBB", as the lists parse it) of its
     * state: 0 as created, 1 booked (the seed's), 10 or a referral's 3 waiting for the center's review,
     * 50 or "" (no control, or reviewed afterwards) going on, 60 finished.
     */
    private static JsonObject stated(JsonObject row) {
        String[] shown;
        switch (Store.str(row, "state")) {
            case "0":
                shown = new String[]{"申请中", "#E65100"};
                break;
            case "1":
                shown = new String[]{"已预约", "#1976D2"};
                break;
            case "3":
            case "10":
                shown = new String[]{"待审核", "#7B1FA2"};
                break;
            case "":
            case "50":
                shown = new String[]{"进行中", "#388E3C"};
                break;
            case "60":
                shown = new String[]{"已完成", "#616161"};
                break;
            default:
                return row;
        }
        row.addProperty("stateText", shown[0]);
        row.addProperty("rgb", shown[1]);
        return row;
    }

    private static JsonArray members(JsonObject row) {
        JsonElement members = row.get("members");
        return members != null && members.isJsonArray() ? members.getAsJsonArray() : new JsonArray();
    }

    private static boolean isMember(JsonObject row, String userId) {
        for (JsonElement m : members(row)) {
            if (m.isJsonObject() && userId.equals(Store.str(m.getAsJsonObject(), "userId"))) {
                return true;
            }
        }
        return false;
    }

    /** Adds Attachment rows to the "attachments" list of the rows they name by ownerKey. */
    private JsonObject addAttachments(JsonElement body, String table, String ownerKey, String idField) {
        if (body == null || !body.isJsonArray()) {
            return fail("PARAM_ERROR", "附件为空");
        }
        for (JsonElement e : body.getAsJsonArray()) {
            JsonObject attachment = e.getAsJsonObject().deepCopy();
            JsonObject owner = store.first(table, ownerKey, Store.str(attachment, ownerKey));
            if (owner == null) {
                return fail("NOT_FOUND", "附件所属记录不存在");
            }
            attachment.addProperty(idField, store.newId());
            if (!owner.has("attachments") || !owner.get("attachments").isJsonArray()) {
                owner.add("attachments", new JsonArray());
            }
            owner.getAsJsonArray("attachments").add(attachment);
        }
        return ok(null);
    }

    // ------------------------------------------------------------------ referrals

    private JsonObject referrals(Call c) {
        switch (c.action) {
            case "findByCondition": {
                JsonArray list = new JsonArray();
                for (JsonElement e : store.table("icd10")) {
                    JsonObject icd = e.getAsJsonObject();
                    if (!c.p("name").isEmpty() && (Store.str(icd, "name").contains(c.p("name"))
                            || Store.str(icd, "icdCode").toUpperCase().startsWith(c.p("name").toUpperCase()))) {
                        icd.addProperty("uses", num(icd, "uses") + 1);
                        list.add(object("icdCode", Store.str(icd, "icdCode"), "name", Store.str(icd, "name")));
                    }
                }
                return ok(list);
            }
            case "findTop": {
                List<JsonObject> icds = new ArrayList<JsonObject>();
                for (JsonElement e : store.table("icd10")) {
                    icds.add(e.getAsJsonObject());
                }
                icds.sort((a, b) -> Double.compare(num(b, "uses"), num(a, "uses")));
                JsonArray names = new JsonArray();
                for (int i = 0; i < icds.size() && i < 10; i++) {
                    names.add(Store.str(icds.get(i), "name"));
                }
                return ok(names);
            }
            case "createReferral":
            case "modifyReferral": {
                JsonObject row = "modifyReferral".equals(c.action)
                        ? store.first("referrals", "referralId", c.p("referralId")) : null;
                if ("modifyReferral".equals(c.action) && row == null) {
                    return fail("NOT_FOUND", "转诊不存在");
                }
                if (row == null) {
                    row = store.insert("referrals", "referralId", new JsonObject());
                    row.addProperty("applyTime", now());
                    row.add("members", new JsonArray());
                }
                for (Map.Entry<String, JsonElement> e : c.params.entrySet()) {
                    if (!"referralId".equals(e.getKey())) {
                        row.add(e.getKey(), e.getValue());
                    }
                }
                // the Consultation fields the app reads a referral through
                row.addProperty("transConsultationId", Store.str(row, "referralId"));
                row.addProperty("userId", Store.str(row, "applyUserId"));
                row.addProperty("orgCode", Store.str(row, "applyOrgCode"));
                row.addProperty("orgName", Store.str(row, "applyOrgName"));
                row.addProperty("departmentNo", Store.str(row, "applyDepartmentNo"));
                row.addProperty("departmentName", Store.str(row, "applyDepartmentName"));
                row.addProperty("title", Store.str(row, "tittle"));
                row.addProperty("purpose", Store.str(row, "referralPurpose"));
                row.addProperty("transConsultationType", Store.str(row, "referralType"));
                row.addProperty("patientHospital", Store.str(row, "patientOrgName"));
                row.addProperty("referralMode", true);
                return ok(object("referralId", Store.str(row, "referralId")));
            }
            case "deleteReferral":
                return store.delete("referrals", "referralId", c.p("referralId")) > 0
                        ? ok(null) : fail("NOT_FOUND", "转诊不存在");
            case "uploadOpinion": {
                JsonObject row = store.first("referrals", "referralId", c.p("referralId"));
                if (row == null) {
                    return fail("NOT_FOUND", "转诊不存在");
                }
                JsonObject member = null;
                for (JsonElement m : members(row)) {
                    if (c.p("userId").equals(Store.str(m.getAsJsonObject(), "userId"))) {
                        member = m.getAsJsonObject();
                    }
                }
                if (member == null) {
                    JsonObject user = store.first("users", "userId", c.p("userId"));
                    member = object("userId", c.p("userId"), "name", Store.str(user, "name"));
                    row.getAsJsonArray("members").add(member);
                }
                member.addProperty("referralOpinion", c.p("referralOpinion"));
                member.addProperty("opinionTime", now());
                row.addProperty("state", c.p("state"));
                return ok(null);
            }
            case "addReferralAttachments":
                return addAttachments(c.body, "referrals", "referralId", "referralAttachmentId");
            case "getReferralInfo": {
                JsonObject row = store.first("referrals", "referralId", c.arg(0));
                return row == null ? fail("NOT_FOUND", "转诊不存在") : ok(stated(row));
            }
            case "getReferral":
            case "getMedicalReferral":
            case "getPatientReferral": {
                String userId = c.arg(0);
                List<JsonObject> found = new ArrayList<JsonObject>();
                for (JsonElement e : store.table("referrals")) {
                    JsonObject row = e.getAsJsonObject();
                    boolean mine = userId.equals(Store.str(row, "applyUserId"));
                    boolean invited = !mine && (isMember(row, userId)
                            || store.first("dataAccounts", "userId", userId, "orgCode",
                            Store.str(row, "referralOrgCode")) != null);
                    boolean keep;
                    if ("getReferral".equals(c.action)) {
                        String state = c.args.size() > 3 ? c.arg(1) : "";
                        keep = "create".equals(state) ? mine : "invited".equals(state) ? invited : mine || invited;
                    } else if ("getPatientReferral".equals(c.action)) {
                        keep = userId.equals(Store.str(row, "patientSno")) && c.arg(1).equals(Store.str(row, "patientOrgCode"));
                    } else {
                        keep = userId.equals(Store.str(row, "patientSno"));
                    }
                    if (keep) {
                        found.add(stated(row));
                    }
                }
                int size = c.args.size();
                return ok(page(found, toInt(c.arg(size - 2)), toInt(c.arg(size - 1))));
            }
            default:
                return fail("NOT_FOUND", "unknown request referral/" + c.action);
        }
    }

    // ------------------------------------------------------------------ medical records

    private JsonObject medical(Call c) {
        switch (c.action) {
            case "createMedical": {
                if (c.p("userId").isEmpty()) {
                    return fail("PARAM_ERROR", "userId 为空");
                }
                JsonObject row = c.params.deepCopy();
                row.remove("medicalId");
                row.addProperty("createTime", now());
                store.insert("medicals", "medicalId", row);
                if (row.has("detail") && row.get("detail").isJsonObject()) {
                    row.getAsJsonObject("detail").addProperty("medicalId", Store.str(row, "medicalId"));
                }
                return ok(row);
            }
            case "modifyMedical":
            case "modifyMedicalState": {
                JsonObject row = store.first("medicals", "medicalId", c.p("medicalId"));
                if (row == null) {
                    return fail("NOT_FOUND", "病历不存在");
                }
                for (Map.Entry<String, JsonElement> e : c.params.entrySet()) {
                    // an empty value ("" or []) is one the request does not set: the stored one stays
                    if (!e.getValue().isJsonNull() && !e.getValue().toString().matches("\"\"|\\[]")) {
                        row.add(e.getKey(), e.getValue());
                    }
                }
                return ok(null);
            }
            case "deleteMedical":
                return store.delete("medicals", "medicalId", c.p("medicalId"), "userId", c.p("userId")) > 0
                        ? ok(null) : fail("NOT_FOUND", "病历不存在");
            case "getMedicalInfo": {
                JsonObject row = store.first("medicals", "medicalId", c.arg(0));
                return row == null ? fail("NOT_FOUND", "病历不存在") : ok(row);
            }
            case "getMedicalList":
                return ok(copy(store.where("medicals", "userId", c.arg(0))));
            case "addMedicalAttachments":
                return addAttachments(c.body, "medicals", "medicalId", "medicalAttachmentId");
            case "deleteMedicalAttachment":
            case "modifyMedicalAttachment": {
                boolean modify = "modifyMedicalAttachment".equals(c.action);
                JsonArray changed = modify && c.body.isJsonArray() ? c.body.getAsJsonArray() : new JsonArray();
                if (modify && c.body.isJsonObject()) {
                    changed.add(c.body);
                }
                List<String> ids = new ArrayList<String>();
                if (c.params.has("attachmentIds")) {
                    for (JsonElement e : c.params.getAsJsonArray("attachmentIds")) {
                        ids.add(e.getAsString());
                    }
                }
                for (JsonElement e : changed) {
                    ids.add(Store.str(e.getAsJsonObject(), "medicalAttachmentId"));
                }
                int hits = 0;
                for (JsonElement m : store.table("medicals")) {
                    JsonArray attachments = m.getAsJsonObject().getAsJsonArray("attachments");
                    for (int i = attachments == null ? -1 : attachments.size() - 1; i >= 0; i--) {
                        JsonObject a = attachments.get(i).getAsJsonObject();
                        int at = ids.indexOf(Store.str(a, "medicalAttachmentId"));
                        if (at >= 0) {
                            hits++;
                            if (modify) {
                                for (Map.Entry<String, JsonElement> f : changed.get(at - (ids.size() - changed.size()))
                                        .getAsJsonObject().entrySet()) {
                                    a.add(f.getKey(), f.getValue());
                                }
                            } else {
                                attachments.remove(i);
                            }
                        }
                    }
                }
                return hits > 0 ? ok(null) : fail("NOT_FOUND", "附件不存在");
            }
            default:
                return fail("NOT_FOUND", "unknown request medical/" + c.action);
        }
    }

    private String medicalHtml(String medicalId) {
        JsonObject row = store.first("medicals", "medicalId", medicalId);
        if (row == null) {
            return "<html><body>病历不存在</body></html>";
        }
        StringBuilder html = new StringBuilder("<html><body><table>");
        for (String key : new String[]{"patientName", "patientGender", "patientAge", "overView", "diseasesName"}) {
            html.append("<tr><td>").append(key).append("</td><td>")
                    .append(Store.str(row, key).replace("<", "&lt;")).append("</td></tr>");
        }
        return html.append("</table></body></html>").toString();
    }

    // ------------------------------------------------------------------ remote rounds, photos, academic, PACS

    private JsonObject remoteRounds(Call c) {
        switch (c.action) {
            case "createRemoteRound": {
                JsonObject row = c.params.deepCopy();
                row.addProperty("createDate", now());
                row.add("remoteRoundAttachments", c.params.has("attachments") ? c.params.get("attachments") : new JsonArray());
                row.remove("attachments");
                return ok(store.insert("remoteRounds", "id", row));
            }
            case "getRemoteRoundList":
                return ok(copy(store.where("remoteRounds", "orgCode", c.arg(0), "patientSno", c.arg(1))));
            case "deleteRemoteRound":
                return store.delete("remoteRounds", "id", c.arg(0)) > 0 ? ok(null) : fail("NOT_FOUND", "查房记录不存在");
            default:
                return fail("NOT_FOUND", "unknown request remoteRound/" + c.action);
        }
    }

    private JsonObject photos(Call c) {
        switch (c.action) {
            case "getPhotoLabels": {
                JsonArray list = new JsonArray();
                for (JsonElement e : store.table("photoLabels")) {
                    JsonObject label = e.getAsJsonObject();
                    if ("1".equals(Store.str(label, "isPublic")) || c.arg(0).equals(Store.str(label, "userId"))) {
                        list.add(label);
                    }
                }
                return ok(list);
            }
            case "savePhotoLabel": {
                if (c.p("name").isEmpty()) {
                    return fail("PARAM_ERROR", "标签名为空");
                }
                JsonObject row = object("userId", c.p("userId"), "name", c.p("name"), "isPublic", c.p("isPublic"),
                        "createTime", now());
                return ok(store.insert("photoLabels", "id", row));
            }
            case "getPhotoTemplate":
                return ok(copy(store.table("photoTemplates")));
            case "createPhotoAttachment":
                return ok(store.insert("photoAttachments", "id", c.params.deepCopy()));
            case "getPhotoAttachmentByPatient":
                return ok(copy(store.where("photoAttachments", "orgCode", c.arg(0), "patientSno", c.arg(1))));
            case "getPhotos":
                return ok(copy(store.where("photoAttachments", "attachmentOwner", c.arg(0))));
            case "savePhotoAttachmentLinks": {
                JsonObject row = store.first("photoAttachments", "id", c.arg(0));
                if (row == null) {
                    return fail("NOT_FOUND", "图片不存在");
                }
                JsonArray labels = new JsonArray();
                if (c.body.isJsonArray()) {
                    for (JsonElement e : c.body.getAsJsonArray()) {
                        JsonObject label = store.first("photoLabels", "id", Store.str(e.getAsJsonObject(), "photoLabelId"));
                        if (label != null) {
                            labels.add(label);
                        }
                    }
                }
                row.add("photoLabels", labels);
                return ok(null);
            }
            case "deletePhotoAttachment":
                return store.delete("photoAttachments", "id", c.arg(0)) > 0 ? ok(null) : fail("NOT_FOUND", "图片不存在");
            default:
                return fail("NOT_FOUND", "unknown request photo/" + c.action);
        }
    }

    private JsonObject academic(Call c) {
        switch (c.action) {
            case "list": {
                JsonArray list = new JsonArray();
                for (JsonElement row : page(store.where("academics"), toInt(c.arg(1)), toInt(c.arg(2)))) {
                    JsonObject bean = row.getAsJsonObject();
                    JsonArray likers = bean.has("likers") ? bean.getAsJsonArray("likers") : new JsonArray();
                    bean.addProperty("likes", String.valueOf(likers.size()));
                    bean.addProperty("isLike", likers.contains(new JsonPrimitive(c.arg(0))) ? "1" : "0");
                    bean.remove("likers");
                    list.add(bean);
                }
                return ok(list);
            }
            case "comment": {
                JsonObject row = store.first("academics", "id", c.p("academicId"));
                if (row == null || c.p("content").isEmpty()) {
                    return fail("PARAM_ERROR", row == null ? "病例不存在" : "评论为空");
                }
                if (!row.has("academicComments")) {
                    row.add("academicComments", new JsonArray());
                }
                JsonObject comment = c.params.deepCopy();
                comment.addProperty("id", store.newId());
                comment.addProperty("createTime", now());
                row.getAsJsonArray("academicComments").add(comment);
                return ok(null);
            }
            case "likes": {
                JsonObject row = store.first("academics", "id", c.p("academicId"));
                if (row == null) {
                    return fail("NOT_FOUND", "病例不存在");
                }
                if (!row.has("likers")) {
                    row.add("likers", new JsonArray());
                }
                JsonArray likers = row.getAsJsonArray("likers");
                JsonPrimitive me = new JsonPrimitive(c.p("userId"));
                boolean liked = likers.remove(me);
                if (!liked) {
                    likers.add(me);
                }
                return ok(object("isLike", liked ? "0" : "1", "likes", String.valueOf(likers.size())));
            }
            default:
                return fail("NOT_FOUND", "unknown request academic/" + c.action);
        }
    }

    private JsonObject pacs(Call c) {
        switch (c.action) {
            case "findDeptByModality": {
                JsonArray depts = new JsonArray();
                for (JsonObject report : store.where("pacsTemplates", "modality", c.p("modality"))) {
                    JsonPrimitive kind = new JsonPrimitive(Store.str(report, "deptKind"));
                    if (!depts.contains(kind)) {
                        depts.add(kind);
                    }
                }
                return ok(depts);
            }
            case "findByModalityAndDeptKind": {
                JsonArray items = new JsonArray();
                for (JsonObject report : store.where("pacsTemplates", "modality", c.p("modality"), "deptKind", c.p("deptKind"))) {
                    JsonArray item = new JsonArray();
                    item.add(Store.str(report, "name"));
                    item.add(toInt(Store.str(report, "reportId")));
                    items.add(item);
                }
                return ok(items);
            }
            case "findReport": {
                JsonObject report = store.first("pacsTemplates", "reportId", c.p("reportId"));
                return report == null ? fail("NOT_FOUND", "模板不存在")
                        : ok(object("conclusion", Store.str(report, "conclusion"), "report", Store.str(report, "report")));
            }
            default:
                return fail("NOT_FOUND", "unknown request pan/" + c.action);
        }
    }

    // ------------------------------------------------------------------ SOAP

    private String soap(String envelope) {
        Element root;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            root = factory.newDocumentBuilder()
                    .parse(new ByteArrayInputStream(envelope.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalArgumentException("bad SOAP envelope: " + e.getMessage());
        }
        Element body = child(root, "Body");
        Element operation = body == null ? null : firstElement(body);
        if (operation == null) {
            throw new IllegalArgumentException("SOAP body is empty");
        }
        JsonObject params = new JsonObject();
        for (Node n = operation.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                params.addProperty(n.getLocalName() != null ? n.getLocalName() : n.getNodeName(), n.getTextContent());
            }
        }
        Call c = new Call();
        c.params = params;
        String op = operation.getLocalName() != null ? operation.getLocalName() : operation.getNodeName();
        JsonObject result = soapOperation(op, c);
        String ns = operation.getNamespaceURI() == null ? "" : operation.getNamespaceURI();
        String envNs = root.getNamespaceURI() == null ? "http://schemas.xmlsoap.org/soap/envelope/" : root.getNamespaceURI();
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"" + envNs + "\"><soap:Body>"
                + "<ns:" + op + "Response xmlns:ns=\"" + xml(ns) + "\"><return>" + xml(gson.toJson(result))
                + "</return></ns:" + op + "Response></soap:Body></soap:Envelope>";
    }

    private static Element child(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && localName.equals(n.getLocalName())) {
                return (Element) n;
            }
        }
        return null;
    }

    private static Element firstElement(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static JsonObject status(String code, String message, Object data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("statusCode", code);
        reply.addProperty("statusMsg", message);
        reply.addProperty("data", data == null ? "" : data instanceof JsonElement ? data.toString() : data.toString());
        return reply;
    }

    private JsonObject soapOperation(String op, Call c) {
        JsonObject user = store.first("users", "userId", c.p("userId"));
        switch (op) {
            case "getPhoneCode": {
                String phone = c.p("phoneNumber");
                if (!phone.matches("1\\d{10}")) {
                    return status("2033", "手机号码格式不正确", null);
                }
                sendCode(phone);
                return status("0", SUCCESS, object("securityCode", smsCodes.get(phone)));
            }
            case "getExpertList": {
                JsonArray list = new JsonArray();
                for (JsonElement e : store.table("experts")) {
                    JsonObject expert = e.getAsJsonObject();
                    JsonObject org = store.first("orgs", "orgCode", Store.str(expert, "orgCode"));
                    String address = Store.str(org, "province") + Store.str(org, "city") + Store.str(org, "orgName");
                    if (address.contains(c.p("address")) && Store.str(expert, "departmentName").contains(c.p("department"))
                            && Store.str(expert, "role").contains(c.p("professional"))) {
                        list.add(object("expertId", Store.str(expert, "userId"), "userId", Store.str(expert, "userId"),
                                "name", Store.str(expert, "name"), "gender", Store.str(expert, "gender"),
                                "department", Store.str(expert, "departmentName"),
                                "professional", Store.str(expert, "role"), "goodAt", Store.str(expert, "goodAt"),
                                "headImageUrl", Store.str(expert, "faceUrl"), "hospitalCode", Store.str(org, "orgCode"),
                                "hospitalName", Store.str(org, "orgName")));
                    }
                }
                return status("0", SUCCESS, list);
            }
            case "searchCode": {
                Map<String, String> codes = new LinkedHashMap<String, String>();
                for (JsonElement e : store.table("icd10")) {
                    JsonObject icd = e.getAsJsonObject();
                    if (Store.str(icd, "icdCode").toUpperCase().startsWith(c.p("code").toUpperCase())
                            && Store.str(icd, "name").contains(c.p("name"))) {
                        codes.put(Store.str(icd, "icdCode"), Store.str(icd, "name"));
                    }
                }
                return status("0", SUCCESS, gson.toJson(codes));
            }
            case "getAllPaper":
                return status("0", SUCCESS, copy(store.table("papers")));
            case "Receivables": {
                JsonObject redirect = store.first("medicalRedirects", "medicalRedirectId", c.p("medicalRedirectId"));
                if (redirect == null || !c.p("receiverId").equals(Store.str(redirect, "receiverId"))) {
                    return status("6001", "转发记录不存在", null);
                }
                if ("1".equals(Store.str(redirect, "received"))) {
                    return status("6002", "已收款", null);
                }
                JsonObject receiver = store.first("users", "userId", c.p("receiverId"));
                redirect.addProperty("received", "1");
                if (receiver != null) {
                    receiver.addProperty("totalBalance", num(receiver, "totalBalance") + num(redirect, "fee") / 100);
                    receiver.addProperty("effectiveBalance", num(receiver, "effectiveBalance") + num(redirect, "fee") / 100);
                }
                return status("0", SUCCESS, null);
            }
            case "AnswerRedirectMedical": {
                JsonObject redirect = store.first("medicalRedirects", "medicalRedirectId", c.p("medicalRedirectId"));
                if (redirect == null || !c.p("receiverId").equals(Store.str(redirect, "receiverId"))) {
                    return status("6001", "转发记录不存在", null);
                }
                for (Map.Entry<String, JsonElement> e : c.params.entrySet()) {
                    redirect.add(e.getKey(), e.getValue());
                }
                return status("0", SUCCESS, null);
            }
            case "RedirectMedical": {
                JsonObject sender = store.first("users", "userId", c.p("senderId"));
                if (sender == null || store.first("users", "userId", c.p("receiverId")) == null) {
                    return status("2001", "用户不存在", null);
                }
                if (store.first("medicals", "medicalId", c.p("userMedicalId")) == null) {
                    return status("6001", "病历不存在", null);
                }
                // totalFee is in fen, balances in yuan
                double fee = num(c.params, "totalFee");
                if (fee / 100 > num(sender, "effectiveBalance")) {
                    return status("6003", "余额不足", null);
                }
                sender.addProperty("effectiveBalance", num(sender, "effectiveBalance") - fee / 100);
                sender.addProperty("totalBalance", num(sender, "totalBalance") - fee / 100);
                JsonObject row = c.params.deepCopy();
                row.addProperty("fee", fee);
                row.addProperty("createTime", now());
                store.insert("medicalRedirects", "medicalRedirectId", row);
                return status("0", SUCCESS, object("medicalRedirectId", Store.str(row, "medicalRedirectId")));
            }
            case "uploadMedicalAttachment": {
                JsonObject medical = store.first("medicals", "medicalId", c.p("userMedicalId"));
                if (medical == null) {
                    return status("6001", "病历不存在", null);
                }
                JsonArray attachments = new JsonParser().parse(c.p("attachmentJson")).getAsJsonArray();
                if (!medical.has("attachments")) {
                    medical.add("attachments", new JsonArray());
                }
                for (JsonElement e : attachments) {
                    e.getAsJsonObject().addProperty("medicalAttachmentId", store.newId());
                    medical.getAsJsonArray("attachments").add(e);
                }
                return status("0", SUCCESS, attachments);
            }
            default:
                break;
        }
        if (user == null) {
            return status("2001", "用户不存在", null);
        }
        String userId = c.p("userId");
        switch (op) {
            case "certification": {
                JsonObject cert = object("userId", userId, "idCardNo", c.p("idCardNo"), "idCardUrl", c.p("idCardUrl"),
                        "licenseUrl", c.p("licenseUrl"), "remark", c.p("remark"), "uploadTime", now(), "state", "1");
                user.add("certification", cert);
                return status("0", SUCCESS, cert);
            }
            case "selectBalance":
                return status("0", SUCCESS, balance(user));
            case "selectAllDataAccount": {
                JsonArray list = new JsonArray();
                for (JsonObject account : store.where("dataAccounts", "userId", userId)) {
                    // a flat SelectedHospital: the hospital, its settings and the account
                    JsonObject org = store.first("orgs", "orgCode", Store.str(account, "orgCode"));
                    JsonObject info = new JsonObject();
                    for (JsonObject part : new JsonObject[]{account, org,
                            org == null ? null : org.getAsJsonObject("organizationConfig")}) {
                        for (Map.Entry<String, JsonElement> e : part == null ? new JsonObject().entrySet() : part.entrySet()) {
                            if (e.getValue().isJsonPrimitive() && !e.getKey().startsWith("data")) {
                                info.add(e.getKey(), e.getValue());
                            }
                        }
                    }
                    info.addProperty("vpnUser", Store.str(info, "vpnUsername"));
                    list.add(object("dataAccount", Store.str(account, "dataAccount"),
                            "dataToken", Store.str(account, "dataToken"), "orgInfo", gson.toJson(info)));
                }
                return status("0", SUCCESS, list);
            }
            case "bindPhoneNumber": {
                JsonObject other = store.first("users", "phone", c.p("phoneNumber"));
                if (other != null && other != user) {
                    return status("2031", "该手机号已绑定", null);
                }
                String code = smsCodes.get(c.p("phoneNumber"));
                if (code == null || !code.equals(c.p("securityCode"))) {
                    return status("2034", "验证码错误", null);
                }
                user.addProperty("phone", c.p("phoneNumber"));
                return status("0", SUCCESS, null);
            }
            case "verifyPayPassword":
                // the dialog sends the password as typed; setPayPassword stored its MD5
                return !Store.str(user, "payPassword").isEmpty()
                        && Store.str(user, "payPassword").equalsIgnoreCase(md5(c.p("payPassword")))
                        ? status("0", SUCCESS, null) : status("2041", "支付密码错误", null);
            case "getCarNumsListByUserId": {
                JsonArray cards = new JsonArray();
                for (JsonObject card : store.where("bankCards", "userId", userId)) {
                    cards.add(object("cardNumber", Store.str(card, "cardNumber"), "cardOrg", Store.str(card, "cardOrg")));
                }
                return status("0", SUCCESS, cards);
            }
            case "selectWeChatDoctor": {
                JsonObject doctor = store.first("wechatDoctors", "userId", userId);
                return doctor == null ? status("4001", "未开通在线咨询", null) : status("0", SUCCESS, doctor);
            }
            case "addUserCloudImage": {
                if (store.first("cloudImages", "userId", userId, "studyId", c.p("studyId")) != null) {
                    return status("5004", "该检查已存在", null);
                }
                JsonObject row = c.params.deepCopy();
                row.addProperty("createTime", now());
                store.insert("cloudImages", "id", row);
                return status("0", SUCCESS, row);
            }
            default:
                return status("9999", "unknown operation " + op, null);
        }
    }

    // ------------------------------------------------------------------ helpers

    private static JsonObject object(String... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            o.addProperty(keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    private static JsonArray copy(Iterable<? extends JsonElement> rows) {
        JsonArray list = new JsonArray();
        for (JsonElement row : rows) {
            list.add(row.deepCopy());
        }
        return list;
    }

    /** One page of the rows, newest first; pages count from 1. */
    private static JsonArray page(List<JsonObject> rows, int page, int size) {
        JsonArray list = new JsonArray();
        for (int i = rows.size() - 1 - Math.max(0, page - 1) * Math.max(size, 0), n = 0;
             i >= 0 && (size <= 0 || n < size); i--, n++) {
            list.add(rows.get(i).deepCopy());
        }
        return list;
    }

    private static double num(JsonObject row, String key) {
        try {
            return Double.parseDouble(Store.str(row, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

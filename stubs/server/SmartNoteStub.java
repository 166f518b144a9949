package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the smart-note server (the PC side of the smart note), which can't be had: an HTTPS
 * server on 127.0.0.1 (certificate smartnote.p12, password "smartnote", which the device must
 * trust) holding each session's notes in memory. The PC shows the QR code
 * "annetNote;127.0.0.1;PORT;UUID" of a session (newSession); the app logs in with it
 * (/note/appLogin?userId&uuid) and then reads and writes that session's notes: getNotes (page from
 * the newest, size), sendNote (msgContent), getNewNotes (after lastTime) and deleteNote (msgId).
 * Answers {code, message, data}.
 */
public final class SmartNoteStub {
    private static final char[] PASSWORD = "smartnote".toCharArray();

    private final Map<String, String> users = new HashMap<String, String>();
    private final Map<String, List<Map<String, String>>> notes = new HashMap<String, List<Map<String, String>>>();
    private final Gson gson = new Gson();
    private HttpsServer server;
    private int lastId;

    public static SmartNoteStub start() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/server/smartnote.p12")) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(factory.getKeyManagers(), null, null);
        SmartNoteStub stub = new SmartNoteStub();
        stub.server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        stub.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        stub.server.createContext("/note/", stub::handle);
        stub.server.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** A new session, as the PC shows it in its QR code; returns its uuid. */
    public synchronized String newSession() {
        String uuid = UUID.randomUUID().toString();
        users.put(uuid, "");
        notes.put(uuid, new ArrayList<Map<String, String>>());
        return uuid;
    }

    /** The texts of a session's notes, oldest first. */
    public synchronized List<String> noteTexts(String uuid) {
        List<String> texts = new ArrayList<String>();
        for (Map<String, String> note : notes.get(uuid)) {
            texts.add(note.get("msgContent"));
        }
        return texts;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String op = exchange.getRequestURI().getPath().substring("/note/".length());
        String uuid = String.valueOf(q.get("uuid"));
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("code", "OK");
        reply.put("message", "success");
        List<Map<String, String>> list = notes.get(uuid);
        if (list == null) {
            reply.put("code", "FAIL");
            reply.put("message", "二维码已失效");
        } else if ("appLogin".equals(op)) {
            users.put(uuid, String.valueOf(q.get("userId")));
        } else if (users.get(uuid).isEmpty() || !users.get(uuid).equals(q.get("userId"))) {
            reply.put("code", "FAIL");
            reply.put("message", "未登录");
        } else if ("getNotes".equals(op)) {
            int size = Integer.parseInt(q.get("size"));
            int end = Math.max(0, list.size() - Integer.parseInt(q.get("page")) * size);
            reply.put("data", new ArrayList<Map<String, String>>(list.subList(Math.max(0, end - size), end)));
        } else if ("sendNote".equals(op)) {
            Map<String, String> note = new LinkedHashMap<String, String>();
            note.put("msgId", String.valueOf(++lastId));
            note.put("msgContent", q.get("msgContent"));
            note.put("msgSource", "1");
            note.put("msgTime", String.valueOf(System.currentTimeMillis() / 1000));
            list.add(note);
            reply.put("data", note);
        } else if ("getNewNotes".equals(op)) {
            long after = q.get("lastTime") == null || q.get("lastTime").isEmpty() ? 0 : Long.parseLong(q.get("lastTime"));
            List<Map<String, String>> newer = new ArrayList<Map<String, String>>();
            for (Map<String, String> note : list) {
                if (Long.parseLong(note.get("msgTime")) > after) {
                    newer.add(note);
                }
            }
            reply.put("data", newer);
        } else if (!"deleteNote".equals(op) || !list.removeIf(note -> note.get("msgId").equals(q.get("msgId")))) {
            reply.put("code", "FAIL");
            reply.put("message", "笔记不存在");
        }
        byte[] body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}

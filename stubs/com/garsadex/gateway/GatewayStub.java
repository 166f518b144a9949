/*
 * Answers four POST paths with JSON and HTTP status 200, putting 0 or an error number in "code";
 * login and password-change messages are in Chinese unless the request's Auth.Device.language is
 * en_US. A password, twfid or ticket login that passes records a fresh twfid and a fresh ticket
 * for the account and replies next = 17. Each ticket works for one login only, because it is
 * removed on use, while a twfid stays valid until /logout names it. Accounts, sessions and tickets
 * are kept only in memory, so a changed password is lost when the server restarts. An unknown
 * login type gets code 7 and an unknown path gets code 1.
 */
package com.garsadex.gateway;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the hospital's VPN gateway, which can't be had. A small JSON-over-HTTP server on
 * this machine that the client stand-in com.garsadex.ssl.GarsadexAuth talks to. It checks logins
 * against its own account settings and never lets a wrong password in.
 * <p>
 * Start: {@code java com.garsadex.gateway.GatewayStub gateway.properties}, settings:
 * {@code host} (default 127.0.0.1), {@code port} (default 4430), {@code account.NAME=PASSWORD}
 * for each account.
 * The app finds the gateway through the hospital's VPN address and port (vpnIp / vpnPort of the
 * hospital settings its server sends), which must name this host and port.
 */
public final class GatewayStub {
    private static final int AUTH_PASSWORD = 1;
    private static final int AUTH_TWFID = 16;
    private static final int AUTH_TICKET = 2048;
    private static final int ALL_DONE = 17;

    // the numbers of com.garsadex.ssl.common.ErrorCode the client maps them to
    private static final int ERR_OTHER = 1;
    private static final int ERR_AUTH_PARAM_EMPTY = 6;
    private static final int ERR_AUTH_TYPE_UNSUPPORTED = 7;
    private static final int ERR_AUTH_FAILED = 15;

    private final Map<String, String> mPasswords = new ConcurrentHashMap<String, String>();
    private final Map<String, String> mSessions = new ConcurrentHashMap<String, String>();
    private final Map<String, String> mTickets = new ConcurrentHashMap<String, String>();
    private final Gson mGson = new Gson();

    private GatewayStub(Properties settings) {
        for (String key : settings.stringPropertyNames()) {
            if (key.startsWith("account.")) {
                mPasswords.put(key.substring("account.".length()), settings.getProperty(key));
            }
        }
    }

    public static HttpServer start(Properties settings) throws IOException {
        final GatewayStub gateway = new GatewayStub(settings);
        HttpServer server = HttpServer.create(new InetSocketAddress(
                InetAddress.getByName(settings.getProperty("host", "127.0.0.1")),
                Integer.parseInt(settings.getProperty("port", "4430"))), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                gateway.handle(exchange);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(args.length > 0 ? args[0] : "gateway.properties")) {
            settings.load(new InputStreamReader(in, "UTF-8"));
        }
        HttpServer server = start(settings);
        System.out.println("VPN gateway stand-in listening on " + server.getAddress());
    }

    private void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        InputStream in = exchange.getRequestBody();
        for (int n; (n = in.read(buf)) != -1; ) {
            data.write(buf, 0, n);
        }
        Map<?, ?> request = mGson.fromJson(data.toString("UTF-8"), Map.class);
        if (request == null) {
            request = new HashMap<String, Object>();
        }
        boolean english = "en_US".equals(request.get("Auth.Device.language"));
        Map<String, Object> reply;
        switch (exchange.getRequestURI().getPath()) {
            case "/init":
                reply = ok();
                break;
            case "/login":
                reply = login(request, english);
                break;
            case "/logout":
                mSessions.remove(String.valueOf(request.get("twfid")));
                reply = ok();
                break;
            case "/password":
                reply = changePassword(request, english);
                break;
            default:
                reply = error(ERR_OTHER, "unknown request " + exchange.getRequestURI().getPath());
                break;
        }
        byte[] body = mGson.toJson(reply).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private Map<String, Object> login(Map<?, ?> request, boolean english) {
        Object type = request.get("type");
        int authType = type instanceof Number ? ((Number) type).intValue() : -1;
        String name;
        switch (authType) {
            case AUTH_PASSWORD: {
                name = text(request, "NamePasswordAuth.name");
                String password = text(request, "NamePasswordAuth.password");
                if (name.isEmpty()) {
                    return error(ERR_AUTH_PARAM_EMPTY, english ? "User name is empty" : "用户名为空");
                }
                if (!password.equals(mPasswords.get(name))) {
                    return error(ERR_AUTH_FAILED, english ? "Wrong user name or password" : "用户名或密码错误");
                }
                break;
            }
            case AUTH_TWFID:
                name = mSessions.get(text(request, "ZkyTwfidAuth.twfid"));
                if (name == null) {
                    return error(ERR_AUTH_FAILED, english ? "Session is invalid" : "会话已失效");
                }
                break;
            case AUTH_TICKET:
                name = mTickets.remove(text(request, "auth.ticket.key"));
                if (name == null) {
                    return error(ERR_AUTH_FAILED, english ? "Ticket auth failed" : "免密认证失败");
                }
                break;
            default:
                return error(ERR_AUTH_TYPE_UNSUPPORTED,
                        (english ? "Auth type not offered by this gateway: " : "网关不支持该认证方式：") + authType);
        }
        String twfid = UUID.randomUUID().toString().replace("-", "");
        String ticket = UUID.randomUUID().toString().replace("-", "");
        mSessions.put(twfid, name);
        mTickets.put(ticket, name);
        Map<String, Object> reply = ok();
        reply.put("next", ALL_DONE);
        reply.put("twfid", twfid);
        reply.put("ticket", ticket);
        return reply;
    }

    private Map<String, Object> changePassword(Map<?, ?> request, boolean english) {
        String name = mSessions.get(text(request, "twfid"));
        if (name == null) {
            return error(ERR_AUTH_FAILED, english ? "Session is invalid" : "会话已失效");
        }
        String newPassword = text(request, "new");
        if (!text(request, "old").equals(mPasswords.get(name))) {
            return error(ERR_AUTH_FAILED, english ? "Old password is wrong" : "旧密码错误");
        }
        if (newPassword.isEmpty()) {
            return error(ERR_AUTH_PARAM_EMPTY, english ? "The new password is empty" : "新密码为空");
        }
        mPasswords.put(name, newPassword);
        Map<String, Object> reply = ok();
        reply.put("message", english ? "Password changed" : "密码修改成功");
        return reply;
    }

    private static String text(Map<?, ?> request, String key) {
        Object value = request.get(key);
        return value == null ? "" : value.toString();
    }

    private static Map<String, Object> ok() {
        Map<String, Object> reply = new HashMap<String, Object>();
        reply.put("code", 0);
        return reply;
    }

    private static Map<String, Object> error(int code, String error) {
        Map<String, Object> reply = new HashMap<String, Object>();
        reply.put("code", code);
        reply.put("error", error);
        return reply;
    }
}

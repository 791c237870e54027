package com.syrizo.stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * A stand-in for the Baijiacloud live-room API, for local runs and tests; it is not that service.
 * Paths: /room/create, /room/update, /room/delete, /room/getPlaybackToken. Params come from the
 * query string and the form body; partner_id and sign are checked, rooms are kept in memory, and
 * every answer is {"code":0,"msg":"","data":{...}}, or a non-zero code and a message.
 * Start: java -cp ... com.syrizo.stubs.BaijiacloudStub port partnerId partnerKey
 */
public class BaijiacloudStub {

    private final HttpServer server;
    private final String partnerId;
    private final String partnerKey;
    private final Map<String, Map<String, String>> rooms = new ConcurrentHashMap<>();
    private final AtomicLong lastRoomId = new AtomicLong();
    private final Gson gson = new Gson();

    public BaijiacloudStub(int port, String partnerId, String partnerKey) throws IOException {
        this.partnerId = partnerId;
        this.partnerKey = partnerKey;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/room/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        BaijiacloudStub stub = new BaijiacloudStub(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("Baijiacloud stand-in on http://localhost:" + stub.getPort() + "/room/");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The params a room was last created or updated with, or null once it is deleted. */
    public Map<String, String> getRoom(String roomId) {
        return rooms.get(roomId);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        byte[] body = gson.toJson(answer(exchange.getRequestURI().getPath(), params)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            String[] nameValue = pair.split("=", 2);
            params.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
    }

    private Map<String, Object> answer(String path, Map<String, String> params) {
        if (!partnerId.equals(params.get("partner_id")) || !sign(params).equals(params.get("sign"))) {
            return result(1001, "partner_id or sign is wrong", null);
        }
        String roomId = params.get("room_id");
        if (path.equals("/room/create")) {
            roomId = String.valueOf(lastRoomId.incrementAndGet());
            rooms.put(roomId, params);
            return result(0, "", Map.of("room_id", roomId, "admin_code", code(), "teacher_code", code(),
                    "student_code", code()));
        }
        if (roomId == null || !rooms.containsKey(roomId)) {
            return result(2001, "room_id " + roomId + " does not exist", null);
        }
        switch (path) {
            case "/room/update":
                rooms.put(roomId, params);
                return result(0, "", Map.of());
            case "/room/delete":
                rooms.remove(roomId);
                return result(0, "", Map.of("room_id", roomId));
            case "/room/getPlaybackToken":
                return result(0, "", Map.of("token", UUID.randomUUID().toString().replace("-", "")));
            default:
                return result(404, "no such path " + path, null);
        }
    }

    /** md5 hex of the sorted name=value pairs but sign, joined by "&", with partner_key last. */
    private String sign(Map<String, String> params) {
        StringBuilder signData = new StringBuilder();
        new TreeMap<>(params).forEach((name, value) -> {
            if (!name.equals("sign")) {
                signData.append(name).append('=').append(value).append('&');
            }
        });
        return DigestUtils.md5Hex(signData.append("partner_key=").append(partnerKey).toString());
    }

    private static String code() {
        return String.valueOf(100000 + (int) (Math.random() * 900000));
    }

    private static Map<String, Object> result(int code, String msg, Object data) {
        Map<String, Object> result = new HashMap<>();
        result.put("code", code);
        result.put("msg", msg);
        result.put("data", data);
        return result;
    }
}

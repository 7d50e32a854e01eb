package taskserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the task center's server, which can't be had here: the API paths that the task SDK
 * calls, served from the small data file tasks.json beside it (apps, orders, each user's records).
 * Answers are {"code","msg","data"}; every path but the token one needs a token it has issued.
 * Run it alone with {@code main [port]} (port 8090 by default), or in-process with port 0.
 */
public final class TaskServer {
    private final HttpServer server;
    private final JSONObject data;
    /** appId/thirdUserId -> the user's id */
    private final Map<String, String> users = new ConcurrentHashMap<>();
    /** token -> thirdUserId */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    public TaskServer(int port) throws IOException {
        try (InputStream in = TaskServer.class.getResourceAsStream("tasks.json")) {
            data = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        TaskServer server = new TaskServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("task server at " + server.url());
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        try {
            if (path.startsWith("/h5/")) {
                page(exchange, path.substring("/h5/".length()), query);
                return;
            }
            JSONObject body = JSON.parseObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            if (body == null) {
                body = new JSONObject();
            }
            if ("/order/api/user/sdk-user/token".equals(path)) {
                token(exchange, body);
                return;
            }
            String thirdUserId = tokens.get(String.valueOf(exchange.getRequestHeaders().getFirst("token")));
            if (thirdUserId == null) {
                answer(exchange, 401, "unknown token", null);
            } else if ("/order/api/order/general-order/apiOrderList".equals(path)) {
                List<JSONObject> orders = orders(exchange, body.getString("orderType"));
                int cursor = Math.min(Math.max(number(query, "cursor", 0), 0), orders.size());
                List<JSONObject> list = orders.subList(cursor, Math.min(cursor + number(query, "size", 10), orders.size()));
                JSONObject page = new JSONObject();
                page.put("list", list);
                page.put("cursor", cursor + list.size());
                page.put("hasMore", cursor + list.size() < orders.size());
                answer(exchange, 200, "ok", page);
            } else if ("/order/api/mission/mission-record/myRecordList".equals(path)) {
                answer(exchange, 200, "ok", pageOf(records(thirdUserId), query));
            } else if ("/order/api/mission/mission-record/applyingList".equals(path)) {
                List<JSONObject> records = records(thirdUserId);
                for (String filter : new String[]{"submitStatus", "collectionId", "oldFlag", "platformId"}) {
                    int wanted = body.getIntValue(filter);
                    if (wanted != 0) {
                        records.removeIf(record -> record.getIntValue(filter) != wanted);
                    }
                }
                int sortStyle = body.getIntValue("sortStyle");
                if (sortStyle == 1) {
                    records.sort(Comparator.comparingDouble((JSONObject record) -> record.getDoubleValue("reward")).reversed());
                } else if (sortStyle == 2) {
                    records.sort(Comparator.comparingInt((JSONObject record) -> record.getIntValue("id")).reversed());
                }
                answer(exchange, 200, "ok", pageOf(records, query));
            } else {
                answer(exchange, 404, "no such path: " + path, null);
            }
        } catch (RuntimeException e) {
            answer(exchange, 500, String.valueOf(e), null);
        }
    }

    /** Issues a fresh token; the same app user keeps the same id. */
    private void token(HttpExchange exchange, JSONObject body) throws IOException {
        String appId = body.getString("appId");
        String thirdUserId = body.getString("thirdUserId");
        boolean appKnown = false;
        for (JSONObject app : data.getJSONArray("apps").toJavaList(JSONObject.class)) {
            appKnown |= app.getString("appId").equals(appId) && app.getString("appSecret").equals(body.getString("appSecret"));
        }
        if (!appKnown) {
            answer(exchange, 403, "appId or appSecret is wrong", null);
        } else if (thirdUserId == null || thirdUserId.isEmpty()) {
            answer(exchange, 400, "thirdUserId is required", null);
        } else {
            String id = users.computeIfAbsent(appId + "/" + thirdUserId, key -> String.valueOf(1000 + users.size() + 1));
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, thirdUserId);
            JSONObject info = new JSONObject();
            info.put("id", id);
            info.put("token", token);
            answer(exchange, 200, "ok", info);
        }
    }

    /** GET /h5/{page}?token=: a plain page listing what that page's list holds. */
    private void page(HttpExchange exchange, String name, Map<String, String> query) throws IOException {
        String thirdUserId = tokens.get(String.valueOf(query.get("token")));
        List<String> items = new ArrayList<>();
        int status = 200;
        if (thirdUserId == null) {
            status = 401;
            items.add("unknown token");
        } else if ("task".equals(name) || "myRelease".equals(name) || "detail".equals(name)) {
            for (JSONObject order : orders(exchange, null)) {
                boolean listed = "task".equals(name)
                        || "myRelease".equals(name) && thirdUserId.equals(order.getString("publisher"))
                        || "detail".equals(name) && order.getString("id").equals(query.get("id"));
                if (listed) {
                    items.add("#" + order.getString("id") + " " + order.getString("title") + " (reward " + order.getString("reward") + ")");
                }
            }
        } else if ("myTask".equals(name)) {
            for (JSONObject record : records(thirdUserId)) {
                items.add("#" + record.getString("orderId") + " " + record.getString("title") + " (status " + record.getString("submitStatus") + ")");
            }
        } else if ("release".equals(name)) {
            for (JSONObject order : orders(exchange, null)) {
                String item = "order type " + order.getString("orderType");
                if (!items.contains(item)) {
                    items.add(item);
                }
            }
        } else {
            status = 404;
            items.add("no such page");
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>")
                .append(escape(name)).append("</title></head><body><h3>").append(escape(name)).append("</h3><ul>");
        for (String item : items) {
            html.append("<li>").append(escape(item)).append("</li>");
        }
        send(exchange, status, "text/html; charset=UTF-8", html.append("</ul></body></html>").toString());
    }

    /** The orders of that type (all when orderType is blank or "null"), each with its detailUrl. */
    private List<JSONObject> orders(HttpExchange exchange, String orderType) {
        boolean all = orderType == null || orderType.isEmpty() || "null".equals(orderType);
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        List<JSONObject> orders = new ArrayList<>();
        for (JSONObject order : data.getJSONArray("orders").toJavaList(JSONObject.class)) {
            if (all || orderType.equals(order.getString("orderType"))) {
                JSONObject copy = new JSONObject(new HashMap<>(order));
                copy.put("detailUrl", base + "/h5/detail?id=" + order.getString("id") + "&token=#{token}");
                orders.add(copy);
            }
        }
        return orders;
    }

    /** The user's records, each with its order's title and reward. */
    private List<JSONObject> records(String thirdUserId) {
        JSONArray stored = data.getJSONObject("records").getJSONArray(thirdUserId);
        List<JSONObject> records = new ArrayList<>();
        for (JSONObject record : stored == null ? new ArrayList<JSONObject>() : stored.toJavaList(JSONObject.class)) {
            JSONObject copy = new JSONObject(new HashMap<>(record));
            for (JSONObject order : data.getJSONArray("orders").toJavaList(JSONObject.class)) {
                if (order.getIntValue("id") == record.getIntValue("orderId")) {
                    copy.put("title", order.getString("title"));
                    copy.put("reward", order.get("reward"));
                }
            }
            records.add(copy);
        }
        return records;
    }

    /** One 1-based page of the list, as {records, total, current, size}. */
    private static JSONObject pageOf(List<JSONObject> list, Map<String, String> query) {
        int current = Math.max(number(query, "current", 1), 1);
        int size = Math.max(number(query, "size", 10), 1);
        int from = (int) Math.min((long) (current - 1) * size, list.size());
        JSONObject page = new JSONObject();
        page.put("records", list.subList(from, Math.min(from + size, list.size())));
        page.put("total", list.size());
        page.put("current", current);
        page.put("size", size);
        return page;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;");
    }

    private static int number(Map<String, String> query, String name, int fallback) {
        String value = query.get(name);
        return value == null ? fallback : Integer.parseInt(value);
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                String name = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                query.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return query;
    }

    private static void answer(HttpExchange exchange, int code, String msg, Object data) throws IOException {
        JSONObject answer = new JSONObject();
        answer.put("code", code);
        answer.put("msg", msg);
        answer.put("data", data);
        send(exchange, 200, "application/json; charset=UTF-8", answer.toJSONString());
    }

    private static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

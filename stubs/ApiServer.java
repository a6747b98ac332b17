/*
 * Заглушка удалённого сервера API анекдотов (адрес CoreApiLayer.URL), который с этих машин недоступен:
 * один аккаунт (pid и ключ), проверка подписи запроса, методы getRandItem, getRandItemP и getItems
 * над анекдотами из stubs/items.json, форматы json/xml/html/txt и кодировка ответа.
 * Библиотека попадает сюда через системные настройки прокси JVM (http.proxyHost, http.proxyPort).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;

public class ApiServer {
    private static final String DEFAULT_IPP = "3";

    private final String pid;
    private final String key;
    private final JSONArray items;
    private final Random random = new Random();
    private final HttpServer server;

    /**
     * Запускает сервер на 127.0.0.1
     * @param port  Порт (0 - любой свободный)
     * @param pid   ID аккаунта
     * @param key   Ключ аккаунта
     */
    public ApiServer(int port, String pid, String key) throws IOException {
        this.pid = pid;
        this.key = key;
        this.items = loadItems();
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api", this::handle);
        server.start();
    }

    /**
     * Запуск вручную: аргументы [порт [pid [ключ]]]
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        String pid = args.length > 1 ? args[1] : "1";
        String key = args.length > 2 ? args[2] : "secret";
        ApiServer server = new ApiServer(port, pid, key);
        System.out.println("port=" + server.getPort() + " pid=" + pid + " key=" + key);
    }

    /**
     * Анекдоты из файла данных stubs/items.json
     */
    public static JSONArray loadItems() throws IOException {
        return new JSONArray(new String(Files.readAllBytes(Paths.get("stubs", "items.json")), StandardCharsets.UTF_8));
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if ("POST".equals(exchange.getRequestMethod())) {
            query = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).readLine();
        }
        Map<String, String> params = parse(query);
        String format = params.getOrDefault("format", "json");
        String charset = params.getOrDefault("charset", "utf-8");
        byte[] body = render(reply(query, params), format).getBytes(charset);

        String type = "html".equals(format) ? "text/html" : "txt".equals(format) ? "text/plain" : "application/" + ("xml".equals(format) ? "xml" : "json");
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=" + charset);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String query) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private JSONObject reply(String query, Map<String, String> params) {
        int signed = query == null ? -1 : query.lastIndexOf("&hash=");
        if (signed < 0 || !pid.equals(params.get("pid")) || !md5(query.substring(0, signed) + key).equals(params.get("hash"))) {
            return result(1, "Неверная подпись запроса");
        }
        String method = params.getOrDefault("method", "");
        switch (method) {
            case "getRandItem": case "getRandItemP":
                return result(0, "").put("item", items.get(random.nextInt(items.length())));
            case "getItems":
                int ipp = Integer.parseInt(params.getOrDefault("ipp", DEFAULT_IPP));
                int page = Integer.parseInt(params.getOrDefault("page", "1"));
                JSONArray pageItems = new JSONArray();
                for (int i = Math.max(0, (page - 1) * ipp); i < Math.min(page * ipp, items.length()); i++) {
                    pageItems.put(items.get(i));
                }
                JSONObject info = new JSONObject().put("ipp", ipp).put("page", page)
                        .put("max_page", (items.length() + ipp - 1) / ipp).put("size", items.length())
                        .put("n", Integer.parseInt(params.getOrDefault("n", "0")));
                return result(0, "").put("info", info).put("items", pageItems);
            default:
                return result(2, "Неизвестный метод: " + method);
        }
    }

    private static JSONObject result(int error, String errMsg) {
        return new JSONObject().put("result", new JSONObject().put("error", error).put("errMsg", errMsg));
    }

    private static String render(JSONObject reply, String format) {
        if ("xml".equals(format)) {
            return XML.toString(reply, "reply");
        }
        if (!"html".equals(format) && !"txt".equals(format)) {
            return reply.toString();
        }
        JSONArray list = reply.has("item") ? new JSONArray().put(reply.get("item")) : reply.optJSONArray("items");
        StringBuilder text = new StringBuilder();
        JSONObject result = reply.getJSONObject("result");
        if (result.getInt("error") != 0) {
            text.append(line(format, result.getString("errMsg")));
        }
        for (int i = 0; list != null && i < list.length(); i++) {
            text.append(line(format, list.getJSONObject(i).getString("text")));
            text.append(line(format, list.getJSONObject(i).getString("note")));
        }
        return "html".equals(format) ? "<html><body>" + text + "</body></html>" : text.toString();
    }

    private static String line(String format, String text) {
        return "html".equals(format) ? "<p>" + XML.escape(text) + "</p>" : text + "\n";
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

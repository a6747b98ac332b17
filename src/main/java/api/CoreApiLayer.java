/*
 * Builds, signs and sends requests to the remote API, then turns JSON replies into ApiReply
 * objects and reports them to an optional handler. Each instance keeps two maps: profile holds
 * pid, key and http_method, and settings holds the request parameters, starting with json format
 * and utf-8 charset. getResponse calls sendQuery, which calls getQueryString to encode and sign
 * the parameters before opening the connection. Subclasses pass their own maps into these static
 * methods.
 */
package api;

import api.models.ApiReply;
import api.models.Item;
import api.models.ItemList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Основной класс с базовыми методами для работы с API
 */
abstract class CoreApiLayer {
    protected static final String URL = "http://anecdotica.ru/api";

    protected static final String GET = "GET";
    protected static final String POST = "POST";

    protected static final String JSON = "json";
    protected static final String XML = "xml";
    protected static final String HTML = "html";
    protected static final String TXT = "txt";

    protected static final String DEFAULT_HTTP_METHOD = GET;
    protected static final String DEFAULT_CHARSET = "utf-8";
    protected static final String DEFAULT_FORMAT = JSON;

    /**
     * Request parameters; getQueryString writes into the map it receives, so pid and uts stay in
     * it after a request.
     */
    protected Map<String, String> settings;
    /**
     * Holds pid, key and http_method; key only feeds the hash and is never sent as a parameter.
     */
    protected Map<String, String> profile;

    /**
     * Last parsed reply, stored by subclasses; null until one is stored.
     */
    protected ApiReply reply = null;
    protected ApiReplyHandlerInterface handler;

    /**
     * Конструктор класса
     * @param pid   ID анектидок
     * @param key   Ключ
     */
    CoreApiLayer(String pid, String key) {
        this(pid, key, GET);
    }

    /**
     * Конструктор класса
     * @param pid           ID анектидок
     * @param key           Ключ
     * @param httpMethod    Метод запроса к API
     */
    CoreApiLayer(String pid, String key, String httpMethod) {
        this.profile = new HashMap<>();
        this.profile.put("pid", pid);
        this.profile.put("key", key);
        this.profile.put("http_method", httpMethod);

        this.settings = new HashMap<>();
        this.settings.put("format", DEFAULT_FORMAT);
        this.settings.put("charset", DEFAULT_CHARSET);
    }

    /**
     * Сделать запрос к API и получить ответ в виде сроки
     * @param profile   Ассоциативный массив с ID и ключом доступа
     * @param params    Ассоциативный массив с параметрами запроса
     * @return  Необработанный ответ от сервера в виде строки
     */
    static String sendQuery(Map<String, String> profile, Map<String, String> params) {
        StringBuilder response = new StringBuilder();
        String query = getQueryString(profile, params);
        String httpMethod = profile.get("http_method");
        String qUrl;

        // GET puts the signed query in the address; for POST it is written as the request body
        // instead.
        if (httpMethod.equals(GET)) {
            qUrl = URL + "?" + query;
        } else {
            qUrl = URL;
        }

        try {
            // new URL here names the java.net.URL type, not the String constant of the same name.
            HttpURLConnection connection = (HttpURLConnection) new URL(qUrl).openConnection();

            if (connection != null) {
                connection.setRequestMethod(httpMethod);

                if (POST.equals(profile.get("http_method"))) {
                    connection.setDoOutput(true);

                    OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
                    out.write(query);
                    out.flush();
                    out.close();
                }

                // Decoding uses the charset parameter, falling back to utf-8 when it is null or
                // empty.
                String charset = params.get("charset");
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(),
                        charset == null || charset.isEmpty() ? DEFAULT_CHARSET : charset));
                String inputLine;

                // readLine drops line terminators, so each line is rejoined with a newline, also
                // after the last one.
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine).append('\n');
                }
                in.close();
            }
        } catch (IOException e) {
            // Wrapped as unchecked, so connection and read failures propagate out of getResponse
            // without a throws clause.
            throw new UncheckedIOException(e);
        }

        return response.toString();
    }

    /**
     * Сформировать строку запроса для отпарвки серверу
     * @param profile   Ассоциативный массив с ID и ключом доступа
     * @param params    Ассоциативный массив с параметрами запроса
     * @return  Строка запроса
     */
    private static String getQueryString(Map<String, String> profile, Map<String, String> params) {
        StringBuilder query = new StringBuilder(512);

        // A null map is replaced, but a given map is changed in place by the two puts below.
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("pid", profile.get("pid"));
        // uts is the current time in whole seconds, e.g. 1234567 ms gives 1234.
        params.put("uts", Long.toString(System.currentTimeMillis() / 1000L));

        System.out.println(params.toString());

        // Pairs follow the map's iteration order, and null or empty values are skipped, so an
        // empty parameter is simply not sent.
        params.forEach((name, value) -> {
            try {
                if (value != null && !value.isEmpty()) {
                    if (!query.toString().isEmpty()) {
                        query.append('&');
                    }
                    query.append(URLEncoder.encode(name, "UTF-8"));
                    query.append('=');
                    query.append(URLEncoder.encode(value, "UTF-8"));

                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        });

        // hash is the MD5 of the encoded query followed by the key, appended last so it is not
        // part of its own input; e.g. query pid=7&uts=9 with key k hashes the text pid=7&uts=9k.
        query.append("&hash=" + Utilities.getMD5(query.toString() + profile.get("key")));
        return query.toString();
    }

    /**
     * Получить обработанные данные из ответа сервера
     * @param profile   Ассоциативный массив с ID и ключом доступа
     * @param params    Ассоциативный массив с параметрами запроса
     * @return  Обработанные данные
     */
    protected static ApiReply getResponse(Map<String, String> profile, Map<String, String> params, ApiReplyHandlerInterface handler) {
        String rawReply = sendQuery(profile, params);
        String format = params.get("format");

        ApiReply reply = null;

        // Other formats give a null reply; only onResponse sees their text.
        if (JSON.equals(format) || format == null) {
            JSONObject data = new JSONObject(rawReply);
            reply = new ApiReply(data);

            if (reply.isError()) {
                if (handler != null) {
                    handler.onError(reply.getResult());
                }
            } else if (handler != null) {
                // Success callbacks depend on the method parameter: unknown names get none, and a
                // null method makes the string switch throw NullPointerException.
                switch (params.get("method")) {
                    case "getRandItem":
                    case "getRandItemP":
                        handler.onSuccess(new Item(reply));
                        break;
                    case "getItems":
                        handler.onSuccess(new ItemList(reply));
                        break;
                }
            }
        }

        // The raw text is reported last, after any error or success callback, for every format.
        if (handler != null) {
            handler.onResponse(rawReply);
        }

        return reply;
    }
}

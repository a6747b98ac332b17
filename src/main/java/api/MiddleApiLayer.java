package api;

import api.models.ApiReply;

import java.util.HashMap;
import java.util.Map;

/**
 * Базовый класс для написания методов классов getItems, getRandItem, getRandItemP
 */
abstract class MiddleApiLayer extends BaseApiLayer {
    /**
     * Static, so it holds the method of the most recently constructed instance of any subclass.
     */
    private static String apiMethod;

    /**
     * Конструктор класса
     * @param pid           ID анектидок
     * @param key           Ключ
     * @param httpMethod    Метод запроса
     * @param method        Метод API
     */
    public MiddleApiLayer(String pid, String key, String httpMethod, String method) {
        super(pid, key, httpMethod);

        MiddleApiLayer.apiMethod = method;
        // Goes through the blank check, so a null or blank method is not stored.
        super.setParam("method", method);
    }

    static ApiReply getReply(String apiMethod, Map<String, String> profile, Map<String, String> params) {
        return getReply(apiMethod, profile, params, null);
    }

    static ApiReply getReply(String apiMethod, Map<String, String> profile, Map<String, String> params, ApiReplyHandlerInterface handler) {
        if (params == null) {
            params = new HashMap<>();
        }
        // Writes into the caller's map; method, format and charset overwrite any values already
        // there.
        params.put("method", apiMethod);
        params.put("format", JSON);
        params.put("charset", DEFAULT_CHARSET);

        return getResponse(profile, params, handler);
    }
}

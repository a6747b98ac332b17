/*
 * Targets the getRandItemP API method, whose successful replies reach a handler as a single Item.
 * Constructors record that method name, defaulting to GET; the static getReply overloads send one
 * request from given maps, forcing method, json format and utf-8 charset.
 */
package api;

import api.models.ApiReply;

import java.util.Map;

/**
 * Класс работы c getRandItemP API
 */
public class RandomItemParam extends MiddleApiLayer {
    private static final String DEFAULT_API_METHOD = "getRandItemP";

    public RandomItemParam(String pid, String key) {
        this(pid, key, GET);
    }

    public RandomItemParam(String pid, String key, String httpMethod) {
        super(pid, key, httpMethod, DEFAULT_API_METHOD);
    }

    public static ApiReply getReply(Map<String, String> profile, Map<String, String> params) {
        return getReply(profile, params, null);
    }

    public static ApiReply getReply(Map<String, String> profile, Map<String, String> params, ApiReplyHandlerInterface handler) {
        return getReply(DEFAULT_API_METHOD, profile, params, handler);
    }
}

package api;

import api.models.ApiReply;

import java.util.Map;

/**
 * Базовый класс для всех АПИ
 */
class BaseApiLayer extends CoreApiLayer
{
    /**
     * Конструктор класса
     * @param pid   ID анектидок
     * @param key   Ключ
     */
    BaseApiLayer(String pid, String key) {
        this(pid, key, GET);
    }

    /**
     * Конструктор класса
     * @param pid   ID анектидок
     * @param key   Ключ
     */
    BaseApiLayer(String pid, String key, String httpMethod) {
        super(pid, key, httpMethod);
    }

    /**
     * Установить метод запроса к API
     * @param httpMethod    Метод запроса (GET или POST)
     */
    public void setHttpMethod(String httpMethod) {
        // Any value other than exactly POST or GET falls back to GET. The constructors store their
        // argument without this check.
        switch (httpMethod) {
            case POST: case GET:
                break;
            default:
                httpMethod = GET;
                break;
        }

        profile.put("http_method", httpMethod);
    }

    /**
     * Проверяет, существует ли параметр запроса
     * @param name  Название параметра
     * @return  true - если параметр существует, иначе false
     */
    public boolean hasParam(String name) {
        // Returns false both for an absent name and for one stored with a null value.
        return settings.get(name) != null;
    }

    /**
     * Получить значение параметра запроса
     * @param name  Название параметра
     * @return  Значение параметра
     */
    public String getParam(String name) {
        return settings.get(name);
    }

    /**
     * Удалить параметр запроса
     * @param name  Название параметра
     */
    public void setParam(String name) {
        settings.remove(name);
    }

    /**
     * Добавляет параметр к запросу к API
     * @param name  Название параметра
     * @param value Значение параметра
     */
    public void setParam(String name, int value) {
        setParam(name, Integer.toString(value));
    }

    /**
     * Добавляет параметр к запросу к API
     * @param name  Название параметра
     * @param value Значение параметра
     */
    public void setParam(String name, String value) {
        // Whitespace-only values count as empty, so the parameter is removed rather than stored.
        if (value != null && !value.trim().isEmpty()) {
            settings.put(name, value);
        } else {
            settings.remove(name);
        }
    }

    /**
     * Установить параметры запроса к API
     * @param params Параметры запроса
     */
    public void setParams(Map<String, String> params) {
        if (params != null) {
            // The caller's map becomes the live settings and gains the current method, so it must
            // be mutable. Keys it lacks, such as format, stay absent until getNextReply sets them.
            params.put("method", settings.get("method"));
            this.settings = params;
        }
    }

    /**
     * Установить параметры запроса к API
     * @param params Параметры запроса (параметр=>значение)
     */
    public void setParams(String[][] params) {
        if (params != null) {
            for (String[] prm : params) {
                // Merges into the current settings and, unlike setParam, keeps empty values.
                settings.put(prm[0], prm[1]);
            }
        }
    }

    /**
     * Делает запрос к API
     * @return  Ищвлеченные данных из ответа сервера
     */
    public ApiReply getNextReply() {
        return getNextReply(null);
    }

    /**
     * Делает запрос к API
     * @return  Ищвлеченные данных из ответа сервера
     */
    public ApiReply getNextReply(ApiReplyHandlerInterface handler) {
        // Format and charset are forced on every call, overriding any stored values, so the reply
        // is always parsed as JSON.
        settings.put("format", JSON);
        settings.put("charset", DEFAULT_CHARSET);
        reply = getResponse(profile, settings, handler);

        return reply;
    }
}

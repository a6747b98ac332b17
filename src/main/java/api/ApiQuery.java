package api;

import api.models.ApiReply;

import java.util.Map;

/**
 * Класс запроса к любым методам АПИ
 */
public class ApiQuery extends CoreApiLayer {
    /**
     * Закрытый конструктор класса ApiQuery
     * @param pid       ID пользователя на сайте anecdotica.ru
     * @param key       Ключ пользователя на сайте anecdotica.ru
     * @param httpMethod    Метод возаимодействия с API (GET или POST)
     * @param method    Используемый метод API
     */
    private ApiQuery(String pid, String key, String httpMethod, String method) {
        // The method name is stored after the base constructor has set the json format and utf-8
        // charset defaults, so all three are present before any setter runs.
        super(pid, key, httpMethod);
        settings.put("method", method);
    }

    /**
     * Метод-конструктор для экземпляра прроса при помощи метода GET
     * @param pid       ID пользователя на сайте anecdotica.ru
     * @param key       Ключ пользователя на сайте anecdotica.ru
     * @param method    Используемый метод API
     * @return  Экземпляр класса ApiQuery с заданным методом API
     */
    public static ApiQuery buildGetQuery(String pid, String key, String method) {
        return new ApiQuery(pid, key, GET, method);
    }

    /**
     * Метод-конструктор для экземпляра прроса при помощи метода POST
     * @param pid       ID пользователя на сайте anecdotica.ru
     * @param key       Ключ пользователя на сайте anecdotica.ru
     * @param method    Используемый метод API
     * @return  Экземпляр класса ApiQuery с заданным методом API
     */
    public static ApiQuery buildPostQuery(String pid, String key, String method) {
        return new ApiQuery(pid, key, POST, method);
    }

    /**
     * Отправить запрос к API сервера и вернуть ответ
     * @return  Ответ сервера
     */
    public ApiReply run() {
        // The live settings map is sent, so pid and uts written while building the query stay in
        // it and are refreshed on each run. Only the json format yields an ApiReply; any other
        // format returns null.
        return getResponse(profile, settings, handler);
    }

    /**
     * Установить формат ответа сервера на запрос "json"
     * @return  Запрос для дополнительной настройки
     */
    public ApiQuery asJson() {
        settings.put("format", JSON);
        return this;
    }

    /**
     * Установить формат ответа сервера на запрос "xml"
     * @return  Запрос для дополнительной настройки
     */
    public ApiQuery asXml() {
        settings.put("format", XML);
        return this;
    }

    /**
     * Установить формат ответа сервера на запрос "html"
     * @return  Запрос для дополнительной настройки
     */
    public ApiQuery asHtml() {
        settings.put("format", HTML);
        return this;
    }

    /**
     * Установить формат ответа сервера на запрос "txt"
     * @return  Запрос для дополнительной настройки
     */
    public ApiQuery asTxt() {
        settings.put("format", TXT);
        return this;
    }

    /**
     * Установить кодировку строк возвращаемых сервером
     * @return  Запрос для дополнительной настройки
     */
    public ApiQuery setCharset(String charset) {
        settings.put("charset", charset);
        return this;
    }

    /**
     * Добавить (изменить) параметр запроса с числовым значением
     * @param name  Название параметра
     * @param value Значение параметра
     * @return  Запрос для дополнительной настройки
     */
    public ApiQuery setParam(String name, int value) {
        return setParam(name, Integer.toString(value));
    }

    /**
     * Добавить (изменить) параметр запроса
     * @param name  Название параметра
     * @param value Значение параметра
     * @return  Запрос для дополнительной настройки
     */
    public ApiQuery setParam(String name, String value) {
        // Unlike BaseApiLayer, null or empty values are stored as given; such pairs are then left
        // out of the sent query.
        settings.put(name, value);
        return this;
    }

    /**
     * Добавить (изменить) все параметры запроса
     * @param params  Ассоциативный массив с настройками запроса
     * @return  Запрос для дополнительной настройки
     */
    public ApiQuery setParams(Map<String, String> params) {
        if (params != null) {
            // Entries override existing keys, including method and format; pid and uts are
            // overwritten again when the query is built.
            settings.putAll(params);
        }
        return this;
    }

    /**
     * Добавить (изменить) все параметры запроса
     * @param params  Массив с настройками запроса (псевдо-ассоциативный)
     * @return  Запрос для дополнительной настройки
     */
    public ApiQuery setParams(String[][] params) {
        if (params != null) {
            for (String[] prm : params) {
                // Each row needs at least two elements: the first is the name, the second the
                // value, and any further ones are ignored.
                settings.put(prm[0], prm[1]);
            }
        }
        return this;
    }

    /**
     * Установить обработчик ответа на запрос
     * @param handler Обработчик ответа на запрос
     * @return  Запрос для дополнительной настройки
     */
    public ApiQuery setHandler(ApiReplyHandlerInterface handler) {
        // Null means no callbacks are made.
        this.handler = handler;
        return this;
    }
}

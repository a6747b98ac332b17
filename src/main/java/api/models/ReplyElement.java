package api.models;

import org.json.JSONObject;

/**
 * Базовая модель данных ответа сервера
 */
abstract class ReplyElement {
    private JSONObject data;

    /**
     *
     * @param data JSON-объект с данными ответа сервера
     */
    ReplyElement(JSONObject data) {
        // Keeps the given object itself; asJson returns it, so changes to it are shared.
        this.data = data;
    }

    /**
     * Получить данные в виде JSON-объекта
     * @return JSON-объект
     */
    public JSONObject asJson() {
        return data;
    }


}

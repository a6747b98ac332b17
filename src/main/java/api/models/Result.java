package api.models;

import org.json.JSONObject;

/**
 * Модель результат сервера
 */
public class Result extends ReplyElement {
    private JSONObject data;

    /**
     * Конструктор класса
     * @param data JSON-объект с данными ответа сервера
     */
    public Result(JSONObject data) {
        super(data);
    }

    /**
     * Получить код ошибки
     * @return  Код ошибки
     */
    public int getError() {
        return asJson().getInt("error");
    }

    /**
     * Получить сообщение ошибки сервера
     * @return Сообщение ошибки сервера
     */
    public String getErrMsg() {
        return asJson().getString("errMsg");
    }

    /**
     * Проверить результат на наличие ошибок
     * @return true - если есть ошибка, иначе false
     */
    boolean isError() {
        // The error value is compared as text: 0 means no error, while any other value, such as 3
        // or "none", means an error. A missing error key throws JSONException.
        String error = asJson().get("error").toString();
        return error == null || !error.equals("0");
    }
}

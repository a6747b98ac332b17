package api.models;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * Модель анекдота
 */
public class Item extends ReplyElement {

    /**
     * Конструктор класса
     * @param reply JSON-объект с данными ответа сервера
     */
    public Item(ApiReply reply) {
        // Takes the item object from the reply; throws JSONException when the reply has none.
        super(reply.asJson().getJSONObject("item"));
    }

    /**
     * Конструктор класса
     * @param item JSON-объект с данными анекдота
     * @param charset   Кодировка полученных данных от сервера
     */
    public Item(JSONObject item, String charset) {
        super(item);
    }

    private String encodeString(String str, String charset) {
        String result = null;

        // A null charset returns the string unchanged. Otherwise its UTF-8 bytes are decoded as
        // the given charset, so "utf-8" gives back an equal string; an unknown charset name raises
        // IllegalArgumentException.
        if (charset != null) {
            try {
                result = new String(str.getBytes("utf-8"), charset);
            } catch (UnsupportedEncodingException e) {
                throw new IllegalArgumentException(e);
            }
        } else {
            result = str;
        }

        return result;
    }

    /**
     * Возвращает текст анекдота
     * @return Текст анекдота
     */
    public String getText() {
        // A missing text key throws JSONException.
        return asJson().getString("text");
    }

    /**
     * Возвращает текст анекдота в нужной кодировке
     * @param charset   Кодировка
     * @return Текст анекдота
     */
    public String getText(String charset) {
        return encodeString(asJson().getString("text"), charset);
    }

    /**
     * Возвращает примечание к анекдоту
     * @return Примечание к анекдоту
     */
    public String getNote() {
        return asJson().getString("note");
    }

    /**
     * Возвращает примечание к анекдоту в нужной кодировке
     * @param charset   Кодировка
     * @return Примечание к анекдоту
     */
    public String getNote(String charset) {
        return encodeString(asJson().getString("note"), charset);
    }
}

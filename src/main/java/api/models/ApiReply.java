package api.models;

import org.json.JSONObject;

/**
 * Модель ответа сервера на запрос
 */
public class ApiReply extends ReplyElement {
    /**
     * Stays null unless setCharset is called; ItemList passes it on to each Item.
     */
    private String charset = null;

    /**
     * Конструктор класса
     * @param data  JSON-объект с данными ответа сервера
     */
    public ApiReply(JSONObject data) {
        super(data);
    }

    /**
     * Возвращает кодировку, в которой вернулись данные сервера
     * @return кодировка возвращаемых данных
     */
    public String getCharset() {
        return charset;
    }

    /**
     * Устанавливает кодировку, в которой вернулись данные сервера
     * @param charset  Кодировка возвращаемых данных
     */
    public void setCharset(String charset) {
        this.charset = charset;
    }

    /**
     * Возвращает результат (ошибка) полученный от сервера
     * @return  Результат полученный от сервера
     */
    public Result getResult() {
        // Requires a result object in the reply; org.json throws JSONException when it is absent.
        return new Result(asJson().getJSONObject("result"));
    }

    /**
     * Проверяет, является ли "результат" ошибкой
     * @return  true - если ошибка, иначе false
     */
    public boolean isError() {
        // Same precondition as getResult; what counts as an error is decided by Result.isError.
        return new Result(asJson().getJSONObject("result")).isError();
    }

    /**
     * Возвращает полученный от сервера один анекдот в виде модели {@link Item}
     * @return  Анекдот
     * @throws Exception    В данных от сервера нет ключа "item"
     */
    public Item getItem() throws Exception {
        // Only the item key is checked; a reply carrying items instead gets the checked Exception.
        if (asJson().has("item")) {
            return new Item(this);
        } else {
            throw new Exception("Not supported method getItem() for this data - try getItems()");
        }
    }

    /**
     * Возвращает полученный от сервера массив анекдотов в виде модели {@link ItemList}
     * @return  Массив анекдотов
     * @throws Exception    В данных от сервера нет ключа "items"
     */
    public ItemList getItems() throws Exception {
        if (asJson().has("items")) {
            return new ItemList(this);
        } else {
            throw new Exception("Not supported method getItems() for this data - try getItem()");
        }
    }
}

package api.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Модель массива анекдотов
 */
public class ItemList extends ReplyElement {
    private String charset = null;
    private JSONObject info;

    private int index = 0;

    /**
     * Конструктор класс
     * @param reply JSON-объект с данными ответа сервера
     */
    public ItemList(ApiReply reply) {
        // Wraps the whole reply, not the items array; entries are read from its items key on each
        // access.
        super(reply.asJson());

        // A reply without an info object throws JSONException here.
        this.info = reply.asJson().getJSONObject("info");
        // Null unless setCharset was called on the reply; each Item then receives it.
        this.charset = reply.getCharset();
    }

    /**
     * Сбрасывает счетчик встроенного итератора
     */
    void reset() {
        this.index = 0;
    }

    /**
     * Проверяет, есть ли анекдот текущим индексом встроенного итератора
     * @return true если да, иначе false
     */
    public boolean hasItem() {
        return hasItem(index);
    }

    /**
     * Проверяет, есть ли анекдот в массиве по указанному индексу
     * @param index Инедекс массива
     * @return true если да, иначе false
     */
    boolean hasItem(int index) {
        JSONArray items = getItemsAsJSON();
        // isNull is true for an index outside the array or a JSON null, so this is false past the
        // end and for negative indexes.
        return !items.isNull(index);
    }

    /**
     * Получает анекдот по текущему индексу встроенного итератора
     * @return Анекдот
     */
    public Item getItem() {
        // Post-increment: returns the current entry and advances, even when the lookup throws.
        // Check hasItem() before each call.
        return getItem(index++);
    }

    /**
     * Получает анекдот по указанному индексу
     * @param index Инедекс массива
     * @return Анекдот
     */
    Item getItem(int index) {
        JSONArray items = getItemsAsJSON();
        return new Item(items.getJSONObject(index), charset);
    }

    /**
     * Получает количесвто анекдотов на одной странице
     * @return Количесвто анекдотов на одной странице
     */
    public int getIpp() {
        // get throws JSONException for a missing key, and the value must be a JSON integer for the
        // cast.
        Integer ipp = (Integer) info.get("ipp");
        return ipp == null? 0 : ipp;
    }

    /**
     * Получает номер текущей страницы
     * @return Номер текущей страницы
     */
    public int getPage() {
        Integer page = (Integer) info.get("page");
        return page == null? 0 : page;
    }

    /**
     * Получает количесвто всех страниц анекдотов
     * @return Количесвто всех страниц анекдотов
     */
    public int getMaxPage() {
        Integer maxPage = (Integer) info.get("max_page");
        return maxPage == null? 0 : maxPage;
    }

    /**
     * Получает кол-во анекдотов отобранных под условия запроса
     * @return Кол-во анекдотов отобранных под условия запроса
     */
    public int getSize() {
        Integer size = (Integer) info.get("size");
        return size == null? 0 : size;
    }

    /**
     * Получает содержимое параметра запроса "n"
     * @return Содержимое параметра запроса "n"
     */
    public int getNum() {
        // opt returns null for a missing n, which gives 0.
        Integer n = (Integer) info.opt("n");
        return n == null? 0 :  n;
    }

    private JSONArray getItemsAsJSON() {
        return asJson().getJSONArray("items");
    }
}

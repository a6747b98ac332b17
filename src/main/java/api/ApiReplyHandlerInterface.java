package api;

import api.models.Item;
import api.models.ItemList;
import api.models.Result;

/**
 * Обработчик событий ответов сервера
 */
public interface ApiReplyHandlerInterface {
    /**
     * Событие получения ошибжи "Error" от сервера
     * @param error Ошибка
     */
    default void onError(Result error) {}

    /**
     * Событие получения ответа "Item"
     * @param item  Ответ - анекдот
     */
    default void onSuccess(Item item) {}

    /**
     * Событие получения ответа "ItemList"
     * @param items Ответ - массив анекдотов
     */
    default void onSuccess(ItemList items) {}

    /**
     * Событие получения необработанного ответа
     * @param reply Необработанный ответ на запрос
     */
    default void onResponse(String reply) {}
}

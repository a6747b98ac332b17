/*
 * Fetches one random item and one page of items using the pid and key from the first two
 * command-line arguments, and prints each item's text and note.
 */
import api.Items;
import api.RandomItem;
import api.models.Item;
import api.models.ItemList;

/**
 * Пример: один случайный анекдот и одна страница анекдотов. Аргументы: pid и ключ
 */
public class Example {
    public static void main(String[] args) throws Exception {
        Item item = new RandomItem(args[0], args[1]).getNextReply().getItem();
        System.out.println("Случайный анекдот: " + item.getText() + " (" + item.getNote() + ")");

        ItemList list = new Items(args[0], args[1]).getNextReply().getItems();
        System.out.println("Страница " + list.getPage() + " из " + list.getMaxPage() + ":");
        // The loop relies on getItem moving forward through the page; the tests expect hasItem to
        // turn false once the last item is read.
        while (list.hasItem()) {
            Item next = list.getItem();
            System.out.println("- " + next.getText() + " (" + next.getNote() + ")");
        }
    }
}

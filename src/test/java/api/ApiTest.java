/*
 * Runs the library's public query classes against the local stubs.ApiServer and compares each
 * reply with the same items file that server reads. startServer runs once before all tests: it
 * starts the server on a free port and points the JVM's http.proxyHost and http.proxyPort at it,
 * so library requests reach it. stopServer shuts it down after all tests. The proxy setting is
 * global, so wrongKeyIsError redirects it to a closed port only inside a try whose finally
 * restores the server's port.
 */
package api;

import api.models.ApiReply;
import api.models.Item;
import api.models.ItemList;
import api.models.Result;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import stubs.ApiServer;

import java.io.UncheckedIOException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

/**
 * Тесты библиотеки через публичные классы против заглушки сервера stubs.ApiServer
 */
public class ApiTest {
    /**
     * PID and KEY must match the account the server is started with, because the server answers
     * error 1 when the pid or the request hash does not match.
     */
    private static final String PID = "7";
    private static final String KEY = "test-key";

    private static ApiServer server;
    /**
     * Same array, in the same order, that the server serves, so page positions here match indices
     * in this array.
     */
    private static JSONArray data;

    /**
     * Обработчик, запоминающий все события ответа
     */
    private static class Recorder implements ApiReplyHandlerInterface {
        /**
         * Holds both Item and ItemList callbacks in call order; error and response keep only the
         * last value.
         */
        final List<Object> successes = new ArrayList<>();
        Result error;
        String response;

        public void onError(Result error) { this.error = error; }
        public void onSuccess(Item item) { successes.add(item); }
        public void onSuccess(ItemList items) { successes.add(items); }
        public void onResponse(String reply) { response = reply; }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port, and getPort then reports the real one for the
        // proxy setting.
        server = new ApiServer(0, PID, KEY);
        data = ApiServer.loadItems();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static JSONObject findInData(String text) {
        for (int i = 0; i < data.length(); i++) {
            // Uses contains rather than equality so a whole raw XML or text response can be
            // matched against an item's text; the first item whose text occurs in it wins.
            if (text.contains(data.getJSONObject(i).getString("text"))) {
                return data.getJSONObject(i);
            }
        }
        return null;
    }

    private static void assertInData(Item item) {
        JSONObject found = findInData(item.getText());
        assertNotNull(found);
        // The exact comparisons reject a text that merely contains a stored item's text.
        assertEquals(found.getString("text"), item.getText());
        assertEquals(found.getString("note"), item.getNote());
    }

    @Test
    public void randomItem() throws Exception {
        assertInData(new RandomItem(PID, KEY).getNextReply().getItem());
    }

    @Test
    public void randomItemParamByPostWithHandler() {
        Recorder handler = new Recorder();
        new RandomItemParam(PID, KEY, "POST").getNextReply(handler);

        assertEquals(1, handler.successes.size());
        Item item = (Item) handler.successes.get(0);
        assertInData(item);
        assertEquals(item.getText(), new JSONObject(handler.response).getJSONObject("item").getString("text"));
    }

    @Test
    public void itemsPage() throws Exception {
        Items items = new Items(PID, KEY);
        // With ipp 2 and page 2 the server returns indices 2 and 3, from (2-1)*2 up to min(4,
        // length), so the data needs at least four items.
        items.setParam("ipp", 2);
        items.setParam("page", 2);
        items.setParam("n", 5);
        ItemList list = items.getNextReply().getItems();

        for (int i = 2; i < 4; i++) {
            assertTrue(list.hasItem());
            assertEquals(data.getJSONObject(i).getString("text"), list.getItem().getText());
        }
        assertFalse(list.hasItem());
        assertEquals(2, list.getIpp());
        assertEquals(2, list.getPage());
        // The server computes (length + 2 - 1) / 2; for example, 5 items give 3 pages.
        assertEquals((data.length() + 1) / 2, list.getMaxPage());
        assertEquals(data.length(), list.getSize());
        // The server only echoes n back, so this checks that the parameter was sent and parsed.
        assertEquals(5, list.getNum());

        Map<String, String> profile = new HashMap<>();
        profile.put("pid", PID);
        profile.put("key", KEY);
        profile.put("http_method", "GET");
        Recorder handler = new Recorder();
        // Empty params leave the server's defaults of ipp 3 and page 1, so the first page has
        // items whenever the data is non-empty.
        Items.getReply(profile, new HashMap<>(), handler);
        assertTrue(((ItemList) handler.successes.get(0)).hasItem());
    }

    @Test
    public void apiQueryFormats() throws Exception {
        assertInData(ApiQuery.buildGetQuery(PID, KEY, "getRandItem").asJson().run().getItem());
        // The server encodes its body in the requested charset, so this passes only if the reply
        // is decoded with that charset.
        assertInData(ApiQuery.buildGetQuery(PID, KEY, "getRandItem").setCharset("windows-1251").run().getItem());

        for (ApiQuery query : new ApiQuery[] {
                ApiQuery.buildGetQuery(PID, KEY, "getRandItem").asXml(),
                ApiQuery.buildPostQuery(PID, KEY, "getRandItem").asTxt()}) {
            Recorder handler = new Recorder();
            // For XML and text replies, run is expected to return null and hand the raw body to
            // onResponse.
            assertNull(query.setHandler(handler).run());
            assertNotNull(findInData(handler.response));
        }
    }

    @Test
    public void wrongKeyIsError() throws Exception {
        Recorder handler = new Recorder();
        ApiReply reply = new RandomItem(PID, "wrong-key").getNextReply(handler);

        assertTrue(reply.isError());
        // The server reports a bad signature as error 1 with a non-empty message.
        assertNotEquals(0, reply.getResult().getError());
        assertFalse(reply.getResult().getErrMsg().isEmpty());
        assertNotNull(handler.error);
        assertTrue(handler.successes.isEmpty());

        int closedPort;
        // The socket is closed when the try ends, so nothing listens on this port and the
        // connection must fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("http.proxyPort", Integer.toString(closedPort));
        try {
            new RandomItem(PID, KEY).getNextReply();
            fail("a network failure must not be hidden");
        } catch (UncheckedIOException expected) {
            assertTrue(expected.getCause() instanceof ConnectException);
        } finally {
            // Restores the proxy even when an assertion fails, so later tests still reach the
            // server.
            System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
        }
    }

    @Test
    public void rules() throws Exception {
        RandomItemParam query = new RandomItemParam(PID, KEY);
        query.setParam("tag", "x");
        // Setting an empty value is expected to remove the parameter, not store an empty one.
        query.setParam("tag", "");
        assertFalse(query.hasParam("tag"));

        // The server reads the query string for any method other than POST, so a PUT request still
        // gets a normal reply.
        query.setHttpMethod("PUT");
        ApiReply reply = query.getNextReply();
        assertFalse(reply.isError());

        try {
            reply.getItems();
            fail("getItems() on a single-item reply");
        } catch (Exception expected) {
            // The error is expected to point the caller to getItem().
            assertTrue(expected.getMessage().contains("getItem()"));
        }
    }
}

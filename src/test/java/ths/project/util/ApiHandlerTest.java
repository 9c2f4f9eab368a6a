/*
 * Exercises ApiHandler's GET, form POST and JSON POST against a LocalHttpServer and inspects the
 * recorded requests. The tests check how URL and map parameters are merged, how the body is
 * encoded, and that any status other than 200 yields null.
 */
package ths.project.util;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ApiHandlerTest {

    @Test
    public void getMergesUrlQueryWithMapPostsFormAndJson() throws Exception {
        try (LocalHttpServer srv = new LocalHttpServer()) {
            // The response body has non-ASCII text, so an exact match also shows it is decoded as
            // UTF-8.
            srv.answer("/api", 200, "{\"ok\":\"是\"}", null);
            ApiHandler api = new ApiHandler();
            Map<String, Object> p = new HashMap<>();
            p.put("a", "5");
            p.put("c", "x y");
            assertEquals("{\"ok\":\"是\"}", api.httpGet(srv.url("/api?a=1&b=2"), p));
            assertEquals("GET", srv.last()[0]);
            Map<String, String> q = LocalHttpServer.params(srv.last()[2]);
            // The URL has a=1, but the map's a=5 is what arrives; b from the URL is kept, and "x
            // y" survives encoding.
            assertEquals("5", q.get("a"));
            assertEquals("2", q.get("b"));
            assertEquals("x y", q.get("c"));
            // Three names in total: a, b and c.
            assertEquals(3, q.size());

            p.clear();
            // A Chinese value and an Integer check UTF-8 form encoding and string conversion
            // ("7").
            p.put("name", "张三");
            p.put("n", 7);
            assertEquals("{\"ok\":\"是\"}", api.httpPost(srv.url("/api"), p));
            assertEquals("POST", srv.last()[0]);
            assertTrue(srv.last()[3].startsWith("application/x-www-form-urlencoded"));
            Map<String, String> f = LocalHttpServer.params(srv.last()[4]);
            assertEquals("张三", f.get("name"));
            assertEquals("7", f.get("n"));

            // The JSON string is sent verbatim as the body with a JSON content type.
            assertEquals("{\"ok\":\"是\"}", api.httpPostJson(srv.url("/api"), "{\"k\":\"值\"}"));
            assertEquals("{\"k\":\"值\"}", srv.last()[4]);
            assertTrue(srv.last()[3].startsWith("application/json"));
        }
    }

    @Test
    public void non200GivesNull() throws Exception {
        try (LocalHttpServer srv = new LocalHttpServer()) {
            // Both 500 and 201 give null, so only 200 counts as success.
            srv.answer("/err", 500, "{\"error\":1}", null).answer("/made", 201, "{}", null);
            ApiHandler api = new ApiHandler();
            assertNull(api.httpGet(srv.url("/err"), null));
            assertNull(api.httpPost(srv.url("/made"), new HashMap<String, Object>()));
            // Two recorded requests show each call hit the server exactly once.
            assertEquals(2, srv.got.size());
        }
    }
}

/*
 * Drives RestClient against a LocalHttpServer that is started before and closed after each test,
 * with canned answers per path (status, body, Location). These tests read srv.last() as the latest
 * request in the order method, path, raw query, content type, body, and LocalHttpServer.params
 * decodes a query or form string into a map. JSON paths such as "$.data.rows" pick a sub-node of
 * the response, and error, non-JSON and empty answers are checked for each method's null or empty
 * result. Two tests change process-wide state (the shared property map, System.out) and restore it
 * in finally.
 */
package ths.project.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.util.LinkedMultiValueMap;

import ths.jdp.core.context.PropertyConfigure;
import ths.jdp.core.dao.base.Paging;

public class RestClientTest {

    /**
     * The non-ASCII names check that bodies are decoded as UTF-8. WRAPPED nests the same list at
     * $.data.rows and an object at $.data.one.
     */
    private static final String LIST = "[{\"id\":1,\"name\":\"甲\"},{\"id\":2,\"name\":\"乙\"}]";
    private static final String WRAPPED = "{\"data\":{\"rows\":" + LIST + ",\"one\":{\"k\":\"v\"}}}";

    private LocalHttpServer srv;
    private final RestClient rc = new RestClient();
    private final Map<String, String> form = Collections.singletonMap("q", "值 1");

    @Before
    public void start() throws Exception {
        // The 204 with an empty body and the 500 drive the empty and error paths below.
        srv = new LocalHttpServer().answer("/list", 200, LIST, null).answer("/wrapped", 200, WRAPPED, null)
                .answer("/str", 200, "\"ok\"", null).answer("/notjson", 200, "<html>", null)
                .answer("/empty", 204, "", null).answer("/err", 500, "{}", null);
    }

    @After
    public void stop() {
        srv.close();
    }

    @Test
    public void jsonCallsOnTheirShapes() throws Exception {
        List<Map<String, Object>> list = rc.getRest(srv.url("/list"));
        assertEquals(2, list.size());
        assertEquals("乙", list.get(1).get("name"));
        // Comparing with the int 1 boxes it to Integer, so the parsed id must be an Integer, not a
        // Long.
        assertEquals(1, rc.getRest(srv.url("/wrapped"), "$.data.rows").get(0).get("id"));
        assertEquals(2, rc.getRestList(srv.url("/list"), form, HttpMethod.POST, "").size());
        assertEquals("值 1", LocalHttpServer.params(srv.last()[4]).get("q"));
        assertEquals("ok", rc.getRestString(srv.url("/str")));
        assertEquals("ok", rc.getRestString(srv.url("/str"), form, HttpMethod.POST));
        assertEquals("<html>", rc.getRestStringBody(srv.url("/notjson")));
        assertEquals("v", ((Map<?, ?>) ((Map<?, ?>) rc.getRestMap(srv.url("/wrapped"), null, HttpMethod.GET).get("data")).get("one")).get("k"));
        // A String argument is sent verbatim as a JSON body with an application/json content type.
        assertEquals("v", rc.getRestMapBody(srv.url("/wrapped"), "{\"a\":\"值\"}", HttpMethod.POST, "$.data.one").get("k"));
        assertEquals("{\"a\":\"值\"}", srv.last()[4]);
        assertTrue(srv.last()[3].startsWith("application/json"));
        // Only the status is returned. An empty 204 body then gives an empty list, not null.
        assertEquals(HttpStatus.NO_CONTENT, rc.getRestExccute(srv.url("/empty"), form, HttpMethod.POST));
        assertTrue(rc.getRest(srv.url("/empty")).isEmpty());
    }

    @Test
    public void getRestBodySendsGetInQueryPostInFormAndNullOnError() throws Exception {
        Map<String, Object> p = new HashMap<>();
        p.put("name", "张 三");
        p.put("id", "7");
        assertEquals(LIST, rc.getRestBody(srv.url("/list"), p, HttpMethod.GET));
        assertEquals(p, LocalHttpServer.params(srv.last()[2]));
        assertEquals("", srv.last()[4]);
        HttpHeaders h = new HttpHeaders();
        h.set("X-Token", "t1");
        assertEquals(LIST, rc.getRestBody(srv.url("/list"), p, HttpMethod.POST, h));
        assertNull(srv.last()[2]);
        assertEquals(p, LocalHttpServer.params(srv.last()[4]));
        // Both a 500 and an empty 204 yield null here.
        assertNull(rc.getRestBody(srv.url("/err"), p, HttpMethod.POST));
        assertNull(rc.getRestBody(srv.url("/empty"), p, HttpMethod.POST));
    }

    @Test
    public void mRestListAndMapByRootPath() throws Exception {
        Map<String, Object> p = new HashMap<>();
        p.put("id", "1");
        assertEquals(2, rc.getMRestList(srv.url("/list"), p, HttpMethod.GET).size());
        assertEquals("乙", rc.getMRestList(srv.url("/wrapped"), p, HttpMethod.POST, "$.data.rows").get(1).get("name"));
        assertEquals(1, rc.getMRestList(srv.url("/wrapped"), p, HttpMethod.GET, "$.data.rows", new HttpHeaders()).get(0).get("id"));
        assertTrue(rc.getMRestList(srv.url("/list"), p, HttpMethod.GET, " ").isEmpty());
        // Non-JSON and 500 answers give empty collections rather than null or an exception.
        assertTrue(rc.getMRestList(srv.url("/notjson"), p, HttpMethod.GET).isEmpty());
        assertTrue(rc.getMRestList(srv.url("/err"), p, HttpMethod.GET).isEmpty());
        assertTrue(rc.getMRestMap(srv.url("/wrapped"), p, HttpMethod.GET).containsKey("data"));
        assertEquals("v", rc.getMRestMap(srv.url("/wrapped"), p, HttpMethod.POST, "$.data.one").get("k"));
        assertEquals("v", rc.getMRestMap(srv.url("/wrapped"), p, HttpMethod.GET, "$.data.one", new HttpHeaders()).get("k"));
        assertTrue(rc.getMRestMap(srv.url("/wrapped"), p, HttpMethod.GET, "").isEmpty());
        assertTrue(rc.getMRestMap(srv.url("/notjson"), p, HttpMethod.GET).isEmpty());
    }

    @Test
    public void pagesFillPaging() {
        String page = "{\"list\":" + LIST + ",\"pageNum\":2,\"pageSize\":10,\"size\":2,\"orderBy\":\"id\","
                + "\"startRow\":11,\"endRow\":12,\"total\":12,\"pages\":2}";
        // New answers can be added while the server runs.
        srv.answer("/page", 200, page, null)
                .answer("/report", 200, "{\"status\":\"success\",\"pageInfo\":" + page + "}", null)
                .answer("/fail", 200, "{\"status\":\"error\"}", null);
        Paging<Map<String, Object>> pg = rc.getRestPage(new Paging<Map<String, Object>>(), srv.url("/page"), form, HttpMethod.POST);
        assertEquals(2, pg.getList().size());
        assertEquals(2, pg.getPageNum());
        assertEquals(10, pg.getPageSize());
        assertEquals("id", pg.getOrderBy());
        assertEquals(11, pg.getStartRow());
        assertEquals(12, pg.getEndRow());
        assertEquals(12L, pg.getTotal());
        assertEquals(2, pg.getPages());

        Paging<Map<String, Object>> rp = new Paging<>();
        Map<String, Object> res = rc.getRestReportPage(rp, srv.url("/report"), null, HttpMethod.POST);
        // The parsed map's pageInfo is replaced by the Paging passed in. The rows go to the map's
        // "list" key and are not set on the Paging, whose counters are still filled.
        assertSame(rp, res.get("pageInfo"));
        assertEquals(2, ((List<?>) res.get("list")).size());
        assertNull(rp.getList());
        assertEquals(12L, rp.getTotal());
        assertEquals(2, rp.getPageNum());
        // A status other than "success" yields null.
        assertNull(rc.getRestReportPage(new Paging<Map<String, Object>>(), srv.url("/fail"), form, HttpMethod.POST));
    }

    @Test
    public void urlsAndRedirect() throws Exception {
        Map<String, Object> p = new HashMap<>();
        p.put("name", "张 三&");
        // Values are UTF-8 percent-encoded, with the space as %20 (not +) and & escaped.
        assertEquals("http://h:1/a?name=%E5%BC%A0%20%E4%B8%89%26", rc.getMethodGetUrl("http://h:1/a", p));
        LinkedMultiValueMap<String, String> mv = new LinkedMultiValueMap<>();
        mv.add("k", "1");
        mv.add("k", "a b");
        // The existing query is kept, and a repeated key is appended once per value in insertion
        // order.
        assertEquals("http://h:1/a?x=0&k=1&k=a%20b", rc.getMethodGetUrl("http://h:1/a?x=0", mv));
        // The cast selects the multi-value overload; null leaves the URL unchanged.
        assertEquals("http://h:1/a", rc.getMethodGetUrl("http://h:1/a", (LinkedMultiValueMap<String, String>) null));
        srv.answer("/go", 302, "", "http://127.0.0.1:1/target");
        // The Location of the 302 is returned without following it, since nothing listens on port
        // 1; a non-redirect gives null.
        assertEquals("http://127.0.0.1:1/target", rc.getRedirectUrl(srv.url("/go")));
        assertNull(rc.getRedirectUrl(srv.url("/list")));
    }

    @Test
    public void mainCallsTheConfiguredUrl() throws Exception {
        Map<String, Object> cfg = PropertyConfigure.getCtxPropertiesMap();
        // main reads its target from restclient.main.url. System.out is swapped so its printout
        // can be checked, then restored in finally.
        Object old = cfg.put("restclient.main.url", srv.url("/list"));
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(buf, true));
            RestClient.main(new String[0]);
        } finally {
            System.setOut(out);
            cfg.put("restclient.main.url", old);
        }
        assertEquals("GET", srv.last()[0]);
        assertEquals("/list", srv.last()[1]);
        // main sends instanceCode=T_BAS_DATASOURCE in the query and prints "rlist:" followed by
        // the raw body.
        assertEquals("T_BAS_DATASOURCE", LocalHttpServer.params(srv.last()[2]).get("instanceCode"));
        assertEquals("rlist:" + LIST, buf.toString().trim());
    }
}

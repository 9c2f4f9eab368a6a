/*
 * Exercises EsDocumentUtil against the test node: single-document create, read, partial update,
 * upsert and delete; bulk writes that route point and shape fields through an entity description
 * and split $-separated tag values; removals of fields and documents; and searches with keywords,
 * filters, must_not filters, script fields, sorting and paging. Each test works in its own t3-*
 * index, created by its first mapping or write call and deleted in finally. row() builds maps from
 * key/value pairs and ids() reads the "id" key of result rows.
 */
package ths.project.datacenter.es;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EntityUtils;
import org.elasticsearch.client.Request;
import org.elasticsearch.client.ResponseException;
import org.junit.BeforeClass;
import org.junit.Test;

import ths.jdp.core.dao.base.Paging;
import ths.project.datacenter.es.filter.EsAbstractFilter;
import ths.project.datacenter.es.filter.EsGisFilter;
import ths.project.datacenter.es.filter.EsRangeNumberFilter;
import ths.project.datacenter.es.filter.EsTermFilter;
import ths.project.datacenter.es.search.ScriptField;

public class EsDocumentUtilTest {

    @BeforeClass
    public static void node() throws Exception {
        EsTestNode.start();
    }

    static Map<String, Object> row(Object... kv) {
        // Arguments alternate key and value; keys must be Strings, and an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static String get(String path) throws Exception {
        // Raw GET through the shared REST client, returning the response body as text.
        return EntityUtils.toString(EsRestClientFactory.getClient().performRequest(new Request("GET", path)).getEntity());
    }

    /** 新增、按id查（有、无）、更新、upsert、无 upsert 更新不存在的id、删除 */
    @Test
    public void singleDocuments() throws Exception {
        String idx = "t3-doc";
        try {
            // Conversions checked below: the Date becomes an ISO-8601 UTC string, the String array
            // a list, BigDecimal 12.50 the double 12.5 and 3.00 the integer 3, 1E-10 a double, the
            // 22-digit fraction is rounded to double precision, and the null field is not stored.
            String res = EsDocumentUtil.addDocument(idx, "1", row("name", "张三", "born", new Date(1609459200000L),
                    "tags", new String[] {"a", "b"}, "amount", new BigDecimal("12.50"), "count", new BigDecimal("3.00"), "gone", null,
                    "tiny", new BigDecimal("1E-10"), "fine", new BigDecimal("0.1234567890123456789012")));
            assertTrue(res.contains("\"result\":\"created\""));
            Map<String, Object> doc = EsDocumentUtil.findDocumentById(idx, "1");
            assertEquals("张三", doc.get("name"));
            assertEquals("2021-01-01T00:00:00.000Z", doc.get("born"));
            assertEquals(Arrays.asList("a", "b"), doc.get("tags"));
            assertEquals(12.5, doc.get("amount"));
            assertEquals(3, doc.get("count"));
            assertEquals(1.0E-10, doc.get("tiny"));
            assertEquals(0.12345678901234568, ((Number) doc.get("fine")).doubleValue(), 0);
            assertFalse(doc.containsKey("gone"));
            // An @update_time field is added on write; an unknown id reads back as null instead of
            // throwing.
            assertNotNull(doc.get("@update_time"));
            assertNull(EsDocumentUtil.findDocumentById(idx, "nope"));

            // updateDocument merges: a null value keeps the key holding null, an array replaces
            // the whole list, and untouched fields such as amount survive.
            EsDocumentUtil.updateDocument(idx, "1", row("name", "李四", "count", null, "tags", new String[] {"c"}));
            doc = EsDocumentUtil.findDocumentById(idx, "1");
            assertEquals("李四", doc.get("name"));
            assertTrue(doc.containsKey("count") && doc.get("count") == null);
            assertEquals(Collections.singletonList("c"), doc.get("tags"));
            assertEquals(12.5, doc.get("amount"));

            // With the upsert flag true, the missing id 2 is created.
            EsDocumentUtil.addOrUpdateDocument(idx, "2", row("name", "王五"), true);
            assertEquals("王五", EsDocumentUtil.findDocumentById(idx, "2").get("name"));
            try {
                // Without upsert, updating a missing id throws ResponseException with status 404
                // and creates nothing.
                EsDocumentUtil.updateDocument(idx, "3", row("name", "x"));
                fail();
            } catch (ResponseException e) {
                assertEquals(404, e.getResponse().getStatusLine().getStatusCode());
            }
            assertNull(EsDocumentUtil.findDocumentById(idx, "3"));
            assertTrue(EsDocumentUtil.delDocumentById(idx, "2").contains("\"result\":\"deleted\""));
            assertNull(EsDocumentUtil.findDocumentById(idx, "2"));
        } finally {
            EsIndexUtil.delIndex(idx);
        }
    }

    /** 各批量写入：点只在经纬度范围内写入、coordinates 成形状（线/面）、标签按$拆分、不 upsert 时缺的id不建 */
    @Test
    public void bulkWrites() throws Exception {
        String idx = "t3-bulk";
        Map<String, String> mapping = new HashMap<>();
        mapping.put("fieldName", "loc");
        mapping.put("fieldType", "geo_point");
        EsMappingUtil.createMappings(idx, mapping);
        mapping.put("fieldName", "shape");
        mapping.put("fieldType", "geo_shape");
        EsMappingUtil.createMappings(idx, mapping);
        // SPACE_CODE names the geo_point field, SPACE_POLYGON_CODE the geo_shape field and
        // SPACE_TYPE the shape type; loc and shape were mapped just above.
        Map<String, Object> entity = row("SPACE_CODE", "loc", "SPACE_TYPE", "line", "SPACE_POLYGON_CODE", "shape");
        try {
            EsDocumentUtil.addOrUpdateDocumentByBulk(idx, "ID", Arrays.asList(row("ID", "1", "name", "a", "n", new BigDecimal("2.0")), row("ID", "2", "name", "b")));
            // Without an entity map every field is written as given, except that BigDecimal 2.0
            // reads back as 2.
            assertEquals(row("ID", "1", "name", "a", "n", 2), EsDocumentUtil.findDocumentById(idx, "1"));

            String res = EsDocumentUtil.addOrUpdateDocumentByBulk(idx, "ID", Arrays.asList(
                    row("ID", "3", "loc", "{\"lon\":116.4,\"lat\":39.9}", "shape", "{\"coordinates\":[[116,39],[117,40]]}", "list", Arrays.asList("p", "q")),
                    row("ID", "4", "loc", "{\"lon\":-10,\"lat\":39.9}", "name", "d")), entity);
            // With the entity map, the loc JSON text is stored as a lat/lon object, the
            // coordinates text becomes a linestring shape, and lists pass through; document 4's
            // point at lon -10 is left out while its other fields are kept.
            assertTrue(res.contains("\"errors\":false"));
            Map<String, Object> doc = EsDocumentUtil.findDocumentById(idx, "3");
            assertEquals(row("lat", 39.9, "lon", 116.4), doc.get("loc"));
            assertEquals("{coordinates=[[116,39],[117,40]], type=linestring}", new java.util.TreeMap<>((Map<?, ?>) doc.get("shape")).toString());
            assertEquals(Arrays.asList("p", "q"), doc.get("list"));
            assertEquals(row("ID", "4", "name", "d"), EsDocumentUtil.findDocumentById(idx, "4"));

            entity.put("SPACE_TYPE", "polygon");
            // addOrUpdateSpaceByBulk writes only the space fields: document 1 gets a new point and
            // a polygon from bare coordinates text but keeps name a, and loc none sets loc to null
            // on document 3.
            res = EsDocumentUtil.addOrUpdateSpaceByBulk(idx, "ID", Arrays.asList(
                    row("ID", "1", "loc", "{\"lon\":120,\"lat\":30}", "shape", "[[[120,30],[121,30],[121,31],[120,30]]]", "name", "skipped"),
                    row("ID", "3", "loc", "none")), entity);
            assertTrue(res, res.contains("\"errors\":false"));
            doc = EsDocumentUtil.findDocumentById(idx, "1");
            assertEquals(row("lat", 30.0, "lon", 120.0), doc.get("loc"));
            assertEquals("polygon", ((Map<?, ?>) doc.get("shape")).get("type"));
            assertEquals("a", doc.get("name"));
            doc = EsDocumentUtil.findDocumentById(idx, "3");
            assertTrue(doc.containsKey("loc") && doc.get("loc") == null);

            // addOrUpdateEntityByBulk leaves the point field out of document 2, writes its other
            // fields and creates the missing document 5.
            EsDocumentUtil.addOrUpdateEntityByBulk(idx, "ID", Arrays.asList(row("ID", "2", "name", "bb", "loc", "{\"lon\":1,\"lat\":1}", "list", Arrays.asList("x")),
                    row("ID", "5", "name", "e")), entity);
            assertEquals(row("ID", "2", "name", "bb", "list", Arrays.asList("x")), EsDocumentUtil.findDocumentById(idx, "2"));
            assertEquals("e", EsDocumentUtil.findDocumentById(idx, "5").get("name"));

            // With "2" as the last argument, each VALUE is trimmed and split on $ with empty
            // pieces dropped, so " x$$y$z " becomes [x, y, z]; KEY is the document id, and the
            // missing id 99 gives document_missing_exception and no document. With "1" the value
            // is stored unsplit.
            res = EsDocumentUtil.addOrUpdateTagByBulk(idx, "tag", Arrays.asList(row("KEY", "1", "VALUE", " x$$y$z "), row("KEY", "2", "VALUE", "w"), row("KEY", "99", "VALUE", "v")), "2");
            assertTrue(res.contains("\"errors\":true") && res.contains("document_missing_exception"));
            assertEquals(Arrays.asList("x", "y", "z"), EsDocumentUtil.findDocumentById(idx, "1").get("tag"));
            assertEquals(Arrays.asList("w"), EsDocumentUtil.findDocumentById(idx, "2").get("tag"));
            assertNull(EsDocumentUtil.findDocumentById(idx, "99"));
            EsDocumentUtil.addOrUpdateTagByBulk(idx, "one", Arrays.asList(row("KEY", "1", "VALUE", "x$y")), "1");
            assertEquals("x$y", EsDocumentUtil.findDocumentById(idx, "1").get("one"));

            // Here rows name the document by lower-case id; the tag field is removed from both
            // documents.
            EsDocumentUtil.removeTagByBulk(idx, "tag", Arrays.asList(row("id", "1"), row("id", "2")));
            assertFalse(EsDocumentUtil.findDocumentById(idx, "1").containsKey("tag"));
            assertFalse(EsDocumentUtil.findDocumentById(idx, "2").containsKey("tag"));
        } finally {
            EsIndexUtil.delIndex(idx);
        }
    }

    /**
     * Builds a page request; order is a comma-separated list of fields, each with an optional
     * direction.
     */
    static Paging<Map<String, Object>> page(int num, int size, String order) {
        Paging<Map<String, Object>> page = new Paging<>();
        page.setPageNum(num);
        page.setPageSize(size);
        page.setOrderBy(order);
        return page;
    }

    static List<Object> ids(Paging<Map<String, Object>> page) {
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> r : page.getList()) {
            ids.add(r.get("id"));
        }
        return ids;
    }

    /**
     * Page 0 with size 0 is expected to return every document in ID order, with ids as strings
     * even when written as numbers.
     */
    static List<Object> ids(String idx) throws Exception {
        return ids(EsDocumentUtil.findDocumentList(idx, page(0, 0, "ID asc"), null, null, null, new ArrayList<>(), false));
    }

    /** 按条件删除（must、must_not）、删字段（两种）、删空值字段、刷新间隔 */
    @Test(timeout = 60000)
    public void removals() throws Exception {
        String idx = "t3-del";
        try {
            // Documents 1 and 3 hold e as the empty string, 2 holds z, and 4 and 5 have no e.
            EsDocumentUtil.addOrUpdateDocumentByBulk(idx, "ID", Arrays.asList(row("ID", 1, "kind", "a", "note", "x", "e", ""),
                    row("ID", 2, "kind", "a", "note", "y", "e", "z"), row("ID", 3, "kind", "b", "note", "x", "e", ""),
                    row("ID", 4, "kind", "b", "note", "y"), row("ID", 5, "kind", "c", "note", "x")));
            // SetRefreshInterval(idx, 0) comes before every read-back below; -1 is stored as "-1"
            // and 5 as "5s" in the index settings.
            EsDocumentUtil.SetRefreshInterval(idx, 0);
            assertEquals(Arrays.asList("1", "2", "3", "4", "5"), ids(idx));
            EsDocumentUtil.SetRefreshInterval(idx, -1);
            assertTrue(get("/" + idx + "/_settings").contains("\"refresh_interval\":\"-1\""));

            List<EsAbstractFilter> filters = new ArrayList<>();
            filters.add(new EsTermFilter("kind", "c"));
            // With false, the filters select documents to delete, so kind c (document 5) goes;
            // with true further down, they select documents to keep, and only kind b survives.
            EsDocumentUtil.delDocumentByQuery(idx, filters, false);
            EsDocumentUtil.SetRefreshInterval(idx, 0);
            assertEquals(Arrays.asList("1", "2", "3", "4"), ids(idx));

            // removeDocumentFieldByEmpty drops e only where it is "" (1 and 3, keeping z on 2);
            // the three-argument removeDocumentField drops note only where kind is b, and the
            // one-argument form drops it everywhere.
            EsDocumentUtil.removeDocumentFieldByEmpty(idx, "e");
            EsDocumentUtil.removeDocumentField(idx, "note", "kind", "b");
            EsDocumentUtil.SetRefreshInterval(idx, 0);
            assertEquals(row("ID", 1, "kind", "a", "note", "x"), EsDocumentUtil.findDocumentById(idx, "1"));
            assertEquals(row("ID", 2, "kind", "a", "note", "y", "e", "z"), EsDocumentUtil.findDocumentById(idx, "2"));
            assertEquals(row("ID", 3, "kind", "b"), EsDocumentUtil.findDocumentById(idx, "3"));
            EsDocumentUtil.removeDocumentField(idx, "note");
            EsDocumentUtil.SetRefreshInterval(idx, 0);
            assertEquals(row("ID", 2, "kind", "a", "e", "z"), EsDocumentUtil.findDocumentById(idx, "2"));

            filters.set(0, new EsTermFilter("kind", "b"));
            EsDocumentUtil.delDocumentByQuery(idx, filters, true);
            EsDocumentUtil.SetRefreshInterval(idx, 0);
            assertEquals(Arrays.asList("3", "4"), ids(idx));

            EsDocumentUtil.SetRefreshInterval(idx, 5);
            assertTrue(get("/" + idx + "/_settings").contains("\"refresh_interval\":\"5s\""));
        } finally {
            EsIndexUtil.delIndex(idx);
        }
    }

    /** 文档查询：空关键字、*、中文与英文关键字（分词与不分词）、filter 与 must_not、should（geo_polygon）、脚本字段、排序与翻页 */
    @Test
    public void search() throws Exception {
        String idx = "t3-find";
        Map<String, String> mapping = new HashMap<>();
        mapping.put("fieldName", "loc");
        mapping.put("fieldType", "geo_point");
        EsMappingUtil.createMappings(idx, mapping);
        try {
            // loc is given as "lat,lon" text here; documents 4 and 5 have none.
            EsDocumentUtil.addOrUpdateDocumentByBulk(idx, "ID", Arrays.asList(row("ID", 1, "title", "数据中心平台", "n", 1, "kind", "a", "loc", "39.9,116.4"),
                    row("ID", 2, "title", "中心数据", "n", 2, "kind", "b", "loc", "30,120"), row("ID", 3, "title", "big data lake", "n", 3, "kind", "a", "loc", "39.95,116.5"),
                    row("ID", 4, "title", "database tools", "n", 4, "kind", "b"), row("ID", 5, "title", "Metadata", "n", 5, "kind", "a")));
            EsDocumentUtil.SetRefreshInterval(idx, 0);
            String[] q = {"title"};
            List<EsAbstractFilter> none = new ArrayList<>();
            // A blank keyword or "*" matches everything. The last argument turns on tokenized
            // matching: untokenized, 数据中心 finds only the title containing it whole and data finds
            // 3, 4, 5 by substring; tokenized, 数据中心 also finds 中心数据, data finds only the word in
            // 3, and lake big matches 3.
            Paging<Map<String, Object>> p = EsDocumentUtil.findDocumentList(idx, page(1, 10, "n asc"), " ", q, null, none, false);
            assertEquals(Arrays.asList("1", "2", "3", "4", "5"), ids(p));
            assertEquals(5, p.getTotal());
            assertEquals(5, EsDocumentUtil.findDocumentList(idx, page(1, 10, null), "*", q, null, none, none, false).getTotal());
            assertEquals(Arrays.asList("1"), ids(EsDocumentUtil.findDocumentList(idx, page(1, 10, "n asc"), "数据中心", q, null, none, none, false)));
            assertEquals(Arrays.asList("1", "2"), ids(EsDocumentUtil.findDocumentList(idx, page(1, 10, "n asc"), "数据中心", q, null, none, none, true)));
            assertEquals(Arrays.asList("3", "4", "5"), ids(EsDocumentUtil.findDocumentList(idx, page(1, 10, "n asc"), "data", q, null, none, none, false)));
            assertEquals(Arrays.asList("3"), ids(EsDocumentUtil.findDocumentList(idx, page(1, 10, "n asc"), "data", q, null, none, none, true)));
            assertEquals(Arrays.asList(), ids(EsDocumentUtil.findDocumentList(idx, page(1, 10, "n asc"), "lake big", q, null, none, false)));
            assertEquals(Arrays.asList("3"), ids(EsDocumentUtil.findDocumentList(idx, page(1, 10, "n asc"), "lake big", q, null, none, true)));

            List<EsAbstractFilter> filters = new ArrayList<>();
            filters.add(new EsTermFilter("kind", "a"));
            List<EsAbstractFilter> mustNot = new ArrayList<>();
            // Term filter kind a keeps 1, 3, 5; the must_not range from 5.0 removes 5.
            mustNot.add(new EsRangeNumberFilter("n", 5.0, null, true));
            assertEquals(Arrays.asList("1", "3"), ids(EsDocumentUtil.findDocumentList(idx, page(1, 10, "n asc"), null, q, null, filters, mustNot, false)));

            // The polygon spans lon 115-118 and lat 39-41, covering documents 1 and 3, and the
            // range from 2.0 drops 1. Only title comes back, with id and the script field n2 as a
            // list ([6] for n = 3).
            filters.set(0, new EsGisFilter(null, "loc", "[[115,39],[118,39],[118,41],[115,41]]", "geo_polygon"));
            filters.add(new EsRangeNumberFilter("n", 2.0, null, true));
            p = EsDocumentUtil.findDocumentListHasScriptFields(idx, page(1, 10, "n asc"), null, q, new String[] {"title"}, filters, false,
                    Arrays.asList(new ScriptField("n2", "doc['n'].value * 2")));
            assertEquals(1, p.getList().size());
            assertEquals(row("id", "3", "title", "big data lake", "n2", Arrays.asList(6)), p.getList().get(0));

            // Sorting by kind desc and then n desc gives 4, 2, 5, 3, 1, so page 2 of size 2 is 5,
            // 3, and 5 hits make 3 pages. With ", n" the space is tolerated and n sorts ascending:
            // 2, 4, 1, 3, 5, page 2 being 1, 3.
            p = EsDocumentUtil.findDocumentListHasScriptFields(idx, page(2, 2, "kind.keyword desc,n desc"), "", q, null, none, none, false, null);
            assertEquals(Arrays.asList("5", "3"), ids(p));
            assertEquals(5, p.getTotal());
            assertEquals(3, p.getPages());
            // 逗号后有空格、只写字段名（按默认升序）
            assertEquals(Arrays.asList("1", "3"), ids(EsDocumentUtil.findDocumentList(idx, page(2, 2, "kind.keyword desc, n"), null, q, null, none, false)));
        } finally {
            EsIndexUtil.delIndex(idx);
        }
    }
}

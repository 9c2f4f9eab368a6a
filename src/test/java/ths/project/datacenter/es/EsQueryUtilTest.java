/*
 * Seeds four access-log documents into a single-shard index once before all tests and deletes it
 * afterwards. The tests then check EsQueryUtil's paged keyword search with and without highlight,
 * its field-selection and script variants, date-histogram counting, per-field visit counts and the
 * top-hits aggregation. Every query names the type "access" rather than the index, so the seeded
 * data is found only because INDEX falls under the pattern that type searches. The tests only read
 * the data, so their order does not matter.
 */
package ths.project.datacenter.es;

import static org.junit.Assert.*;

import com.jayway.jsonpath.JsonPath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ths.jdp.core.dao.base.Paging;
import ths.project.datacenter.es.aggs.TopAggs;
import ths.project.datacenter.es.filter.EsAbstractFilter;
import ths.project.datacenter.es.filter.EsRangeDateFilter;
import ths.project.datacenter.es.filter.EsTermFilter;
import ths.project.datacenter.es.mapping.EsDateField;

/**
 * 日志检索与日志统计（EsQueryUtil，访问日志类型 access 检索 ths-access-log-*）
 */
public class EsQueryUtilTest {

    /**
     * The name must fall under the index pattern searched for the access type, or no test would
     * see the seeded documents.
     */
    static final String INDEX = "ths-access-log-t4";
    /**
     * Shared immutable empty list for calls that take no filters.
     */
    static final List<EsAbstractFilter> NONE = Collections.emptyList();

    /** 写入4条访问日志：5月1日3条（zhangsan/env 2条、lisi/env 1条），5月3日1条（wangwu/it） */
    static void writeLogs() throws Exception {
        EsTestNode.start();
        Map<String, Object> setting = new HashMap<>();
        setting.put("number_of_shards", 1);
        setting.put("number_of_replicas", 0);
        EsIndexUtil.createIndex(INDEX, setting);
        List<Map<String, Object>> docs = new ArrayList<>();
        docs.add(log("a1", "zhangsan", "u1", "env", "air quality report", 100, "2024-05-01T09:15:00.000+08:00", "/home"));
        docs.add(log("a2", "lisi", "u2", "env", "water report", 300, "2024-05-01T10:30:00.000+08:00", "/home"));
        docs.add(log("a3", "zhangsan", "u1", "env", "air quality map", 200, "2024-05-01T23:30:00.000+08:00", null));
        docs.add(log("a4", "wangwu", "u3", "it", "noise report", 400, "2024-05-03T08:00:00.000+08:00", ""));
        // The bulk write takes each map's id entry as the document id, which is why hits report
        // _id values a1 to a4.
        EsDocumentUtil.addOrUpdateDocumentByBulk(INDEX, "id", docs);
        // Called after the bulk write; every test assumes the four documents are visible to search
        // once setUp returns.
        EsDocumentUtil.SetRefreshInterval(INDEX, 0);
    }

    /**
     * Builds one log document. duration is derived as bytes / 5, so 100 gives 20. The referrer key
     * is left out entirely when null, while an empty string is stored as given.
     */
    static Map<String, Object> log(String id, String user, String userid, String dept, String resname, int bytes,
            String logdate, String referrer) {
        Map<String, Object> m = new HashMap<>();
        m.put("id", id);
        m.put("username", user);
        m.put("loginname", user);
        m.put("userid", userid);
        m.put("deptname", dept);
        m.put("resname", resname);
        m.put("request", "/dc/" + id);
        m.put("response", "200");
        m.put("clientip", "127.0.0.1");
        m.put("bytes", bytes);
        m.put("duration", bytes / 5);
        m.put("logdate", logdate);
        if (referrer != null) {
            m.put("referrer", referrer);
        }
        return m;
    }

    @BeforeClass
    public static void setUp() throws Exception {
        writeLogs();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        EsIndexUtil.delIndex(INDEX);
    }

    static Paging<Map<String, Object>> page(int num, int size) {
        Paging<Map<String, Object>> page = new Paging<>();
        page.setPageNum(num);
        page.setPageSize(size);
        return page;
    }

    @Test
    public void searchByPage() {
        // 关键词命中3条（logdate倒序），每页2条，页数向上取整
        Paging<Map<String, Object>> page = EsQueryUtil.searchByPage("access", page(1, 2), "report", NONE);
        assertEquals(3, page.getTotal());
        assertEquals(2, page.getPages());
        Map<String, Object> hit = page.getList().get(0);
        // The keyword matches a1, a2 and a4, and a4 has the latest logdate, so it leads under
        // descending date order.
        assertEquals("a4", hit.get("_id"));
        Map<String, Object> source = (Map<String, Object>) hit.get("_source");
        // The _source logdate comes back as a Date. It is the same instant that the
        // pattern-configured EsDateField below parses from a4's logdate string.
        assertEquals(new Date(1714694400000L), source.get("logdate"));
        // 无参构造再设模式的日期字段同样转换
        EsDateField logdate = new EsDateField();
        logdate.setJsonStrPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        assertEquals(new Date(1714694400000L), logdate.string2Object("2024-05-03T08:00:00.000+08:00"));
        // The highlight entry maps each field to a list of fragments, with the matched term
        // wrapped in em tags.
        assertEquals("noise <em>report</em>", ((List<?>) ((Map<?, ?>) hit.get("highlight")).get("resname")).get(0));
        // must_not 排除 wangwu
        page = EsQueryUtil.searchByPage("access", page(1, 2), "report", NONE,
                Arrays.asList(new EsTermFilter("username", "wangwu")));
        assertEquals(2, page.getTotal());
        assertEquals(1, page.getPages());
        // Once wangwu is excluded, a1 and a2 remain, and a2 is first because its logdate is later
        // in the day.
        assertEquals("a2", page.getList().get(0).get("_id"));
    }

    @Test
    public void searchByPageNoHighlight() {
        // 空关键词查全部；页码0、每页0 取默认第1页、每页10条
        Paging<Map<String, Object>> page = EsQueryUtil.searchByPageNoHighlight("access", page(0, 0), " ", NONE);
        assertEquals(1, page.getPageNum());
        assertEquals(10, page.getPageSize());
        assertEquals(4, page.getTotal());
        assertEquals(1, page.getPages());
        // Without highlight, list rows are the source maps themselves, so fields are read directly
        // instead of through _source.
        assertEquals("a4", page.getList().get(0).get("id"));
        assertEquals("noise report", page.getList().get(0).get("resname"));
        // Under descending logdate, the last of the four rows is a1, and its logdate is still
        // converted to a Date.
        assertTrue(page.getList().get(3).get("logdate") instanceof Date);
    }

    @Test
    public void searchByPageNoHighlightSource() {
        Paging<Map<String, Object>> page = EsQueryUtil.searchByPageNoHighlight_source("access", page(1, 10), "lisi", NONE,
                new String[] {"username", "bytes"}, "username");
        assertEquals(1, page.getTotal());
        Map<String, Object> row = page.getList().get(0);
        assertEquals("a2", row.get("id"));
        assertEquals(300, row.get("bytes"));
        // The row holds the two requested fields plus id, three entries in all; the other stored
        // fields are dropped.
        assertEquals(3, row.size());
        // 选定的查询字段只用于这一次：之后按类型配置的查询字段检索
        assertEquals(3, EsQueryUtil.searchByPage("access", page(1, 10), "report", NONE).getTotal());
    }

    @Test
    public void searchByPageCustomScriptAndSource() {
        // The script keeps documents whose bytes exceed 150, and the env term filter narrows the
        // set to env logs. Of a1 (100), a2 (300) and a3 (200), only a2 and a3 pass.
        Paging<Map<String, Object>> page = EsQueryUtil.searchByPage_CustomScriptAndSource("access", page(1, 10),
                "doc['bytes'].value > 150", new String[] {"resname"},
                Arrays.asList(new EsTermFilter("deptname", "env")));
        assertEquals(2, page.getTotal());
        assertEquals("water report", page.getList().get(0).get("resname"));
        assertEquals("a3", page.getList().get(1).get("id"));
    }

    @Test
    public void countByDate() {
        // Both bounds are plain days, and buildExtendedBounds makes the histogram emit the empty
        // middle day as a zero bucket instead of skipping it.
        EsRangeDateFilter range = new EsRangeDateFilter("logdate", "2024-05-01", "2024-05-03");
        Map<String, Object> r = EsQueryUtil.countByDate("access", Arrays.asList(range), "logdate", "yyyy-MM-dd",
                "day", null, range.buildExtendedBounds("day"));
        // total is the count over the whole range, here all four logs.
        assertEquals(4, r.get("total"));
        assertEquals(Arrays.asList("2024-05-01", "2024-05-02", "2024-05-03"),
                JsonPath.read(r.get("data"), "$[*].key_as_string"));
        assertEquals(Arrays.asList(3, 0, 1), JsonPath.read(r.get("data"), "$[*].doc_count"));
        // The extra filter list removes lisi, so the counts become 2, 0, 1. Sorting with asc
        // orders the buckets by count, giving 0, 1, 2.
        r = EsQueryUtil.countByDate("access", Arrays.asList(range), "logdate", "yyyy-MM-dd", "day", "asc",
                range.buildExtendedBounds("day"), Arrays.asList(new EsTermFilter("username", "lisi")));
        assertEquals(Arrays.asList(0, 1, 2), JsonPath.read(r.get("data"), "$[*].doc_count"));
        // 按小时：首个小时为00（空桶也有），末个为23
        range = new EsRangeDateFilter("logdate", "2024-05-01", "2024-05-01");
        // Same-day bounds with an hour interval give 24 buckets, including empty hours before the
        // first log and after the last.
        r = EsQueryUtil.countByDate("access", Arrays.asList(range), "logdate", "yyyy-MM-dd HH", "hour", null,
                range.buildExtendedBounds("hour"));
        List<String> keys = JsonPath.read(r.get("data"), "$[*].key_as_string");
        assertEquals(24, keys.size());
        assertEquals("2024-05-01 00", keys.get(0));
        assertEquals("2024-05-01 23", keys.get(23));
        // Only a1 falls in that hour, so its bucket counts 1.
        assertEquals(Arrays.asList(1), JsonPath.read(r.get("data"), "$[?(@.key_as_string == '2024-05-01 09')].doc_count"));
    }

    @Test
    public void searchVisitNumber() {
        String[] fields = {"username", "deptname"};
        // Groups by the username and deptname pair and keeps the top 2 combinations. zhangsan/env
        // has two visits, so it ranks first, and the count is put under accessno.
        Map<String, Object> r = EsQueryUtil.searchVisitNumber("access", fields, NONE, 2);
        assertEquals(4, r.get("total"));
        List<Map<String, Object>> data = (List<Map<String, Object>>) r.get("data");
        assertEquals(2, data.size());
        Map<String, Object> first = new HashMap<>();
        first.put("username", "zhangsan");
        first.put("deptname", "env");
        first.put("accessno", 2);
        assertEquals(first, data.get(0));
        // Keeping only the it department and then excluding wangwu leaves nothing. data is then
        // the string "[]" rather than a list, and total is 0.
        r = EsQueryUtil.searchVisitNumber("access", fields, Arrays.asList(new EsTermFilter("deptname", "it")),
                Arrays.asList(new EsTermFilter("username", "wangwu")), 10);
        assertEquals("[]", r.get("data"));
        assertEquals(0, r.get("total"));
        // With no grouping fields, the whole result map is empty.
        assertTrue(EsQueryUtil.searchVisitNumber("access", new String[0], NONE, 10).isEmpty());
    }

    @Test
    public void searchByTop() {
        TopAggs top = new TopAggs("userid.keyword", "10", "logdate", "desc", new String[] {"resname", "username"}, 1);
        String json = EsQueryUtil.searchByTop("access", top, null, NONE);
        // One bucket per userid; u1 owns a1 and a3.
        assertEquals(Arrays.asList("u1", "u2", "u3"),
                JsonPath.read(json, "$.aggregations.top_tag_hits.buckets[*].key"));
        // Only one hit is kept per bucket, and under descending logdate u1's hit is a3, the later
        // of its two logs.
        assertEquals(Arrays.asList("air quality map"),
                JsonPath.read(json, "$.aggregations.top_tag_hits.buckets[0].top_tag_hits.hits.hits[*]._source.resname"));
    }
}

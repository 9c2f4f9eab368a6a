/*
 * Runs EsAggsUtil's aggregation queries against the log index written once by
 * EsQueryUtilTest.writeLogs() and deleted after the class. Calls pass the index name, an optional
 * keyword, the fields to match it in, filter lists and aggregation settings, and the maps or JSON
 * text that come back are read with JsonPath. The last test runs EsAggsUtil.main and parses what
 * it prints.
 */
package ths.project.datacenter.es;

import static org.junit.Assert.*;
import static ths.project.datacenter.es.EsQueryUtilTest.INDEX;
import static ths.project.datacenter.es.EsQueryUtilTest.NONE;

import com.jayway.jsonpath.JsonPath;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ths.project.datacenter.es.aggs.TopAggs;
import ths.project.datacenter.es.filter.EsRangeDateFilter;
import ths.project.datacenter.es.filter.EsTermFilter;

/**
 * 聚合（EsAggsUtil，直接给索引名），数据同 EsQueryUtilTest
 */
public class EsAggsUtilTest {

    static final String[] RESNAME = {"resname"};

    @BeforeClass
    public static void setUp() throws Exception {
        EsQueryUtilTest.writeLogs();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        EsIndexUtil.delIndex(INDEX);
    }

    @Test
    public void searchCountByDate() {
        Map<String, Object> bounds = new EsRangeDateFilter("logdate", "2024-05-01", "2024-05-03").buildExtendedBounds("day");
        // Bounds from 05-01 to 05-03 with daily buckets give three buckets, including an empty
        // 05-02, so the counts 2, 0, 1 add up to the total of 3.
        Map<String, Object> r = EsAggsUtil.searchCountByDate(INDEX, "report", RESNAME, NONE, "logdate", "yyyy-MM-dd",
                "day", null, bounds);
        assertEquals(3, r.get("total"));
        assertEquals(Arrays.asList(2, 0, 1), JsonPath.read(r.get("data"), "$[*].doc_count"));
    }

    @Test
    public void searchCountByTerms() {
        // A null keyword, fields and filters count all 4 documents; buckets come most frequent
        // first: env 3, it 1.
        Map<String, Object> r = EsAggsUtil.searchCountByTerms(INDEX, null, null, null, "deptname", 10);
        assertEquals(4, r.get("total"));
        assertEquals(Arrays.asList("env", "it"), JsonPath.read(r.get("data"), "$[*].key"));
        assertEquals(Arrays.asList(3, 1), JsonPath.read(r.get("data"), "$[*].doc_count"));
        r = EsAggsUtil.searchCountByTerms(INDEX, "nobody", RESNAME, NONE, "deptname", 10);
        // With no match, data is the text "[]" rather than null, and total is 0.
        assertEquals("[]", r.get("data"));
        assertEquals(0, r.get("total"));
    }

    @Test
    public void searchTopAndCountTop() {
        TopAggs top = new TopAggs("userid.keyword", "2", "logdate", "desc", new String[] {"resname"}, 1);
        String json = EsAggsUtil.searchTop(INDEX, top, null, RESNAME, null);
        // Bucket keys come back as u1 and u2, each with one top hit whose _source holds resname.
        assertEquals(Arrays.asList("u1", "u2"), JsonPath.read(json, "$.aggregations.top_tag_hits.buckets[*].key"));
        assertEquals(Arrays.asList("air quality map", "water report"),
                JsonPath.read(json, "$.aggregations.top_tag_hits.buckets[*].top_tag_hits.hits.hits[0]._source.resname"));
        top = new TopAggs("deptname.keyword", "10", "bytes", "asc", new String[] {"username"}, 2);
        json = EsAggsUtil.searchCountTop(INDEX, top, null, RESNAME, NONE);
        // JsonPath flattens hits across buckets: two from the first bucket and one from the second
        // give three names.
        assertEquals(Arrays.asList("zhangsan", "zhangsan", "wangwu"),
                JsonPath.read(json, "$.aggregations.top_tag_hits.buckets[*].top_tag_hits.hits.hits[*]._source.username"));
    }

    @Test
    public void searchValueByMetrics() {
        // The average of bytes over the 4 documents is 250.0, matching the group sums 600 + 400
        // below.
        assertEquals(250.0, EsAggsUtil.searchValueByMetrics(INDEX, null, null, null, "bytes", "avg").get("value"));
        Map<String, Object> r = EsAggsUtil.searchValueByMetrics(INDEX, "report", RESNAME, NONE,
                Arrays.asList(new EsTermFilter("username", "lisi")), "duration", "sum");
        assertEquals(2, r.get("total"));
        // Keyword report plus the lisi term filter leaves 2 documents, whose durations sum to
        // 100.0.
        assertEquals(100.0, r.get("value"));
        r = EsAggsUtil.searchValueByMetrics(INDEX, "nobody", RESNAME, NONE, "bytes", "sum");
        assertTrue(r.containsKey("value"));
        // With no match, the value key is present but null.
        assertNull(r.get("value"));
        assertEquals(0, r.get("total"));
    }

    @Test
    public void searchValueByMetricsOfGroup() {
        Map<String, Object> r = EsAggsUtil.searchValueByMetricsOfGroup(INDEX, null, null, null, "bytes", "sum", "deptname", 10);
        assertEquals(Arrays.asList("env", "it"), JsonPath.read(r.get("data"), "$[*].key"));
        assertEquals(Arrays.asList(600.0, 400.0), JsonPath.read(r.get("data"), "$[*].data_stats.value"));
        r = EsAggsUtil.searchValueByMetricsOfGroup(INDEX, null, null, null, "bytes", "sum", "deptname", 10, "asc");
        // By default env (600.0) comes before it (400.0); passing "asc" reverses the bucket order.
        assertEquals(Arrays.asList("it", "env"), JsonPath.read(r.get("data"), "$[*].key"));
    }

    @Test
    public void countFields() throws Exception {
        // referrer：a1、a2有值，a4为空串，a3没有
        Map<String, Object> r = EsAggsUtil.searchExistsCountByCountFields(INDEX, null, null,
                new String[] {"referrer.keyword", "bytes"}, null, null);
        // The exists count of 3 includes a4's empty string and leaves out only a3;
        // searchEntityEmptyCount below returns 1.
        assertEquals(3, (int) JsonPath.read(r.get("data"), "$.referrer.doc_count"));
        assertEquals(4, (int) JsonPath.read(r.get("data"), "$.bytes.doc_count"));
        r = EsAggsUtil.searchValueCountByCountFields(INDEX, null, null, new String[] {"deptname.keyword", "bytes"},
                NONE, Arrays.asList(new EsTermFilter("username", "lisi")));
        assertEquals(3, r.get("total"));
        // With the lisi term filter 3 documents match, and deptname and bytes each have a value in
        // all 3.
        assertEquals(3, (int) JsonPath.read(r.get("data"), "$.deptname.value"));
        assertEquals(3, (int) JsonPath.read(r.get("data"), "$.bytes.value"));
        assertEquals(3, EsAggsUtil.searchValueCountByCountField(INDEX, "report", RESNAME, null, null));
        assertEquals(1, EsAggsUtil.searchEntityEmptyCount(INDEX, "referrer"));
        String groups = EsAggsUtil.searchValueCountByGroupFields(INDEX, null, null, NONE, null,
                new String[] {"username", "deptname"});
        // Group keys join the username and deptname values with -split-; there are three distinct
        // pairs, and zhangsan-split-env covers 2 documents.
        assertEquals(Arrays.asList(2), JsonPath.read(groups, "$[?(@.key == 'zhangsan-split-env')].doc_count"));
        assertEquals(3, ((List<?>) JsonPath.read(groups, "$")).size());
    }

    @Test
    public void main() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // stdout is swapped for a buffer while main runs and restored in finally; the captured
        // text must be a JSON array holding one bucket of 39 documents.
        System.setOut(new PrintStream(buf, true));
        try {
            EsAggsUtil.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        List<Map<String, Object>> buckets = JsonPath.read(buf.toString(), "$");
        assertEquals(1, buckets.size());
        assertEquals(39, buckets.get(0).get("doc_count"));
        assertTrue(((String) buckets.get(0).get("key")).startsWith("tag_kqz_1618797947112-split-"));
    }
}

/*
 * Builds a small index with a date field, a geo_point field and a geo_shape field, adds four
 * documents, and checks which ids each filter class lets through. Every check goes through ids(),
 * which lists the matching documents ordered by n ascending and joins their ids. Expected strings
 * such as "1,3" are therefore in n order (1, 5, 10, 20 for ids 1 to 4). Filters that have nothing
 * to build return null from buildFilter.
 */
package ths.project.datacenter.es.filter;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ths.jdp.core.dao.base.Paging;
import ths.project.datacenter.es.EsDocumentUtil;
import ths.project.datacenter.es.EsIndexUtil;
import ths.project.datacenter.es.EsMappingUtil;
import ths.project.datacenter.es.EsTestNode;

public class EsFiltersTest {

    private static final String IDX = "t3-flt";

    @BeforeClass
    public static void data() throws Exception {
        EsTestNode.start();
        // Mapped before any document is added so these fields get date and geo types; name and n
        // are left to dynamic mapping.
        String[][] fields = {{"d", "date"}, {"loc", "geo_point"}, {"area", "geo_shape"}};
        for (String[] f : fields) {
            Map<String, String> m = new HashMap<>();
            m.put("fieldName", f[0]);
            m.put("fieldType", f[1]);
            EsMappingUtil.createMappings(IDX, m);
        }
        // d：1 为 +08:00 的 2021-03-04 01:00，2 为 23:30，3 为次日 04:00，4 为现在
        add("1", "Alpha Beta", 1, new Date(1614790800000L), "39.9,116.4", "POINT (116.4 39.9)");
        add("2", "Gamma", 5, new Date(1614871800000L), "30,120", "POINT (120 30)");
        add("3", "Alpha", 10, new Date(1614888000000L), null, null);
        // Document 4 carries the current time, so a relative range anchored at now can match it
        // and no other.
        add("4", "Delta", 20, new Date(), null, null);
        EsDocumentUtil.SetRefreshInterval(IDX, 0);
    }

    /**
     * loc and area are stored even when null, so documents 3 and 4 count as missing those fields.
     */
    private static void add(String id, String name, int n, Date d, String loc, String area) throws Exception {
        Map<String, Object> doc = new HashMap<>();
        doc.put("name", name);
        doc.put("n", n);
        doc.put("d", d);
        doc.put("loc", loc);
        doc.put("area", area);
        EsDocumentUtil.addDocument(IDX, id, doc);
    }

    @AfterClass
    public static void drop() throws Exception {
        EsIndexUtil.delIndex(IDX);
    }

    /**
     * Sorting on n fixes the output order. The filters are copied into a mutable list before being
     * passed on.
     */
    private static String ids(EsAbstractFilter... filters) throws Exception {
        Paging<Map<String, Object>> page = new Paging<>();
        page.setOrderBy("n asc");
        List<String> ids = new ArrayList<>();
        for (Map<String, Object> r : EsDocumentUtil.findDocumentList(IDX, page, null, null, null, new ArrayList<>(Arrays.asList(filters)), false).getList()) {
            ids.add((String) r.get("id"));
        }
        return String.join(",", ids);
    }

    /** term（文本、数值）、terms（全数值、文本、混合报错）、exists */
    @Test
    public void termTermsExists() throws Exception {
        // By default the whole value must match exactly, so only document 3 (Alpha) qualifies and
        // Alpha Beta does not; with the third argument false, the same term finds nothing.
        assertEquals("3", ids(new EsTermFilter("name", "Alpha")));
        assertEquals("", ids(new EsTermFilter("name", "Alpha", false)));
        assertEquals("2", ids(new EsTermFilter("n", "5")));
        assertEquals("1,3", ids(new EsTermsFilter("n", new String[] {"1", "10"})));
        assertEquals("2,3", ids(new EsTermsFilter("name", new String[] {"Gamma", "Alpha"})));
        try {
            // Mixing a numeric and a non-numeric value makes buildFilter throw, and the message
            // starts with terms.
            new EsTermsFilter("n", new String[] {"1", "x"}).buildFilter();
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().startsWith("terms"));
        }
        // Only documents 1 and 2 have a non-null loc.
        assertEquals("1,2", ids(new EsExistsFilter("loc")));
    }

    /** 数值范围（单边、开闭、无界为null）、数值比较（含非法符号） */
    @Test
    public void numbers() throws Exception {
        // A lower bound of 5 with the flag true includes 5 itself, so n values 5, 10 and 20 pass.
        assertEquals("2,3,4", ids(new EsRangeNumberFilter("n", 5.0, null, true)));
        // An upper bound of 10 with false excludes 10, leaving n values 1 and 5.
        assertEquals("1,2", ids(new EsRangeNumberFilter("n", null, 10.0, false)));
        assertNull(new EsRangeNumberFilter("n", null, null, true).buildFilter());
        // gte 10 keeps n values 10 and 20, which are documents 3 and 4.
        assertEquals("3,4", ids(number("gte", 10.0)));
        assertEquals("2", ids(number("eq", 5.0)));
        // The sign must be lower case; an unrecognised sign or a null value builds no filter.
        assertNull(number("GT", 1.0).buildFilter());
        assertNull(number("gt", null).buildFilter());
    }

    private static EsNumberFilter number(String sign, Double value) {
        EsNumberFilter f = new EsNumberFilter();
        f.setField("n");
        f.setOperationSign(sign);
        f.setNumberValue(value);
        return f;
    }

    /** 日期范围：只有日期时补全整天（+08:00）、带时间的开区间、相对时长 times */
    @Test
    public void dates() throws Exception {
        // Date-only bounds expand to whole days at +08:00. Documents 1 and 2 fall inside, while
        // document 3, early the next day, falls outside.
        assertEquals("1,2", ids(new EsRangeDateFilter("d", "2021-03-04", "2021-03-04")));
        // With a time given and false for the lower bound, the bound is exclusive, so document 1,
        // which sits exactly on it, is left out.
        assertEquals("2,3,4", ids(new EsRangeDateFilter("d", "2021-03-04 01:00:00", null, false)));
        // A duration such as 1d is measured back from now, so only document 4, written during the
        // run, matches.
        assertEquals("4", ids(new EsRangeDateFilter("d", "1d")));
    }

    /** 四种地理过滤：距离、多边形（should，单个与多个）、矩形、形状外包矩形；带引号的数值转为数值 */
    @Test
    public void gis() throws Exception {
        // Only document 1's point is within 50km of the centre; document 2 lies far outside.
        assertEquals("1", ids(new EsGisFilter("50km", "loc", "[116.4,39.9]", "geo_distance")));
        // Quoted coordinates are converted to numbers, and a polygon filter reports should as its
        // filter type.
        EsGisFilter polygon = new EsGisFilter(null, "loc", "[[\"115\",\"39\"],[\"118\",\"39\"],[\"118\",\"41\"],[\"115\",\"41\"]]", "geo_polygon");
        assertEquals("should", polygon.getFilterType());
        assertEquals("1", ids(polygon));
        // 多个多边形：落在任一多边形内即命中
        assertEquals("1,2", ids(new EsGisFilter(null, "loc", "[[[115,39],[118,39],[118,41],[115,41]],[[119,29],[121,29],[121,31],[119,31]]]", "geo_polygon")));
        // Corners may mix quoted and plain numbers; the box covers document 1 only.
        assertEquals("1", ids(new EsGisFilter(null, "loc", "{\"top_left\":{\"lat\":\"41\",\"lon\":\"115\"},\"bottom_right\":{\"lat\":39,\"lon\":118}}", "geo_bounding_box")));
        // The two corners form an envelope that contains document 2's shape but not document 1's.
        assertEquals("2", ids(new EsGisFilter(null, "area", "[[119,31],[121,29]]", "geo_shape")));
    }
}

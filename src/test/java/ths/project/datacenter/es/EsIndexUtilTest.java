/*
 * Exercises EsIndexUtil's index administration against the shared test node in one ordered test.
 * It creates one index with defaults and one with explicit settings, checks existence, lists both
 * by wildcard, reads a field mapping once EsMappingUtil has added one, and deletes both. Later
 * assertions rely on the indices and mappings made earlier, so the order of calls inside
 * indexAdmin matters.
 */
package ths.project.datacenter.es;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class EsIndexUtilTest {

    @BeforeClass
    public static void node() throws Exception {
        EsTestNode.start();
    }

    /** 建索引（默认、指定设置、已存在）、存在判断、按通配查询、字段映射、删除 */
    @Test
    public void indexAdmin() throws Exception {
        assertFalse(EsIndexUtil.indexExist("t3-idx-a"));
        // Creation returns the cluster's JSON reply as a string, so success is checked by looking
        // for the acknowledged flag in the text.
        assertTrue(EsIndexUtil.createIndex("t3-idx-a").contains("\"acknowledged\":true"));
        Map<String, Object> setting = new HashMap<>();
        setting.put("number_of_shards", 1);
        setting.put("number_of_replicas", 0);
        setting.put("refresh_interval", null);
        assertTrue(EsIndexUtil.createIndex("t3-idx-b", setting).contains("\"index\":\"t3-idx-b\""));
        assertTrue(EsIndexUtil.indexExist("t3-idx-a"));
        // Creating an index that already exists does not throw; the error body from the cluster
        // comes back as the returned string.
        assertTrue(EsIndexUtil.createIndex("t3-idx-b").startsWith("{\"error\":"));

        List<Map<String, Object>> rows = EsIndexUtil.findIndex("t3-idx-*");
        assertEquals(2, rows.size());
        assertEquals("t3-idx-a", rows.get(0).get("index"));
        // Counts come back as strings. The default-created index reports three primaries and two
        // replicas, while the explicit settings give one and zero.
        assertEquals("3", rows.get(0).get("pri"));
        assertEquals("2", rows.get(0).get("rep"));
        assertEquals("t3-idx-b", rows.get(1).get("index"));
        assertEquals("1", rows.get(1).get("pri"));
        assertEquals("0", rows.get(1).get("rep"));

        // A fresh index has no mapped properties yet, so the lookup returns null until
        // createMappings adds the code field.
        assertNull(EsIndexUtil.getIndexMapping("t3-idx-b"));
        Map<String, String> field = new HashMap<>();
        field.put("fieldName", "code");
        field.put("fieldType", "keyword");
        EsMappingUtil.createMappings("t3-idx-b", field);
        assertEquals("{type=keyword}", EsIndexUtil.getIndexMapping("t3-idx-b").get("code").toString());

        assertTrue(EsIndexUtil.delIndex("t3-idx-a").contains("\"acknowledged\":true"));
        // A second delete of the same index returns an error body instead of throwing.
        assertTrue(EsIndexUtil.delIndex("t3-idx-a").startsWith("{\"error\":"));
        EsIndexUtil.delIndex("t3-idx-b");
        assertFalse(EsIndexUtil.indexExist("t3-idx-b"));
    }
}

/*
 * Checks that EsMappingUtil.createMappings creates the index when it is missing and adds one field
 * per call. It also checks that a geo_shape field gets tree and strategy settings. The raw JSON
 * reader and the property-map reader are both compared against the result.
 */
package ths.project.datacenter.es;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class EsMappingUtilTest {

    @BeforeClass
    public static void node() throws Exception {
        EsTestNode.start();
    }

    /** 索引不存在时先建索引；geo_shape 带 tree、strategy；读取映射 */
    @Test
    public void mappingAdmin() throws Exception {
        // Before the index exists, both readers return null rather than failing.
        assertNull(EsMappingUtil.getMappings("t3-map"));
        assertNull(EsMappingUtil.getMappingsMap("t3-map"));
        Map<String, String> field = new HashMap<>();
        field.put("fieldName", "name");
        field.put("fieldType", "keyword");
        try {
            assertTrue(EsMappingUtil.createMappings("t3-map", field).contains("\"acknowledged\":true"));
            field.put("fieldName", "area");
            field.put("fieldType", "geo_shape");
            EsMappingUtil.createMappings("t3-map", field);
            String json = EsMappingUtil.getMappings("t3-map");
            assertTrue(json, json.contains("\"area\":{\"type\":\"geo_shape\",\"tree\":\"geohash\",\"strategy\":\"recursive\"}"));
            Map<String, Object> props = EsMappingUtil.getMappingsMap("t3-map");
            // Keys are sorted through a TreeSet so the check does not depend on the property map's
            // iteration order.
            assertEquals("[area, name]", new java.util.TreeSet<>(props.keySet()).toString());
            assertEquals("{type=keyword}", props.get("name").toString());
        } finally {
            // Deleting in finally keeps the index from lingering on the shared node if an
            // assertion fails.
            EsIndexUtil.delIndex("t3-map");
        }
    }
}

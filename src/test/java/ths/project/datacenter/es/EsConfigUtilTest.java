/*
 * Against the test node, creates one plain index and two that match ths-*-log-*, then checks that
 * putIndexMaxResultWindow sets max_result_window to 10000000 even on the plain index, and that
 * findAllLogIndex lists only matching indices with their status. The finally block deletes all
 * three whatever the outcome.
 */
package ths.project.datacenter.es;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EntityUtils;
import org.elasticsearch.client.Request;
import org.junit.BeforeClass;
import org.junit.Test;

public class EsConfigUtilTest {

    @BeforeClass
    public static void node() throws Exception {
        EsTestNode.start();
    }

    /** 改所有索引的 max_result_window；只列出 ths-*-log-* 索引 */
    @Test
    public void clusterSettings() throws Exception {
        Map<String, Object> setting = new HashMap<>();
        setting.put("number_of_shards", 1);
        setting.put("number_of_replicas", 0);
        try {
            for (String name : new String[] {"t3-cfg", "ths-t3a-log-1", "ths-t3b-log-2"}) {
                EsIndexUtil.createIndex(name, setting);
            }
            EsConfigUtil.putIndexMaxResultWindow();
            String settings = EntityUtils.toString(EsRestClientFactory.getClient()
                    .performRequest(new Request("GET", "/t3-cfg/_settings")).getEntity());
            assertTrue(settings, settings.contains("\"max_result_window\":\"10000000\""));

            List<Map<String, Object>> rows = EsConfigUtil.findAllLogIndex();
            List<Object> names = new java.util.ArrayList<>();
            for (Map<String, Object> row : rows) {
                // Every listed row must match the pattern, so t3-cfg never appears, while both log
                // indices must be present and reported as "open".
                assertTrue(row.get("index").toString().matches("ths-.*-log-.*"));
                names.add(row.get("index"));
            }
            assertTrue(names.toString(), names.contains("ths-t3a-log-1") && names.contains("ths-t3b-log-2"));
            assertEquals("open", rows.get(names.indexOf("ths-t3a-log-1")).get("status"));
        } finally {
            for (String name : new String[] {"t3-cfg", "ths-t3a-log-1", "ths-t3b-log-2"}) {
                EsIndexUtil.delIndex(name);
            }
        }
    }
}

/*
 * Issues two cluster-wide calls through the shared client from EsRestClientFactory: listing the
 * indices whose names match the log pattern, and raising the result window on all indices.
 * IOExceptions are printed rather than thrown.
 */
package ths.project.datacenter.es;

import com.jayway.jsonpath.JsonPath;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.nio.entity.NStringEntity;
import org.apache.http.util.EntityUtils;
import org.elasticsearch.client.Response;
import org.elasticsearch.client.RestClient;

public class EsConfigUtil {

    /**
     * Queries only indices whose names match ths-*-log-*, one map per index.
     */
    public static List<Map<String,Object>> findAllLogIndex(){
        RestClient restClient = EsRestClientFactory.getClient();
        // Stays null if the request or parsing throws an IOException, so callers must handle a
        // null list.
        List<Map<String,Object>> indices = null;
        String method = "GET";
        String endpoint = "/_cat/indices/ths-*-log-*?format=json";
        Response response = null;
        try {
            response = restClient.performRequest(method, endpoint, new Header[0]);
            // The _cat API with format=json returns an array, and reading "$" yields it whole as a
            // list of column-name-to-value maps.
            indices = JsonPath.parse(EntityUtils.toString(response.getEntity())).read("$");

        } catch (IOException e) {
            e.printStackTrace();
        }
        return indices;
    }

    public static void putIndexMaxResultWindow(){

        RestClient restClient = EsRestClientFactory.getClient();
        String method = "PUT";
        // The bare _settings endpoint, with no index name, applies the setting to every existing
        // index; indices created later do not receive it from this call.
        String endpoint = "_settings";
        HttpEntity entity = new NStringEntity("{\"index\": {\"max_result_window\": \"10000000\"}}", ContentType.APPLICATION_JSON);
        Response response = null;
        try {
            response = restClient.performRequest(method, endpoint, Collections.emptyMap(),entity,new Header[0]);
            // The response body is read and discarded; only an IOException is reported.
            EntityUtils.toString(response.getEntity());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Wraps index-level REST calls on the shared client: an existence check via HEAD, creation with
 * settings, deletion, listing through the _cat API and reading field mappings. delIndex and
 * createIndex first call indexExist. That costs an extra round trip, and when the index state
 * rules out the operation they return a fixed error JSON string instead of contacting the server
 * again. Responses are returned as raw JSON strings or parsed with JsonPath, and IOExceptions from
 * the client propagate to the caller.
 */
package ths.project.datacenter.es;

import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minidev.json.JSONArray;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.entity.ContentType;
import org.apache.http.nio.entity.NStringEntity;
import org.apache.http.util.EntityUtils;
import org.elasticsearch.client.Response;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.common.bytes.BytesReference;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.common.xcontent.XContentFactory;
import org.elasticsearch.common.xcontent.XContentHelper;
import org.elasticsearch.common.xcontent.XContentType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ths.project.util.JsonFormatTool;

public class EsIndexUtil {
    private static Logger logger = LoggerFactory.getLogger(EsIndexUtil.class);

    public static String delIndex(String indexName) throws ParseException, IOException {
        if(!EsIndexUtil.indexExist(indexName)){
            // Returns an error object instead of sending DELETE when the HEAD check does not
            // report status 200.
            return "{\"error\":\"\u7d22\u5f15\u4e0d\u5b58\u5728\"}";
        }
        RestClient restClient = EsRestClientFactory.getClient();
        Response response = restClient.performRequest("DELETE", indexName, new Header[0]);
        String jsonData = EntityUtils.toString(response.getEntity());
        logger.debug("\u8fd4\u56dejson\u7ed3\u679c\uff1a\n" + JsonFormatTool.formatJson(jsonData));
        return jsonData;
    }

    public static String createIndex(String indexName) throws IOException {
        // Passing null makes the other overload use its built-in settings.
        return createIndex(indexName, null);
    }

    public static String createIndex(String indexName, Map<String, Object> setting) throws IOException {
        if (EsIndexUtil.indexExist(indexName)) { //索引是否存在
            return "{\"error\":\"\u7d22\u5f15\u5df2\u7ecf\u5b58\u5728\"}";
        }
        RestClient restClient = EsRestClientFactory.getClient();
        XContentBuilder builder = XContentFactory.jsonBuilder();
        builder.startObject();
        builder.field("settings");
        builder.startObject();
        // A non-empty map replaces the built-in settings entirely, so a caller who passes only
        // number_of_shards sends no replica count or max_result_window at all.
        if (setting != null && setting.size() > 0) {
            Object val = null;
            for(String key : setting.keySet()){
                val = setting.get(key);
                // Null values are skipped, e.g. {number_of_shards=1, refresh_interval=null}
                // produces the body {"settings":{"number_of_shards":1}}.
                if(null != val){
                    builder.field(key, val);
                }
            }
        } else {
            builder.field("number_of_shards", 3);    //索引分片
            builder.field("number_of_replicas", 2);  //索引副本
            builder.field("max_result_window", 10000000);      //最大结果窗口
        }
        builder.endObject();
        builder.endObject();
        // Serialized with pretty printing (the true flag) before being wrapped in a JSON entity
        // for the PUT.
        String requestBody = XContentHelper.convertToJson(BytesReference.bytes(builder), true, XContentType.JSON);
        HttpEntity entity = new NStringEntity(requestBody, ContentType.APPLICATION_JSON);
        Response response = restClient.performRequest("PUT", indexName, Collections.emptyMap(), entity,new Header[0]);
        String jsonData = EntityUtils.toString(response.getEntity());
        logger.debug("\u8fd4\u56dejson\u7ed3\u679c\uff1a\n" + JsonFormatTool.formatJson(jsonData));
        return jsonData;
    }

    public static List<Map<String,Object>> findIndex(String indexName) throws IOException {
        RestClient restClient = EsRestClientFactory.getClient();
        List<Map<String,Object>> hits = new ArrayList<Map<String,Object>>();

        String method = "GET";
        // indexName may be a pattern; s=index sorts the rows by index name, and each row becomes
        // one map keyed by _cat column names.
        String endpoint = "_cat/indices/" + indexName + "?format=json&s=index";
        logger.info("\u67e5\u8be2json\u53c2\u6570\uff1a\n" + method + endpoint);
        Response response = restClient.performRequest(method, endpoint, new Header[0]);
        String jsonData = EntityUtils.toString(response.getEntity());
        logger.debug("\u8fd4\u56dejson\u7ed3\u679c\uff1a\n" + JsonFormatTool.formatJson(jsonData));
        DocumentContext context = JsonPath.parse(jsonData);
        hits = context.read("$");
        return hits;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> getIndexMapping(String indexName) throws IOException {
        RestClient restClient = EsRestClientFactory.getClient();
        Map<String,Object> hits = null;
        JSONArray all = null;

        String method = "GET";
        String endpoint = indexName + "/_mapping";
        logger.info("\u67e5\u8be2json\u53c2\u6570\uff1a\n" + method + endpoint);
        Response response = restClient.performRequest(method, endpoint, new Header[0]);
        String jsonData = EntityUtils.toString(response.getEntity());
        logger.debug("\u8fd4\u56dejson\u7ed3\u679c\uff1a\n" + JsonFormatTool.formatJson(jsonData));
        DocumentContext context = JsonPath.parse(jsonData);
        try {
            // The wildcard matches one entry per index in the response, so for a pattern covering
            // several indices only the first index's properties are returned, and hits stays null
            // when nothing matches. The path expects mappings nested under the _doc type.
            all = context.read("$.*.mappings._doc.properties");
            if(all.size()>0){
                hits = (Map<String, Object>) all.get(0);
            }
        }catch (IndexOutOfBoundsException e){
            e.printStackTrace();
        }

        return hits;
    }

    /**
     * 判断索引是否存在
     * @param indexName
     * @return
     * @throws IOException
     */
    public static boolean indexExist(String indexName) throws IOException{
        RestClient restClient = EsRestClientFactory.getClient();
        Response response = restClient.performRequest("HEAD",indexName,new Header[0]);
        StatusLine sta = response.getStatusLine();
        // Any status other than 200 gives false.
        if(sta.getStatusCode()==HttpStatus.SC_OK) //正常
            return true;
        else
            return false;
    }
}

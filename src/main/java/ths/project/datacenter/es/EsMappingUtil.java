/*
 * Builds and reads Elasticsearch field mappings through the shared client. createMappings makes
 * sure the index exists, creating it with EsIndexUtil's default settings if needed, and then adds
 * one field per call. getMappings returns the raw mapping JSON, and getMappingsMap parses that
 * JSON down to the properties map. visitMonitorLogMapping is a static, mutable table of date field
 * definitions filled when the class loads.
 */
package ths.project.datacenter.es;

import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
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

import ths.project.datacenter.es.mapping.EsAbstractField;
import ths.project.datacenter.es.mapping.EsDateField;
import ths.project.util.JsonFormatTool;

public class EsMappingUtil {
    private final static Logger logger = LoggerFactory.getLogger(EsMappingUtil.class);

    /**
     * Public, mutable HashMap keyed by field name; it holds the two entries put in the static
     * block below unless other code changes it.
     */
    public static Map<String, EsAbstractField> visitMonitorLogMapping = new HashMap<>();

    static {
        // Both timestamp fields use the same pattern with milliseconds and an XXX zone offset such
        // as +08:00.
        visitMonitorLogMapping.put("logdate", new EsDateField("logdate", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX"));
        visitMonitorLogMapping.put("@timestamp", new EsDateField("@timestamp", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX"));
    }

    /**
     * 创建Mapping
     * @param indexName
     * @param mappings {"fieldName":"","fieldType":""}
     * @return
     * @throws IOException
     */
    public static String createMappings(String indexName,Map<String,String> mappings) throws IOException {
        // A missing index is first created with the default settings of 3 shards and 2 replicas;
        // the createIndex result string is ignored.
        if(!EsIndexUtil.indexExist(indexName)){
            EsIndexUtil.createIndex(indexName);
        }
        RestClient restClient = EsRestClientFactory.getClient();
        XContentBuilder builder =  XContentFactory.jsonBuilder();
        builder.startObject();
          builder.field("properties" );
          builder.startObject();
              String fieldName = MapUtils.getString(mappings,"fieldName");
              String fieldType = MapUtils.getString(mappings,"fieldType");
              // Only one field is written per call, named and typed by the fieldName and fieldType
              // entries of the map.
              builder.field(fieldName);
              builder.startObject();
                  builder.field("type",fieldType);
                  // geo_shape fields get extra options, e.g. {fieldName=area, fieldType=geo_shape}
                  // sends
                  // {"properties":{"area":{"type":"geo_shape","tree":"geohash","strategy":"recursive"}}}.
                  if("geo_shape".equals(mappings.get("fieldType"))){
                      builder.field("tree","geohash");
                      builder.field("strategy","recursive");
                  }
              builder.endObject();
          builder.endObject();
        builder.endObject();
        String requestBody = XContentHelper.convertToJson(BytesReference.bytes(builder),true, XContentType.JSON);
        HttpEntity entity = new NStringEntity(requestBody,ContentType.APPLICATION_JSON);
        // The _mapping/_doc endpoint targets the _doc type, the same type
        // EsIndexUtil.getIndexMapping reads back.
        Response response = restClient.performRequest("PUT",
                indexName + "/_mapping/_doc",
                Collections.emptyMap(),
              entity,
              new Header[0]);
        String jsonData = EntityUtils.toString(response.getEntity());
        logger.debug("\u8fd4\u56dejson\u7ed3\u679c\uff1a\n" + JsonFormatTool.formatJson(jsonData));
        return jsonData;
    }

    /**
     * 获取映射信息
     * @param indexName
     * @return
     * @throws IOException
     */
    public static String getMappings(String indexName) throws IOException{
        // Returns null rather than an error body when the index is missing.
        if(!EsIndexUtil.indexExist(indexName)){
            return null;
        }
        RestClient restClient = EsRestClientFactory.getClient();
        Response response = restClient.performRequest("GET",
                indexName + "/_mapping",
                Collections.emptyMap(),
                new Header[0]);
        String jsonData = EntityUtils.toString(response.getEntity());
        logger.debug("\u8fd4\u56dejson\u7ed3\u679c\uff1a\n" + JsonFormatTool.formatJson(jsonData));
        return jsonData;
    }

    /**
     * 获取索引表的字段信息
     * @param indexName
     * @return
     * @throws IOException
     */
    public static Map<String,Object> getMappingsMap(String indexName) throws IOException{
        // This check repeats the one inside getMappings, so one call issues two HEAD requests
        // before the GET.
        if(!EsIndexUtil.indexExist(indexName)){
            return null;
        }
        String jsonData = EsMappingUtil.getMappings(indexName);
        DocumentContext context = JsonPath.parse(jsonData);
        // The deep scan collects every properties object under any mappings key, including the
        // properties of nested object fields; only the first match is returned, or null when there
        // is none.
        List<Map<String,Object>> properties = context.read("$..mappings..properties");
        if(properties != null && properties.size() > 0){
            return properties.get(0);
        }else {
            return null;
        }
    }


}

/*
 * Builds Elasticsearch request bodies with XContentBuilder, POSTs them through the low-level
 * RestClient, and pulls results out of the response JSON with JsonPath. Most public methods follow
 * one path: open the root object, let buildQueryJsonString write "size": 0 and a bool query,
 * append one "aggs" block from a private helper, close the root, send it to /indices/_search and
 * read fixed JSON paths. The helpers write into an already open object, so they must run after
 * startObject and before the matching endObject. Map-returning methods put "total" from
 * $.hits.total beside "data" or "value". Caught failures are printed and leave an empty or partly
 * filled result.
 */
package ths.project.datacenter.es;

import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.nio.entity.NStringEntity;
import org.apache.http.util.EntityUtils;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.elasticsearch.client.Response;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.common.bytes.BytesReference;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.common.xcontent.XContentFactory;
import org.elasticsearch.common.xcontent.XContentHelper;
import org.elasticsearch.common.xcontent.XContentType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ths.project.datacenter.es.aggs.TopAggs;
import ths.project.datacenter.es.filter.EsAbstractFilter;
import ths.project.util.JsonFormatTool;
import ths.project.util.StringUtil;

/**
 * 聚合工具类
 */
public class EsAggsUtil {

    /**
     * Request bodies are logged at info level and responses at debug level, so full responses only
     * appear when debug is enabled for this class.
     */
    private static final Logger logger = LoggerFactory.getLogger(EsAggsUtil.class);

    /**
     * @param keyword      关键词
     * @param queryFields  查询字段
     * @param filters      过滤条件
     * @param jsonBuilder  json工具类
     * @param mustNotFilters 排除过滤条件
     * @throws IOException ES异常
     */
    private static void buildQueryJsonString(XContentBuilder jsonBuilder, String keyword, String[] queryFields,
                                             List<EsAbstractFilter> filters, List<EsAbstractFilter> mustNotFilters) throws IOException {
        // size
        jsonBuilder.field("size", 0);

        // "size" was set to 0 just above, so the response carries no hit documents, only
        // hits.total and the aggregations that callers read. The object opened here holds a single
        // bool query whose "must" array always gets exactly one clause.
        jsonBuilder.field("query");
        jsonBuilder.startObject();
            jsonBuilder.field("bool");
            jsonBuilder.startObject();
                jsonBuilder.field("must");
                jsonBuilder.startArray();
                    //keyword查询条件
                    if (StringUtils.isBlank(keyword)) {
                        //空白的查询条件，查询全部
                        jsonBuilder.startObject().field("match_all").startObject().endObject().endObject();
                    } else {
                        // 处理关键词，转义特殊符号
                        if (!"*".equals(keyword)) {
                            // A keyword other than "*" is escaped and then wrapped in double
                            // quotes, so query_string treats it as one phrase rather than as query
                            // syntax. For example, a+b becomes "a\+b". A bare "*" is left unquoted
                            // so it still acts as a wildcard.
                            keyword = "\"" + QueryParser.escape(keyword) + "\"";
                        }
                        // query_string searches only the given queryFields. The builder's array
                        // call needs a non-null array here.
                        jsonBuilder.startObject()
                            .field("query_string")
                                .startObject()
                                .array("fields", queryFields)
                                .field("query", keyword)
                                .endObject()
                        .endObject();
                    }
                jsonBuilder.endArray();

                //must_not 排除条件
                if (mustNotFilters != null && mustNotFilters.size() > 0) {
                    // must_not is written only for a non-empty list. A null or empty list leaves
                    // the key out instead of writing an empty array. Each filter object supplies
                    // its own JSON through buildFilter.
                    jsonBuilder.field("must_not");
                    jsonBuilder.startArray();
                    for (EsAbstractFilter filter : mustNotFilters) {
                        jsonBuilder.value(filter.buildFilter());
                    }
                    jsonBuilder.endArray();
                }

                // 构造filter过滤条件
                if (filters != null) {
                    // An empty but non-null filter list still writes an empty "filter" array,
                    // which Elasticsearch accepts as no restriction.
                    buildQueryFilter(jsonBuilder, filters);
                }
            // These two closings end the bool object and then the query object. The root object
            // stays open for the caller to append "aggs".
            jsonBuilder.endObject();
        jsonBuilder.endObject();
    }

    /**
     * 构造filter过滤条件
     * @param jsonBuilder json工具类
     * @param filters     过滤条件
     * @throws IOException es异常
     */
    private static void buildQueryFilter(XContentBuilder jsonBuilder, List<EsAbstractFilter> filters) throws IOException {
        // Returning early writes no "filter" key at all, so the bool query keeps only must and
        // must_not.
        if (filters == null) {
            return;
        }
        jsonBuilder.field("filter");
        jsonBuilder.startArray();
        for (EsAbstractFilter filter : filters) {
            // Filter clauses run in filter context, so they narrow hits.total but add nothing to
            // scoring. That makes no difference here because no hits are returned.
            jsonBuilder.value(filter.buildFilter());
        }
        jsonBuilder.endArray();
    }

    /**
     * 计算日期分布
     * @param indices   es索引
     * @param keyword   关键字
     * @param fieldNames  查询字段
     * @param filters     查询过滤条件
     * @param dateField   日期字段字段
     * @param dateFormat  日期格式
     * @param interval    时间间隔
     * @param order       排序
     * @param bounds      时间取值边界
     * @return
     */
    public static Map<String, Object> searchCountByDate(String indices, String keyword, String[] fieldNames, List<EsAbstractFilter> filters,
                                                       String dateField, String dateFormat, String interval, String order, Map<String, Object> bounds) {
        // Passing null for mustNotFilters makes buildQueryJsonString skip the must_not clause.
        return searchCountByDate(indices, keyword, fieldNames, filters, dateField, dateFormat, interval, order, bounds, null);
    }

    /**
     * 计算日期分布
     * @param indices   es索引
     * @param keyword   关键字
     * @param fieldNames  查询字段
     * @param filters     查询过滤条件
     * @param dateField   日期字段字段
     * @param dateFormat  日期格式
     * @param interval    时间间隔
     * @param order       排序
     * @param bounds      时间取值边界
     * @param mustNotFilters     上排除条件
     * @return
     */
    public static Map<String, Object> searchCountByDate(String indices, String keyword, String[] fieldNames, List<EsAbstractFilter> filters,
                                                       String dateField, String dateFormat, String interval, String order, Map<String, Object> bounds, List<EsAbstractFilter> mustNotFilters) {
        // The client comes from EsRestClientFactory and is not closed here, so its lifetime
        // belongs to that factory.
        RestClient restClient = EsRestClientFactory.getClient();
        Map<String, Object> result = new HashMap<>();
        try {
            // The root object opened here must be closed after the query and aggregation helpers
            // have both written into it, or the body sent would be incomplete.
            XContentBuilder builder = XContentFactory.jsonBuilder();
            builder.startObject();
            // 关键词&过滤条件拼接
            buildQueryJsonString(builder, keyword, fieldNames, filters,mustNotFilters);
            // 时间range字段拼接
            buildAggsSalesDateJson(builder, dateField, dateFormat, interval, order, bounds);
            builder.endObject();
            logger.info("查询原始字符串：" + BytesReference.bytes(builder).utf8ToString());
            String method = "POST";
            String endpoint = "/" + indices + "/_search";
            // The builder's bytes are turned into a JSON string. That string is both logged and
            // wrapped as the application/json entity.
            String requestBody = XContentHelper.convertToJson(BytesReference.bytes(builder), true, XContentType.JSON);
            HttpEntity entity = new NStringEntity(requestBody, ContentType.APPLICATION_JSON);
            logger.info("查询json参数：\n" + JsonFormatTool.formatJson(requestBody));
            // performRequest blocks until the response arrives. A connection failure or an error
            // status reaches the catch below as an IOException.
            Response response = restClient.performRequest(method, endpoint, Collections.emptyMap(), entity);
            String jsonData = EntityUtils.toString(response.getEntity());
            logger.debug("返回json结果：\n" + JsonFormatTool.formatJson(jsonData));
            // "sales" must match the aggregation name written in buildAggsSalesDateJson. Renaming
            // one without the other would make this path find nothing.
            String countDataPath = "$.aggregations.sales.buckets[*]";
            String totalPath = "$.hits.total";
            DocumentContext context = JsonPath.parse(jsonData);
            // The bucket path yields a list of bucket maps, each holding key, key_as_string and
            // doc_count.
            result.put("data", context.read(countDataPath));
            result.put("total", context.read(totalPath));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 按日期分布，es聚合语句
     * @param jsonBuilder json工具类
     * @param dateField   日期字段名称
     * @param dateFormat  时间格式
     * @param interval    时间间隔
     * @param order       排序方式
     * @param bounds      时间范围
     * @throws IOException es异常
     */
    private static void buildAggsSalesDateJson(XContentBuilder jsonBuilder, String dateField, String dateFormat, String interval,
                                               String order, Map<String, Object> bounds) throws IOException {
        // Writes one date_histogram aggregation named "sales" under "aggs". searchCountByDate
        // reads its buckets back under that name.
        jsonBuilder.field("aggs").startObject();
            jsonBuilder.field("sales").startObject();
                jsonBuilder.field("date_histogram").startObject();
                    jsonBuilder.field("field", dateField);
                    jsonBuilder.field("interval", interval);
                    jsonBuilder.field("format", dateFormat);
                    // min_doc_count 0 together with extended_bounds makes Elasticsearch emit a
                    // bucket for every interval between the bounds, including empty ones. That
                    // gives callers a continuous series with zeros instead of gaps.
                    jsonBuilder.field("min_doc_count", 0);// 包含文档数为0的桶
                    // Bucket boundaries are computed in the Asia/Shanghai time zone, so a daily
                    // interval starts at local midnight there rather than at UTC midnight.
                    jsonBuilder.field("time_zone", "Asia/Shanghai"); // 时区
                    // The bounds map is written as given, so its keys must be the ones
                    // Elasticsearch expects under extended_bounds (min and max). Its values must
                    // parse with dateFormat.
                    jsonBuilder.field("extended_bounds", bounds);
                    // A blank order keeps Elasticsearch's default key order. Otherwise buckets are
                    // sorted by document count in the given direction, such as asc or desc.
                    if (StringUtils.isNotBlank(order)) {
                        jsonBuilder.field("order").startObject().field("_count", order).endObject();
                    }
                jsonBuilder.endObject();
            jsonBuilder.endObject();
        jsonBuilder.endObject();
    }

    /**
     * 按字段的值进行分组，求总数topN
     * @param jsonBuilder json工具类
     * @param field  聚合字段
     * @param size   返回数量
     * @throws IOException
     */
    private static void buildAggsTermsCountJson(XContentBuilder jsonBuilder, String field, int size) throws IOException {
        // Builds a terms aggregation named "data_count", which searchCountByTerms reads back by
        // that name.
        jsonBuilder.field("aggs").startObject();
        jsonBuilder.field("data_count").startObject();
         jsonBuilder.field("terms").startObject();
        // The caller passes the base field name and ".keyword" is appended here. For example, city
        // becomes city.keyword, so the field must have a keyword subfield.
        jsonBuilder.field("field", field + ".keyword");
        // size caps the number of buckets returned. With size 10, only the ten terms with the most
        // documents come back.
        jsonBuilder.field("size", size);
        jsonBuilder.endObject();
        jsonBuilder.endObject();
        jsonBuilder.endObject();
    }

    /**
     * 指标聚合语句
     * @param jsonBuilder   json工具类
     * @param field         聚合字段
     * @param metricsFun     指标函数名称(avg, max, min, sum等)
     * @throws IOException  es异常
     */
    private static void buildAggsMetricsJson(XContentBuilder jsonBuilder, String field, String metricsFun) throws IOException {
        jsonBuilder.field("aggs").startObject();
        jsonBuilder.field("data_count").startObject();
        // metricsFun becomes the aggregation type key. For example, avg yields
        // {"avg":{"field":...}}. The reader looks for data_count.value, so it has to be a
        // single-value metric.
        jsonBuilder.field(metricsFun).startObject();
        jsonBuilder.field("field", field);
        jsonBuilder.endObject();
        jsonBuilder.endObject();
        jsonBuilder.endObject();
    }

    /**
     * 嵌套桶指标聚合语句
     * @param jsonBuilder    json工具类
     * @param field          聚合字段
     * @param metricsFun     指标函数名称(avg, max, min, sum等)
     * @param groupField     分组字段
     * @throws IOException   es异常
     */
    private static void buildAggsMetricsOfGroupJson(XContentBuilder jsonBuilder, String field, String metricsFun, String groupField, int groupSize, String metricsOrder)
            throws IOException {
        // Builds an outer terms aggregation "data_count" on groupField.keyword. Each bucket gets
        // an inner metric "data_stats" on field, so the result gives one metric value per group.
        jsonBuilder.field("aggs").startObject();
        jsonBuilder.field("data_count").startObject();
            jsonBuilder.field("terms").startObject();
        jsonBuilder.field("field", groupField + ".keyword");
        jsonBuilder.field("size", groupSize);
        // When metricsOrder is set, groups are ordered by their own data_stats value, for example
        // desc for the largest sum first. Otherwise terms uses its default document-count order.
        if(StringUtil.isNotEmpty(metricsOrder)){
            jsonBuilder.field("order");
            jsonBuilder.startObject();
            jsonBuilder.field("data_stats", metricsOrder);
            jsonBuilder.endObject();
        }
        // This closes "terms" only. The sibling "aggs" that follows stays inside the data_count
        // object, which is how Elasticsearch nests sub-aggregations.
        jsonBuilder.endObject();
        jsonBuilder.field("aggs").startObject();
            jsonBuilder.field("data_stats").startObject();
                jsonBuilder.field(metricsFun).startObject();
        jsonBuilder.field("field", field);
        // The five closings end, in order, the metric body, data_stats, the inner aggs, data_count
        // and the outer aggs.
        jsonBuilder.endObject();
        jsonBuilder.endObject();
        jsonBuilder.endObject();
        jsonBuilder.endObject();
        jsonBuilder.endObject();
    }

    /**
     * 按类别字段长尾排名
     * @param indices        索引
     * @param keyword        关键词
     * @param fieldNames     查询字段
     * @param filters        过滤条件
     * @param mustNotFilters 排除条件
     * @param termField      排名字段
     * @param topNum         topN
     * @return
     */
    public static Map<String, Object> searchCountByTerms(String indices, String keyword, String[] fieldNames, List<EsAbstractFilter> filters, List<EsAbstractFilter> mustNotFilters, String termField, int topNum) {
        // Sends one request with the bool query and a top-N terms aggregation. It returns the
        // bucket list under "data" and the hit count under "total".
        RestClient restClient = EsRestClientFactory.getClient();
        Map<String, Object> result = new HashMap<>();
        try {
            XContentBuilder builder = XContentFactory.jsonBuilder();
            builder.startObject();
            // 关键词&过滤条件拼接
            buildQueryJsonString(builder, keyword, fieldNames, filters, mustNotFilters);
            // 聚合字段拼接
            buildAggsTermsCountJson(builder, termField, topNum);
            builder.endObject();
            String method = "POST";
            String endpoint = "/" + indices + "/_search";
            String requestBody = XContentHelper.convertToJson(BytesReference.bytes(builder), true, XContentType.JSON);
            HttpEntity entity = new NStringEntity(requestBody, ContentType.APPLICATION_JSON);
            logger.info("查询json参数：\n" + JsonFormatTool.formatJson(requestBody));
            Response response = restClient.performRequest(method, endpoint, Collections.emptyMap(), entity);
            String jsonData = EntityUtils.toString(response.getEntity());
            logger.debug("返回json结果：\n" + JsonFormatTool.formatJson(jsonData));
            // The bucket path must use the aggregation name written by buildAggsTermsCountJson.
            String infoPath = "$.aggregations.data_count.buckets[*]";
            String totalPath = "$.hits.total";
            DocumentContext context = JsonPath.parse(jsonData);

            // hits.total is read and cast to int. If the read or cast fails, the catch below
            // returns the map still empty, because nothing has been put into it yet.
            int curTotal = context.read(totalPath);
            if (curTotal > 0) {
                result.put("data", context.read(infoPath));
                result.put("total", curTotal);
            } else {
                // With no hits, "data" holds the literal string "[]" instead of a list, so callers
                // must handle both types.
                result.put("data", "[]");
                result.put("total", curTotal);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 按类别字段长尾排名
     * @param indices   索引
     * @param keyword   关键词
     * @param fieldNames  查询字段
     * @param filters     过滤条件
     * @param termField   排名字段
     * @param topNum      topN
     * @return
     */
    public static Map<String, Object> searchCountByTerms(String indices, String keyword, String[] fieldNames, List<EsAbstractFilter> filters, String termField, int topNum) {
        // Passing null for mustNotFilters means no must_not clause is written.
        return searchCountByTerms(indices, keyword, fieldNames, filters, null, termField, topNum);
    }

    /**
     * Returns the raw search response text, so callers do their own parsing. It returns null when
     * an IOException is caught.
     */
    public static String searchTop(String indices, TopAggs topAggs, String keyword, String[] queryFields, List<EsAbstractFilter> filters) {
        RestClient restClient = EsRestClientFactory.getClient();
        try {
            XContentBuilder builder = XContentFactory.jsonBuilder();
            builder.startObject();
            // 关键字&过滤条件拼接
            buildQueryJsonString(builder, "*", queryFields, filters, null);
            // 聚合字段拼接
            builder.field("aggs").startObject();
            // The "aggs" object is opened and closed here, and TopAggs writes its aggregation
            // entries inside it. buildAggs must therefore write named entries and not open or
            // close "aggs" itself.
            topAggs.buildAggs(builder);
            builder.endObject();
            builder.endObject();
            logger.info("查询原始字符串：" + BytesReference.bytes(builder).utf8ToString());
            String method = "POST";
            String endpoint = "/" + indices + "/_search";
            String requestBody = XContentHelper.convertToJson(BytesReference.bytes(builder), true, XContentType.JSON);
            HttpEntity entity = new NStringEntity(requestBody, ContentType.APPLICATION_JSON);
            logger.info("查询json参数：\n" + JsonFormatTool.formatJson(requestBody));
            // The request body is also printed to standard output, in addition to the info log.
            System.out.println("查询json参数：\n" + JsonFormatTool.formatJson(requestBody));
            Response response = restClient.performRequest(method, endpoint, Collections.emptyMap(), entity);
            String jsonData = EntityUtils.toString(response.getEntity());
            logger.debug("返回json结果：\n" + JsonFormatTool.formatJson(jsonData));
            return jsonData;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 特定字段的指标值
     * @param indices   索引
     * @param keyword   关键词
     * @param fieldNames  查询字段
     * @param filters     过滤条件
     * @param metricsField   指标字段
     * @param metricsFun     指标函数(avg, sum, max, min等)
     * @return
     */
    public static Map<String, Object> searchValueByMetrics(String indices, String keyword, String[] fieldNames, List<EsAbstractFilter> filters, String metricsField, String metricsFun) {
        // The null argument fills the mustNotFilters position of the full overload, so no must_not
        // clause is written.
        return searchValueByMetrics(indices, keyword, fieldNames, filters, null, metricsField, metricsFun);
    }

    /**
     * 特定字段的指标值
     * @param indices   索引
     * @param keyword   关键词
     * @param fieldNames  查询字段
     * @param filters     过滤条件
     * @param mustNotFilters 排除字段
     * @param metricsField   指标字段
     * @param metricsFun     指标函数(avg, sum, max, min等)
     * @return
     */
    public static Map<String, Object> searchValueByMetrics(String indices, String keyword, String[] fieldNames, List<EsAbstractFilter> filters, List<EsAbstractFilter> mustNotFilters, String metricsField, String metricsFun) {
        RestClient restClient = EsRestClientFactory.getClient();
        Map<String, Object> result = new HashMap<>();
        try {
            XContentBuilder builder = XContentFactory.jsonBuilder();
            builder.startObject();
            buildQueryJsonString(builder, keyword, fieldNames, filters, mustNotFilters);
            //聚合字段拼接
            buildAggsMetricsJson(builder, metricsField, metricsFun);
            builder.endObject();

            String method = "POST";
            String endpoint = "/" + indices + "/_search";
            String requestBody = XContentHelper.convertToJson(BytesReference.bytes(builder), true, XContentType.JSON);
            HttpEntity entity = new NStringEntity(requestBody, ContentType.APPLICATION_JSON);
            logger.info("查询json参数：\n" + JsonFormatTool.formatJson(requestBody));
            Response response = restClient.performRequest(method, endpoint, Collections.emptyMap(), entity);
            String jsonData = EntityUtils.toString(response.getEntity());
            logger.debug("返回json结果：\n" + JsonFormatTool.formatJson(jsonData));
            // data_count.value is present only for single-value metrics, such as avg, sum, max or
            // min.
            String infoPath = "$.aggregations.data_count.value";
            String totalPath = "$.hits.total";
            DocumentContext context = JsonPath.parse(jsonData);

            // With zero hits, "value" is stored as null rather than read. A missing path or a
            // failed int cast is caught below and leaves the map empty.
            int curTotal = context.read(totalPath);
            if (curTotal > 0) {
                result.put("value", context.read(infoPath));
                result.put("total", curTotal);
            } else {
                result.put("value", null);
                result.put("total", curTotal);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     *  ES嵌套桶指标聚合
     * @param indices       ES索引
     * @param keyword       关键词
     * @param fieldNames    查询字段
     * @param filters       过滤条件
     * @param metricsField  指标字段
     * @param metricsFun    指标函数名
     * @param groupField    分组字段
     * @param groupSize     分组返回数量
     * @return
     */
    public static Map<String, Object> searchValueByMetricsOfGroup(String indices, String keyword, String[] fieldNames, List<EsAbstractFilter> filters,
                                                                  String metricsField, String metricsFun, String groupField, int groupSize, String metricsOrder) {
        // Delegates with no exclusion filters while keeping the caller's metricsOrder.
        return searchValueByMetricsOfGroup(indices, keyword, fieldNames, filters, null,metricsField, metricsFun,  groupField,  groupSize, metricsOrder);
    }

    public static Map<String, Object> searchValueByMetricsOfGroup(String indices, String keyword, String[] fieldNames, List<EsAbstractFilter> filters,
                                                                  String metricsField, String metricsFun, String groupField, int groupSize) {
        // Delegates with neither exclusion filters nor metricsOrder, so groups come back in the
        // default terms order by document count.
        return searchValueByMetricsOfGroup(indices, keyword, fieldNames, filters, null,metricsField, metricsFun,  groupField,  groupSize, null);
    }

    /**
     *  ES嵌套桶指标聚合
     * @param indices       ES索引
     * @param keyword       关键词
     * @param fieldNames    查询字段
     * @param filters       过滤条件
     * @param mustNotFilters       排除条件
     * @param metricsField  指标字段
     * @param metricsFun    指标函数名
     * @param groupField    分组字段
     * @param groupSize     分组返回数量
     * @return
     */
    public static Map<String, Object> searchValueByMetricsOfGroup(String indices, String keyword, String[] fieldNames, List<EsAbstractFilter> filters,
                                                                  List<EsAbstractFilter> mustNotFilters, String metricsField, String metricsFun, String groupField, int groupSize, String metricsOrder) {
        RestClient restClient = EsRestClientFactory.getClient();
        Map<String, Object> result = new HashMap<>();
        try {
            XContentBuilder builder = XContentFactory.jsonBuilder();
            builder.startObject();
            buildQueryJsonString(builder, keyword, fieldNames, filters, mustNotFilters);
            //聚合字段拼接
            buildAggsMetricsOfGroupJson(builder, metricsField, metricsFun, groupField, groupSize, metricsOrder);
            builder.endObject();

            String method = "POST";
            String endpoint = "/" + indices + "/_search";
            String requestBody = XContentHelper.convertToJson(BytesReference.bytes(builder), true, XContentType.JSON);
            HttpEntity entity = new NStringEntity(requestBody, ContentType.APPLICATION_JSON);
            logger.info("查询json参数：\n" + JsonFormatTool.formatJson(requestBody));
            Response response = restClient.performRequest(method, endpoint, Collections.emptyMap(), entity);
            String jsonData = EntityUtils.toString(response.getEntity());
            logger.debug("返回json结果：\n" + JsonFormatTool.formatJson(jsonData));
            // Each bucket map holds key, doc_count and a nested data_stats object with that
            // group's metric value.
            String infoPath = "$.aggregations.data_count.buckets[*]";
            String totalPath = "$.hits.total";
            DocumentContext context = JsonPath.parse(jsonData);

            int curTotal = context.read(totalPath);
            if (curTotal > 0) {
                result.put("data", context.read(infoPath));
                result.put("total", curTotal);
            } else {
                // With zero hits, "data" is null, unlike searchCountByTerms, which stores "[]".
                result.put("data", null);
                result.put("total", curTotal);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 按类别字段长尾排名
     * @param indices   索引
     * @param keyword   关键词
     * @param queryFields  查询字段
     * @param filters     过滤条件
     * @return
     */
    public static String searchCountTop(String indices, TopAggs topAggs, String keyword, String[] queryFields, List<EsAbstractFilter> filters) {
        // Builds the same request as searchTop: it ignores keyword in favour of "*", writes no
        // must_not clause and returns the raw response text or null.
        RestClient restClient = EsRestClientFactory.getClient();
        try {

            XContentBuilder builder = XContentFactory.jsonBuilder();
            builder.startObject();
            // 关键字&过滤条件拼接
            buildQueryJsonString(builder, "*", queryFields, filters, null);
            // 聚合字段拼接
            builder.field("aggs").startObject();
            // TopAggs writes its named aggregations into the "aggs" object opened on the line
            // above and closed right after.
            topAggs.buildAggs(builder);
            builder.endObject();
            builder.endObject();
            logger.info("查询原始字符串：" + BytesReference.bytes(builder).utf8ToString());
            String method = "POST";
            String endpoint = "/" + indices + "/_search";
            String requestBody = XContentHelper.convertToJson(BytesReference.bytes(builder), true, XContentType.JSON);
            HttpEntity entity = new NStringEntity(requestBody, ContentType.APPLICATION_JSON);
            logger.info("查询json参数：\n" + JsonFormatTool.formatJson(requestBody));
            System.out.println("查询json参数：\n" + JsonFormatTool.formatJson(requestBody));
            Response response = restClient.performRequest(method, endpoint, Collections.emptyMap(), entity);
            String jsonData = EntityUtils.toString(response.getEntity());
            logger.debug("返回json结果：\n" + JsonFormatTool.formatJson(jsonData));
            return jsonData;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 指定字段存在值的文档数
     * @param indices           索引
     * @param keyword           关键词
     * @param fieldNames        查询字段
     * @param countFields       统计字段
     * @param filters           过滤条件
     * @param mustNotFilters    排除条件
     * @return
     */
    public static Map<String, Object> searchExistsCountByCountFields(String indices, String keyword, String[] fieldNames,
                                                                     String[] countFields, List<EsAbstractFilter> filters,
                                                                     List<EsAbstractFilter> mustNotFilters) {
        RestClient restClient = EsRestClientFactory.getClient();
        Map<String, Object> result = new HashMap<>();
        try {
            XContentBuilder builder = XContentFactory.jsonBuilder();
            builder.startObject();
            // Uses the same bool query as the other methods. The aggregations added next count how
            // many matching documents have a value in each countField.
            buildQueryJsonString(builder, keyword, fieldNames, filters, mustNotFilters);
            //聚合字段拼接
            buildAggsExistsCountJson(builder, countFields);
            builder.endObject();

            String method = "POST";
            String endpoint = "/" + indices + "/_search";
            String requestBody = XContentHelper.convertToJson(BytesReference.bytes(builder), true, XContentType.JSON);
            HttpEntity entity = new NStringEntity(requestBody, ContentType.APPLICATION_JSON);
            logger.info("endpoint：\n" + endpoint);
            logger.info("查询json参数：\n" + JsonFormatTool.formatJson(requestBody));
            Response response = restClient.performRequest(method, endpoint, Collections.emptyMap(), entity);
            String jsonData = EntityUtils.toString(response.getEntity());
            logger.debug("返回json结果：\n" + JsonFormatTool.formatJson(jsonData));
            // The whole aggregations object is returned, keyed by field names without ".keyword".
            // Each value holds a doc_count.
            String infoPath = "$.aggregations";
            String totalPath = "$.hits.total";
            DocumentContext context = JsonPath.parse(jsonData);

            // If countFields was empty, no aggregations are written, so when there are hits this
            // read fails. The exception is caught and the map is left holding nothing.
            int curTotal = context.read(totalPath);
            if (curTotal > 0) {
                result.put("data", context.read(infoPath));
                result.put("total", curTotal);
            } else {
                result.put("data", null);
                result.put("total", curTotal);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 指定字段存在值的文档数，生成es语句
     * @param jsonBuilder  json工具类
     * @param countfields  字段名称
     * @throws IOException es异常
     */
    private static void buildAggsExistsCountJson(XContentBuilder jsonBuilder, String[] countfields) throws IOException {
        // A null or empty array writes no "aggs" at all.
        if (countfields != null && countfields.length > 0) {
            jsonBuilder.field("aggs").startObject();
            for (String countfield : countfields) {
                // Each aggregation is named after the field with ".keyword" removed and filters on
                // the original name. For example, name.keyword gives aggregation "name" with an
                // exists filter on name.keyword. The inputs a and a.keyword would both get the
                // name "a".
                jsonBuilder.field(countfield.replace(".keyword", "")).startObject()
                        .field("filter").startObject()
                            .field("exists").startObject().field("field", countfield).endObject()
                        .endObject()
                    .endObject();
            }
            jsonBuilder.endObject();
        }
    }

    /**
     * 某个字段的值的总数
     * @param indices          索引
     * @param keyword          关键词
     * @param fieldNames       查询字段
     * @param countFields      计算值的字段
     * @param filters          过滤条件
     * @param mustNotFilters   排除字段
     * @return
     */
    public static Map<String, Object> searchValueCountByCountFields(String indices, String keyword, String[] fieldNames,
                                                                     String[] countFields, List<EsAbstractFilter> filters, List<EsAbstractFilter> mustNotFilters) {
        RestClient restClient = EsRestClientFactory.getClient();
        Map<String, Object> result = new HashMap<>();
        try {
            XContentBuilder builder = XContentFactory.jsonBuilder();
            builder.startObject();
            buildQueryJsonString(builder, keyword, fieldNames, filters, mustNotFilters);
            //聚合字段拼接
            buildAggsValueCountJson(builder, countFields);
            builder.endObject();

            String method = "POST";
            String endpoint = "/" + indices + "/_search";
            String requestBody = XContentHelper.convertToJson(BytesReference.bytes(builder), true, XContentType.JSON);
            HttpEntity entity = new NStringEntity(requestBody, ContentType.APPLICATION_JSON);
            logger.info("查询json参数：\n" + JsonFormatTool.formatJson(requestBody));
            Response response = restClient.performRequest(method, endpoint, Collections.emptyMap(), entity);
            String jsonData = EntityUtils.toString(response.getEntity());
            logger.debug("返回json结果：\n" + JsonFormatTool.formatJson(jsonData));
            String infoPath = "$.aggregations";
            String totalPath = "$.hits.total";
            DocumentContext context = JsonPath.parse(jsonData);

            // As in the exists variant, zero hits gives null data. A missing aggregations object
            // when there are hits leads to the catch and an empty map.
            int curTotal = context.read(totalPath);
            if (curTotal > 0) {
                result.put("data", context.read(infoPath));
                result.put("total", curTotal);
            } else {
                result.put("data", null);
                result.put("total", curTotal);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 指定字段计算非空值总数，生成es语句
     * @param jsonBuilder   json工具类
     * @param countfields   字段名称集合
     * @throws IOException  es异常
     */
    private static void buildAggsValueCountJson(XContentBuilder jsonBuilder, String[] countfields) throws IOException {
        if (countfields != null && countfields.length > 0) {
            jsonBuilder.field("aggs").startObject();
            for (String countfield : countfields) {
                // Aggregations are named like in buildAggsExistsCountJson. A field ending in
                // ".keyword" is counted through a script, and any other field is counted directly.
                jsonBuilder.field(countfield.replace(".keyword", "")).startObject()
                        .field("value_count").startObject();
                        if(countfield.endsWith(".keyword")){
                            // For city.keyword the script source is doc['city.keyword'].value, so
                            // value_count counts the values the script yields for each document.
                            jsonBuilder.field("script").startObject()
                                    .field("source", "doc['" + countfield + "'].value").endObject();
                        }else{
                            jsonBuilder.field("field", countfield);
                        }
                        jsonBuilder.endObject()
                    .endObject();
            }
            jsonBuilder.endObject();
        }
    }

    /**
     * 查询命中的文档总数
     * @param indices        索引
     * @param keyword        关键词
     * @param fieldNames     查询字段
     * @param filters        过滤条件
     * @param mustNotFilters 排除条件
     * @return
     */
    public static int searchValueCountByCountField(String indices, String keyword, String[] fieldNames, List<EsAbstractFilter> filters, List<EsAbstractFilter> mustNotFilters) {
        // Sends only the bool query with no aggregations and returns hits.total as an int. It
        // returns 0 when anything fails.
        RestClient restClient = EsRestClientFactory.getClient();
        int result = 0;
        try {
            XContentBuilder builder = XContentFactory.jsonBuilder();
            builder.startObject();
            buildQueryJsonString(builder, keyword, fieldNames, filters, mustNotFilters);
            builder.endObject();

            String method = "POST";
            String endpoint = "/" + indices + "/_search";
            String requestBody = XContentHelper.convertToJson(BytesReference.bytes(builder), true, XContentType.JSON);
            HttpEntity entity = new NStringEntity(requestBody, ContentType.APPLICATION_JSON);
            logger.info("查询json参数：\n" + JsonFormatTool.formatJson(requestBody));
            Response response = restClient.performRequest(method, endpoint, Collections.emptyMap(), entity);
            String jsonData = EntityUtils.toString(response.getEntity());
            logger.debug("返回json结果：\n" + JsonFormatTool.formatJson(jsonData));
            String infoPath = "$.hits.total";
            DocumentContext context = JsonPath.parse(jsonData);

            result = context.read(infoPath);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取分组相关信息
     *  {"aggs":{"groupCount":{
     *  "terms":{"script":{"inline":"doc['field1.keyword'].value+'-split-'+doc['field2.keyword'].value"},"size":1000}}}}
     * @param indices 索引
     * @param keyword 关键字
     * @param fieldNames 查询字段
     * @param filters    过滤条件
     * @param mustNotFilters 排除条件
     * @param groupFields    分组字段集合
     * @return
     */
    public static String searchValueCountByGroupFields(String indices, String keyword, String[] fieldNames, List<EsAbstractFilter> filters, List<EsAbstractFilter> mustNotFilters, String[] groupFields) {
        RestClient restClient = EsRestClientFactory.getClient();
        String result = null;
        try {
            XContentBuilder builder = XContentFactory.jsonBuilder();
            builder.startObject();
            buildQueryJsonString(builder, keyword, fieldNames, filters, mustNotFilters);
            // A null groupFields throws here, and the catch returns null. An empty array writes no
            // aggregation, so the later read of groupCount fails and the method also returns null.
            if (groupFields.length > 0) {
                // The joined script concatenates keyword values with the separator -split-. For
                // fields a and b the inline source is
                // doc['a.keyword'].value+'-split-'+doc['b.keyword'].value, so each bucket key is
                // one value combination.
                StringJoiner inline = new StringJoiner("+'-split-'+");
                for (String groupField : groupFields) {
                    inline.add("doc['" + groupField + ".keyword'].value");
                }
                builder.field("aggs");
                    builder.startObject();
                        builder.field("groupCount");
                            builder.startObject();
                                builder.field("terms");
                                    builder.startObject();
                                        builder.field("script");
                                            builder.startObject();
                                                // The script goes under the "inline" key.
                                                builder.field("inline",inline.toString());
                                            builder.endObject();
                                        // At most 1000 combinations come back. Any others are left
                                        // out of the buckets.
                                        builder.field("size",1000);
                                    builder.endObject();
                            builder.endObject();
                    builder.endObject();
            }

            builder.endObject();

            String method = "POST";
            String endpoint = "/" + indices + "/_search";
            String requestBody = XContentHelper.convertToJson(BytesReference.bytes(builder), true, XContentType.JSON);
            HttpEntity entity = new NStringEntity(requestBody, ContentType.APPLICATION_JSON);
            logger.info("查询json参数：\n" + JsonFormatTool.formatJson(requestBody));
            Response response = restClient.performRequest(method, endpoint, Collections.emptyMap(), entity);
            String jsonData = EntityUtils.toString(response.getEntity());
            logger.debug("返回json结果：\n" + JsonFormatTool.formatJson(jsonData));

            DocumentContext context = JsonPath.parse(jsonData);
            // The bucket list read by JsonPath is turned into a string with toString, so callers
            // get text rather than parsed maps.
            result = context.read("$.aggregations.groupCount.buckets").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 查询指定索引的实体为空的数据总数
     * @param indexName 索引名称
     * @param docField  doc中的字段
     * @return
     * @throws IOException
     */
    public static int searchEntityEmptyCount(String indexName, String docField) throws IOException {
        // Unlike the other methods, this one uses the _count endpoint and catches nothing. Request
        // failures and JsonPath errors reach the caller.
        RestClient restClient = EsRestClientFactory.getClient();

        XContentBuilder builder = XContentFactory.jsonBuilder();
        // An exact term match on docField's keyword subfield against the value written below,
        // placed in filter context so no scoring is done.
        builder.startObject();builder.field("query")
                .startObject()
                    .field("bool")
                    .startObject()
                        .field("filter")
                        .startObject()
                            .field("term")
                            .startObject()
                                .field(docField + ".keyword","")
                            .endObject()
                        .endObject()
                    .endObject()
                .endObject();

        builder.endObject();
        String requestBody = XContentHelper.convertToJson(BytesReference.bytes(builder), true, XContentType.JSON);
        logger.info("查询json参数：\n" + JsonFormatTool.formatJson(requestBody));
        HttpEntity entity = new NStringEntity(requestBody, ContentType.APPLICATION_JSON);
        // This endpoint is built without the leading slash the other methods use.
        Response response = restClient.performRequest("POST", indexName +"/_count", Collections.emptyMap(), entity);
        String jsonData = EntityUtils.toString(response.getEntity());
        logger.debug("返回json结果：\n" + JsonFormatTool.formatJson(jsonData));
        //处理结果
        String infoPath = "$.count";
        DocumentContext context = JsonPath.parse(jsonData);

        // $.count is read and returned as an int through JsonPath's generic read.
        return context.read(infoPath);
    }

    /**
     * Parses a fixed sample search response and prints its groupCount buckets using the same read
     * and toString as searchValueCountByGroupFields.
     */
    public static void main(String[] args) {
        String jsonData = "{\"took\":2,\"timed_out\":false,\"_shards\":{\"total\":3,\"successful\":3,\"skipped\":0,\"failed\":0},\"hits\":{\"total\":39,\"max_score\":0.0,\"hits\":[]},\"aggregations\":{\"groupCount\":{\"doc_count_error_upper_bound\":0,\"sum_other_doc_count\":0,\"buckets\":[{\"key\":\"tag_kqz_1618797947112-split-空气站\",\"doc_count\":39}]}}}";

        DocumentContext context = JsonPath.parse(jsonData);
        System.out.println(context.read("$.aggregations.groupCount.buckets").toString());
    }
}

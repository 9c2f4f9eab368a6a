/*
 * Reads, searches, writes and deletes Elasticsearch documents through the low-level REST client.
 * Each public method gets a client from EsRestClientFactory, builds a JSON body with
 * XContentBuilder, sends it with performRequest and returns either the raw response text or a
 * filled Paging. Every write path converts values through buildDocumentFieldValue, and the bulk
 * methods append one action line and one document line per record. Searches pass the page through
 * init first and then through parseHitDataNoHighlight. The delete-by-query and field-removal
 * methods check their result with searchValidData and call themselves again while matching
 * documents remain.
 */
package ths.project.datacenter.es;

import com.alibaba.fastjson.JSONArray;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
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

import ths.jdp.core.dao.base.Paging;
import ths.project.datacenter.es.filter.EsAbstractFilter;
import ths.project.datacenter.es.filter.EsExistsFilter;
import ths.project.datacenter.es.filter.EsTermFilter;
import ths.project.datacenter.es.search.ScriptField;
import ths.project.util.CommUtil;
import ths.project.util.JsonFormatTool;
import ths.project.util.MapUtil;
import ths.project.util.StringUtil;

/**
 * Holds no state except the logger, so the methods can be called from any thread as far as this
 * class is concerned.
 */
public class EsDocumentUtil {

	private static final Logger logger = LoggerFactory.getLogger(EsDocumentUtil.class);

	/**
	 * 根据文档id查询文档
	 * @param indexName
	 * @param docId
	 * @return
	 * @throws ParseException
	 * @throws IOException
	 */
	public static Map<String, Object> findDocumentById(String indexName, String docId) throws ParseException, IOException {
		RestClient restClient = EsRestClientFactory.getClient();
		// The ignore=404 parameter makes the low-level client return a 404 response instead of
		// throwing, so a missing id reaches the found check below rather than surfacing as an
		// exception.
		Response response = restClient.performRequest("GET", "/" + indexName + "/_doc/" + docId, Collections.singletonMap("ignore", "404"));
		String jsonData = EntityUtils.toString(response.getEntity());
		logger.debug("返回json结果：\n" + JsonFormatTool.formatJson(jsonData));
		
		String path = "$._source";
		String foundPath = "$.found";
		DocumentContext context = JsonPath.parse(jsonData);
		// found is false for a missing document, and the method then returns null instead of a
		// source map.
		boolean found = context.read(foundPath);
		if(found) {
			// Returns the stored _source as the map JsonPath parsed; the document id itself is not
			// added to it.
			return context.read(path);
		}
		return null;
	}
	
	/**
	 * 查询文档
	 * @param indexName
	 * @param page
	 * @param keyword
	 * @param queryField
	 * @param sourceField
	 * @param useSegmentation
	 * @return
	 * @throws ParseException
	 * @throws IOException
	 */
	public static Paging<Map<String, Object>> findDocumentList(String indexName, Paging<Map<String, Object>> page, String keyword, String[] queryField, String[] sourceField, List<EsAbstractFilter> filters, boolean useSegmentation) throws ParseException, IOException {
		// Resolves to the eight-argument findDocumentListHasScriptFields, the variant that moves
		// filters of type should into their own clause, and passes no script fields.
		return findDocumentListHasScriptFields(indexName, page, keyword, queryField, sourceField, filters, useSegmentation, null);
	}
	/**
	 * 查询文档
	 * @param indexName
	 * @param page
	 * @param keyword
	 * @param queryField
	 * @param sourceField
	 * @param useSegmentation
	 * @return
	 * @throws ParseException
	 * @throws IOException
	 */
	public static Paging<Map<String, Object>> findDocumentList(String indexName, Paging<Map<String, Object>> page, String keyword, String[] queryField, String[] sourceField, List<EsAbstractFilter> filters,List<EsAbstractFilter> mustNotfilters, boolean useSegmentation) throws ParseException, IOException {
		// Resolves to the nine-argument overload, which adds a must_not clause and places every
		// filter in the filter clause whatever its type.
		return findDocumentListHasScriptFields(indexName, page, keyword, queryField, sourceField, filters,mustNotfilters, useSegmentation, null);
	}
	
	/**
	 * 查询文档
	 * @param indexName
	 * @param page
	 * @param keyword
	 * @param queryField
	 * @param sourceField
	 * @param useSegmentation
	 * @return
	 * @throws ParseException
	 * @throws IOException
	 */
	public static Paging<Map<String, Object>> findDocumentListHasScriptFields(String indexName, Paging<Map<String, Object>> page, String keyword, String[] queryField, String[] sourceField, List<EsAbstractFilter> filters,List<EsAbstractFilter> mustNotFilters, boolean useSegmentation, List<ScriptField> scriptFields) throws ParseException, IOException {
		RestClient restClient = EsRestClientFactory.getClient();
		// init supplies a default page (size 10, page 1) so the from/size arithmetic below works
		// with positive values even for a null or unset page.
		page = init(page);
		
		try {
			XContentBuilder jsonBuilder = XContentFactory.jsonBuilder();
			
			// Opens the root object; every startObject and startArray below is matched by an end
			// call in reverse order, and the sort, from and size fields are written after the
			// query object closes.
			jsonBuilder.startObject();
			
			//field sources
			if(sourceField != null && sourceField.length > 0) {
				// Limits the returned _source to these fields; with a null or empty array the hits
				// carry the whole source.
				jsonBuilder.array("_source", sourceField);
			}
			//script fields
			buildScriptFields(jsonBuilder, scriptFields);
			
			//query
			jsonBuilder.field("query");
			// Builds query.bool.must as an array holding exactly one clause: match_all or a
			// query_string.
			jsonBuilder.startObject();
			jsonBuilder.field("bool"); 
			jsonBuilder.startObject();
			jsonBuilder.field("must");
			jsonBuilder.startArray();
				// A null, empty or whitespace-only keyword matches every document.
				if(StringUtils.isBlank(keyword)){
					jsonBuilder.startObject().field("match_all").startObject().endObject().endObject();
				}else{
					// A lone * is sent unescaped, so query_string treats it as a wildcard matching
					// anything.
					if(!"*".equals(keyword)){
						// Escaping backslashes Lucene query-syntax characters so that text such as
						// a+b or (x) is searched literally.
						keyword = QueryParser.escape(keyword);
						// Without segmentation, text containing Chinese is quoted as a phrase and
						// other text is wrapped as a wildcard, so ab becomes *ab* and matches any
						// term containing ab.
						if(!useSegmentation) {
							if(CommUtil.hasChinese(keyword)) {
								keyword = "\"" + keyword + "\"";
							}else {
								keyword = "*" + keyword + "*";
							}
							
						}
					}
					// queryField must name the fields to search; the processed keyword goes into
					// query_string unchanged.
					jsonBuilder.startObject().field("query_string").startObject().array("fields",queryField).field("query", keyword).endObject().endObject();
				}
				
			jsonBuilder.endArray();

			//filter
			if(mustNotFilters != null && mustNotFilters.size() > 0) {
				jsonBuilder.field("must_not");
				jsonBuilder.startArray();
				for(EsAbstractFilter filter : mustNotFilters) {
					jsonBuilder.value(filter.buildFilter());
				}
				jsonBuilder.endArray();
			}				
			// Filters go into the non-scoring filter clause, so every one of them must match but
			// none affects relevance.
			if(filters != null && filters.size() > 0) {
				jsonBuilder.field("filter");
				jsonBuilder.startArray();
				for(EsAbstractFilter filter : filters) {
					jsonBuilder.value(filter.buildFilter());
				}
				jsonBuilder.endArray();
			}
			jsonBuilder.endObject();
			jsonBuilder.endObject();
			
			// Converts the one-based page number to an offset: page 3 with size 10 gives from 20.
			int startRow = (page.getPageNum() - 1) * page.getPageSize();
			//sort
			buildOrderJsonString(jsonBuilder, page.getOrderBy(), null);
			
			jsonBuilder.field("from", startRow)
			.field("size", page.getPageSize());
			
			jsonBuilder.endObject();

			logger.info("查询原始字符串："+BytesReference.bytes(jsonBuilder).utf8ToString());
			
			String method = "POST";
			String endpoint = "/" + indexName + "/_search";
			// Re-serialises the builder bytes as pretty-printed JSON; this string, not the raw
			// bytes, becomes the request body.
			String requestBody = XContentHelper.convertToJson(BytesReference.bytes(jsonBuilder), true, XContentType.JSON); 
			HttpEntity entity = new NStringEntity(requestBody, ContentType.APPLICATION_JSON);
			logger.info("查询json参数：\n" + JsonFormatTool.formatJson(requestBody));
			System.out.println("查询json参数：\n" + JsonFormatTool.formatJson(requestBody));
			
			// Sends the search with no query-string parameters; the body carries query, paging and
			// sort.
			Response response = restClient.performRequest(method, endpoint, Collections.<String, String>emptyMap(), entity);
			String jsonData = EntityUtils.toString(response.getEntity());
			logger.debug("返回json结果：\n" + JsonFormatTool.formatJson(jsonData));
			// Fills total, pages and list on the same page object that is returned.
			parseHitDataNoHighlight(page, jsonData, scriptFields);
			
			return page;
		} catch (IOException e) {
			// The stack trace is printed and the same IOException is rethrown, so callers still
			// see the failure.
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * 查询文档
	 * @param indexName
	 * @param page
	 * @param keyword
	 * @param queryField
	 * @param sourceField
	 * @param useSegmentation
	 * @return
	 * @throws ParseException
	 * @throws IOException
	 */
	public static Paging<Map<String, Object>> findDocumentListHasScriptFields(String indexName, Paging<Map<String, Object>> page, String keyword, String[] queryField, String[] sourceField, List<EsAbstractFilter> filters, boolean useSegmentation, List<ScriptField> scriptFields) throws ParseException, IOException {
		RestClient restClient = EsRestClientFactory.getClient();
		// Applies the same defaults as the other overload: size 10 and page 1 when unset.
		page = init(page);
		
		try {
			XContentBuilder jsonBuilder = XContentFactory.jsonBuilder();
			
			jsonBuilder.startObject();
			
			//field sources
			if(sourceField != null && sourceField.length > 0) {
				jsonBuilder.array("_source", sourceField);
			}
			//script fields
			buildScriptFields(jsonBuilder, scriptFields);
			
			//query
			jsonBuilder.field("query");
			jsonBuilder.startObject();
			jsonBuilder.field("bool"); 
			jsonBuilder.startObject();
			jsonBuilder.field("must");
			jsonBuilder.startArray();
				if(StringUtils.isBlank(keyword)){
					jsonBuilder.startObject().field("match_all").startObject().endObject().endObject();
				}else{
					if(!"*".equals(keyword)){
						keyword = QueryParser.escape(keyword);
						// Unlike the overload with must_not filters, any keyword other than * is
						// quoted as a phrase here when segmentation is off, with no Chinese check
						// and no wildcard wrapping.
						if(!useSegmentation) keyword = "\"" + keyword + "\"";
					}
					jsonBuilder.startObject().field("query_string").startObject().array("fields",queryField).field("query", keyword).endObject().endObject();
				}
				
			jsonBuilder.endArray();

			//filter
			jsonBuilder.field("filter");
			jsonBuilder.startArray();
			boolean isHasShould = false; // should类型的条件单独放入should
			// First pass: filters whose type is should, compared ignoring case, are only flagged
			// here; all others go into filter.
			for(EsAbstractFilter filter : filters) {
				if(StringUtils.isNotEmpty(filter.getFilterType()) && filter.getFilterType().equalsIgnoreCase("should")) {
					isHasShould = true;
				}else {
					jsonBuilder.value(filter.buildFilter());
				}
			}
				
			jsonBuilder.endArray();
			// Second pass: the should filters go into their own clause with minimum_should_match
			// 1. With A of another type and B and C of type should, a hit needs A and at least one
			// of B or C.
			if(isHasShould) {
				jsonBuilder.field("should");
				jsonBuilder.startArray();
				for(EsAbstractFilter filter : filters) {
					if(StringUtils.isNotEmpty(filter.getFilterType()) && filter.getFilterType().equalsIgnoreCase("should")) {
						jsonBuilder.value(filter.buildFilter());
					}
				}
				jsonBuilder.endArray();
				jsonBuilder.field("minimum_should_match",1) ;
			}
			jsonBuilder.endObject();
			jsonBuilder.endObject();
			
			// Offset from the one-based page: page 2 with size 20 gives from 20.
			int startRow = (page.getPageNum() - 1) * page.getPageSize();
			//sort
			buildOrderJsonString(jsonBuilder, page.getOrderBy(), null);
			
			jsonBuilder.field("from", startRow)
			.field("size", page.getPageSize());
			
			jsonBuilder.endObject();

			logger.info("查询原始字符串："+BytesReference.bytes(jsonBuilder).utf8ToString());
			
			String method = "POST";
			String endpoint = "/" + indexName + "/_search";
			String requestBody = XContentHelper.convertToJson(BytesReference.bytes(jsonBuilder), true, XContentType.JSON); 
			HttpEntity entity = new NStringEntity(requestBody, ContentType.APPLICATION_JSON);
			logger.info("查询json参数：\n" + JsonFormatTool.formatJson(requestBody));
			System.out.println("查询json参数：\n" + JsonFormatTool.formatJson(requestBody));
			
			Response response = restClient.performRequest(method, endpoint, Collections.<String, String>emptyMap(), entity);
			String jsonData = EntityUtils.toString(response.getEntity());
			logger.debug("返回json结果：\n" + JsonFormatTool.formatJson(jsonData));
			// Script field values appear in each row under their script field names next to the
			// source fields.
			parseHitDataNoHighlight(page, jsonData, scriptFields);
			
			return page;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	
	/**
	 * 新增文档
	 * @param indexName
	 * @param docid
	 * @param data
	 * @return
	 * @throws IOException
	 */
	public static String addDocument(String indexName, String docid, Map<String, Object> data) throws IOException {
		RestClient restClient = EsRestClientFactory.getClient();
		
		XContentBuilder builder = XContentFactory.jsonBuilder();
		builder.startObject();
		// With null or empty data no request is sent and the method returns null.
		if(data != null && data.size() > 0) {
			
			//更新时间
			builder.timeField("@update_time", new Date());
			
			for(String key : data.keySet()) {
				// Null values are skipped, so those fields are absent from the stored document
				// rather than null.
				if(data.get(key) == null)  continue;
				addDocumentField(builder, key, data.get(key));
			}
			// Closes the root object only on this path, since the builder is discarded when data
			// is empty.
			builder.endObject();
			String requestBody = XContentHelper.convertToJson(BytesReference.bytes(builder), true, XContentType.JSON);
			HttpEntity entity = new NStringEntity(requestBody, ContentType.APPLICATION_JSON);
			// PUT with an explicit id indexes the document, replacing any existing document with
			// that id as a whole.
			Response response = restClient.performRequest("PUT", indexName + "/_doc/" + docid, Collections.<String, String>emptyMap(), entity);
			String jsonData = EntityUtils.toString(response.getEntity());
			logger.debug("返回json结果：\n" + JsonFormatTool.formatJson(jsonData));
			return jsonData;
		}
		return null;
	}
	
	/**
	 * 批量处理文档
	 * @param indexName
	 * @param dataList
	 * @return
	 * @throws IOException
	 */
	public static String addOrUpdateDocumentByBulk(String indexName, String idkey, List<Map<String, Object>> dataList) throws IOException {
		RestClient restClient = EsRestClientFactory.getClient();
		
		// Collects the bulk body as newline-delimited JSON: an update action line followed by a
		// document line for each record, each ending in the newline the _bulk API requires.
		StringBuilder jsonStrbuff = new StringBuilder();
		
		// A null or empty list sends nothing and returns null.
		if(dataList != null && dataList.size() > 0) {
			
			for(Map<String, Object> data : dataList) {
				// Null or empty record maps are skipped without adding any line to the body.
				if(data == null || data.size() <= 0) continue;
				
				// The id comes from the record's idkey entry after the same value conversion used
				// for fields, so a BigDecimal id of 12 becomes 12.
				Object val = buildDocumentFieldValue(data.get(idkey));
				
				XContentBuilder builder = XContentFactory.jsonBuilder();
				// retry_on_conflict 3 lets the server retry the partial update up to three times
				// on a version conflict.
				builder.startObject().field("update").startObject().field("_id", val).field("_type", "_doc").field("_index", indexName).field("retry_on_conflict", 3).endObject().endObject();
				jsonStrbuff.append(XContentHelper.convertToJson(BytesReference.bytes(builder), true, XContentType.JSON)).append("\n");
				
				builder = XContentFactory.jsonBuilder();
				builder.startObject().field("doc");
					builder.startObject();
						for(String key : data.keySet()) {
							// Every key is copied, including idkey itself, and null values are
							// written as JSON null, which clears that field on update.
							builder.field(key, buildDocumentFieldValue(data.get(key)));
						}
					builder.endObject();
					// doc_as_upsert creates the document from the doc body when the id does not
					// exist yet.
					builder.field("doc_as_upsert", true);
				builder.endObject();
				jsonStrbuff.append(XContentHelper.convertToJson(BytesReference.bytes(builder), true, XContentType.JSON)).append("\n");
			}
			logger.debug("请求参数：\n" + jsonStrbuff.toString());
			
			HttpEntity entity = new NStringEntity(jsonStrbuff.toString(), ContentType.APPLICATION_JSON);
			// The response text holds a per-item result; a failed item does not make this call
			// throw.
			Response response = restClient.performRequest("POST", "_bulk", Collections.<String, String>emptyMap(), entity);
			String jsonData = EntityUtils.toString(response.getEntity());
			logger.debug("返回json结果：\n" + JsonFormatTool.formatJson(jsonData));
			return jsonData;
		}
		return null;
	}
	
	/**
	 * 批量处理文档
	 * @param indexName
	 * @param dataList
	 * @return
	 * @throws Exception
	 */
	public static String addOrUpdateEntityByBulk(String indexName, String idkey, List<Map<String, Object>> dataList, Map<String, Object> entityMap) throws Exception {
		RestClient restClient = EsRestClientFactory.getClient();
		
		StringBuilder jsonStrbuff = new StringBuilder();
		
		// These two entries name the record keys holding the point and shape values, which this
		// method leaves out of the written document.
		String SPACE_CODE  = MapUtils.getString(entityMap, "SPACE_CODE");
		// When entityMap lacks an entry the name is null, key.equals(null) is false, and no key is
		// excluded.
		String SPACE_POLYGON_CODE  = MapUtils.getString(entityMap, "SPACE_POLYGON_CODE");

		if(dataList != null && dataList.size() > 0) {

			for(Map<String, Object> data : dataList) {
				if(data == null || data.size() <= 0) continue;
				XContentBuilder builder = XContentFactory.jsonBuilder();
				builder.startObject().field("update");
					// retry_on_conflict is 10 here instead of the 3 used by the plain bulk method.
					builder.startObject().field("_id", buildDocumentFieldValue(data.get(idkey))).field("_type", "_doc").field("_index", indexName).field("retry_on_conflict", 10).endObject();
				builder.endObject();
				jsonStrbuff.append(XContentHelper.convertToJson(BytesReference.bytes(builder), true, XContentType.JSON)).append("\n");
				
				builder = XContentFactory.jsonBuilder();
				builder.startObject().field("doc");
					builder.startObject();
						for(String key : data.keySet()) {
							Object valObj = data.get(key);
							// Blank keys and the two spatial keys are skipped; every other key is
							// written.
							if(StringUtil.isNotBlank(key) && !key.equals(SPACE_CODE) && !key.equals(SPACE_POLYGON_CODE)) {
								if(valObj instanceof List) {
									// List values are written as JSON arrays of their elements as
									// they are, without buildDocumentFieldValue conversion.
									builder.array(key, ((List)valObj).toArray());
								}else {
									builder.field(key, buildDocumentFieldValue(valObj));
								}
							}
						}
					builder.endObject();
					builder.field("doc_as_upsert", true);
				builder.endObject();
				jsonStrbuff.append(XContentHelper.convertToJson(BytesReference.bytes(builder), true, XContentType.JSON)).append("\n");
			}
			logger.debug("请求参数：\n" + jsonStrbuff.toString());
			
			HttpEntity entity = new NStringEntity(jsonStrbuff.toString(), ContentType.APPLICATION_JSON);
			Response response = restClient.performRequest("POST", "_bulk", Collections.<String, String>emptyMap(), entity);
			String jsonData = EntityUtils.toString(response.getEntity());
			logger.debug("返回json结果：\n" + JsonFormatTool.formatJson(jsonData));
			return jsonData;
		}
		return null;
	}

	/**
	 * 批量处理文档
	 * @param indexName
	 * @param dataList
	 * @return
	 * @throws Exception
	 */
	public static String addOrUpdateSpaceByBulk(String indexName, String idkey, List<Map<String, Object>> dataList, Map<String, Object> entityMap) throws Exception {
		RestClient restClient = EsRestClientFactory.getClient();

		StringBuilder jsonStrbuff = new StringBuilder();

		String SPACE_CODE = MapUtils.getString(entityMap, "SPACE_CODE");
		String SPACE_TYPE = MapUtils.getString(entityMap, "SPACE_TYPE");
		String SPACE_POLYGON_CODE = MapUtils.getString(entityMap, "SPACE_POLYGON_CODE");
		// A typed String null selects the field(String, String) overload, which writes an explicit
		// JSON null; a bare null literal would not pick a single overload.
		String nullVal = null;
		if(dataList != null && dataList.size() > 0) {
			for(Map<String, Object> data : dataList) {
				if(data == null || data.size() <= 0) continue;
				XContentBuilder builder = XContentFactory.jsonBuilder();
				builder.startObject().field("update");
				builder.startObject().field("_id", buildDocumentFieldValue(data.get(idkey))).field("_type", "_doc").field("_index", indexName).field("retry_on_conflict", 10).endObject();
				builder.endObject();
				jsonStrbuff.append(XContentHelper.convertToJson(BytesReference.bytes(builder), true, XContentType.JSON)).append("\n");

				builder = XContentFactory.jsonBuilder();
				builder.startObject().field("doc");
				builder.startObject();
				// The point field is handled only when its name is configured and the record holds
				// a non-empty value under it; no other record fields are written by this method.
				if(StringUtil.isNotBlank(SPACE_CODE) && data.containsKey(SPACE_CODE) && !StringUtil.isEmpty(data.get(SPACE_CODE))){
					Object valObj = data.get(SPACE_CODE);
					boolean setSpace = true;
					String jsonVal;
					// The value becomes JSON text: a Clob is read out, a String is used as it is,
					// anything else is serialised to JSON.
					if(valObj instanceof Clob){
						jsonVal = StringUtil.ClobToString((Clob)valObj);
					}else if (valObj instanceof String) {
						jsonVal = valObj.toString();
					}else {
						jsonVal = JsonFormatTool.objectToJson(valObj);
					}
					// Expects an object such as {"lon":116.4,"lat":39.9}; that passes the range
					// check and is written as a geo point with latitude 39.9 and longitude 116.4,
					// since latlon takes latitude first.
					if(JsonFormatTool.isJSONString(jsonVal)){
						DocumentContext context = JsonPath.parse(jsonVal);
						Object lon = context.read("$.lon");
						Object lat = context.read("$.lat");
						if(!StringUtil.isEmpty(lon) && !StringUtil.isEmpty(lat)){
							double temp_lon = Double.valueOf(lon.toString());
							double temp_lat = Double.valueOf(lat.toString());
							// Bounds are exclusive and positive, so a longitude of 0 or a negative
							// latitude writes nothing for this field.
							if(temp_lon > 0 && temp_lon < 180 && temp_lat > 0 && temp_lat < 90) {
								setSpace = false;
								builder.latlon(SPACE_CODE, temp_lat, temp_lon);
							}
						}
					}else if(setSpace){
						builder.field(SPACE_CODE, nullVal);
					}
				}
				// The shape field also needs SPACE_TYPE, which decides the geometry type written
				// below.
				if(StringUtil.isNotBlank(SPACE_POLYGON_CODE) && StringUtil.isNotBlank(SPACE_TYPE) && data.containsKey(SPACE_POLYGON_CODE) && !StringUtil.isEmpty(data.get(SPACE_POLYGON_CODE))){
					Object valObj = data.get(SPACE_POLYGON_CODE);
					boolean setSpace = true;
					String jsonVal;
					if(valObj instanceof Clob){
						jsonVal = StringUtil.ClobToString((Clob)valObj);
					}else if (valObj instanceof String) {
						jsonVal = valObj.toString();
					}else {
						jsonVal = JsonFormatTool.objectToJson(valObj);
					}
					if(JsonFormatTool.isJSONString(jsonVal)){
						JSONArray jsonArray = null;
						// Accepts either an object with a non-empty coordinates entry or a bare
						// array, which is used as the coordinates.
						if(JSONArray.parse(jsonVal) instanceof Map){
							Map jsonMap = JsonFormatTool.jsonToObject(jsonVal, Map.class);
							if(jsonMap.containsKey("coordinates") && !StringUtil.isEmpty(jsonMap.get("coordinates"))){
								jsonArray = JsonFormatTool.jsonToObject(MapUtil.getString(jsonMap, "coordinates"), JSONArray.class);
							}
						}else if (JSONArray.parse(jsonVal) instanceof List){
							jsonArray = JsonFormatTool.jsonToObject(jsonVal, JSONArray.class);
						}
						if(jsonArray != null && jsonArray.size() > 0){
							Map<String, Object> item = new HashMap<>();
							item.put("coordinates", jsonArray);
							// SPACE_TYPE line gives linestring and any other value gives polygon,
							// so [[1,2],[3,4]] with type line becomes
							// {"type":"linestring","coordinates":[[1,2],[3,4]]}.
							item.put("type", ("line".equals(SPACE_TYPE)?"linestring":"polygon"));
							setSpace = false;
							builder.field(SPACE_POLYGON_CODE, item);
						}
					}
					// JSON or non-JSON input that yields no non-empty coordinate array clears the
					// shape field to null.
					if(setSpace){
						builder.field(SPACE_POLYGON_CODE, nullVal);
					}
				}
				builder.endObject();
				// With doc_as_upsert a missing id is created holding only the spatial fields
				// written above, possibly an empty document.
				builder.field("doc_as_upsert", true);
				builder.endObject();
				jsonStrbuff.append(XContentHelper.convertToJson(BytesReference.bytes(builder), true, XContentType.JSON)).append("\n");
			}
			logger.debug("请求参数：\n" + jsonStrbuff.toString());

			HttpEntity entity = new NStringEntity(jsonStrbuff.toString(), ContentType.APPLICATION_JSON);
			Response response = restClient.performRequest("POST", "_bulk", Collections.<String, String>emptyMap(), entity);
			String jsonData = EntityUtils.toString(response.getEntity());
			logger.debug("返回json结果：\n" + JsonFormatTool.formatJson(jsonData));
			return jsonData;
		}
		return null;
	}

	/**
	 * 批量处理文档
	 * @param indexName
	 * @param dataList
	 * @return
	 * @throws Exception
	 */
	public static String addOrUpdateDocumentByBulk(String indexName, String idkey, List<Map<String, Object>> dataList, Map<String, Object> entityMap) throws Exception {
		RestClient restClient = EsRestClientFactory.getClient();
		
		StringBuilder jsonStrbuff = new StringBuilder();
		
		if(dataList != null && dataList.size() > 0) {
			
			for(Map<String, Object> data : dataList) {
				if(data == null || data.size() <= 0) continue;
				
				Object val = buildDocumentFieldValue(data.get(idkey));
				
				XContentBuilder builder = XContentFactory.jsonBuilder();
				builder.startObject().field("update").startObject().field("_id", val).field("_type", "_doc").field("_index", indexName).field("retry_on_conflict", 10).endObject().endObject();
				jsonStrbuff.append(XContentHelper.convertToJson(BytesReference.bytes(builder), true, XContentType.JSON)).append("\n");
				
				builder = XContentFactory.jsonBuilder();
				builder.startObject().field("doc");
					builder.startObject();

					// The spatial names are read from entityMap again for each record; missing
					// entries give null names, and every key then takes the plain path.
					String SPACE_CODE  = MapUtils.getString(entityMap, "SPACE_CODE");
					String SPACE_TYPE  = MapUtils.getString(entityMap, "SPACE_TYPE");
					String SPACE_POLYGON_CODE  = MapUtils.getString(entityMap, "SPACE_POLYGON_CODE");

					// One flag per record shared by both spatial keys: once a point or a shape has
					// been written, later null writes for the other spatial key are suppressed, so
					// the outcome depends on the map's key order.
					boolean setLocationNull = true;

					String nullVal = null;

					for(String key : data.keySet()) {
						// setSpace marks a key already handled as a spatial value so the plain
						// write at the end of the loop skips it.
						boolean setSpace = false;
						Object valObj = data.get(key);
						if(StringUtil.isNotBlank(SPACE_CODE) && SPACE_CODE.equals(key)) {
							// An empty spatial value is not treated as spatial; it falls through
							// to the plain write below.
							if(!StringUtil.isEmpty(valObj)){
								String jsonVal;
								if(valObj instanceof Clob){
									jsonVal = StringUtil.ClobToString((Clob)valObj);
								}else if (valObj instanceof String) {
									jsonVal = valObj.toString();
								}else {
									jsonVal = JsonFormatTool.objectToJson(valObj);
								}
								if(JsonFormatTool.isJSONString(jsonVal)){
									DocumentContext context = JsonPath.parse(jsonVal);
									Object lon = context.read("$.lon");
									Object lat = context.read("$.lat");
									if(!StringUtil.isEmpty(lon) && !StringUtil.isEmpty(lat)){
										double temp_lon = Double.valueOf(lon.toString());
										double temp_lat = Double.valueOf(lat.toString());
										// Same exclusive bounds as the spatial bulk method: 0 <
										// lon < 180 and 0 < lat < 90.
										if(temp_lon > 0 && temp_lon < 180 && temp_lat > 0 && temp_lat < 90) {
											setLocationNull = false;
											builder.latlon(SPACE_CODE, temp_lat, temp_lon);
										}
									}
								}else if(setLocationNull){
									builder.field(SPACE_CODE, nullVal);
								}
								// Set for any non-empty value, so a JSON point outside the bounds
								// writes nothing for this key.
								setSpace = true;
							}
						}
						if(StringUtil.isNotBlank(SPACE_POLYGON_CODE) && SPACE_POLYGON_CODE.equals(key) && StringUtil.isNotBlank(SPACE_TYPE)) {
							if(!StringUtil.isEmpty(valObj)){
								String jsonVal;
								if(valObj instanceof Clob){
									jsonVal = StringUtil.ClobToString((Clob)valObj);
								}else if (valObj instanceof String) {
									jsonVal = valObj.toString();
								}else {
									jsonVal = JsonFormatTool.objectToJson(valObj);
								}
								if(JsonFormatTool.isJSONString(jsonVal)){
									JSONArray jsonArray = null;
									// Same two input forms as the spatial bulk method: an object
									// carrying coordinates or a bare array.
									if(JSONArray.parse(jsonVal) instanceof Map){
										Map jsonMap = JsonFormatTool.jsonToObject(jsonVal, Map.class);
										if(jsonMap.containsKey("coordinates") && !StringUtil.isEmpty(jsonMap.get("coordinates"))){
											jsonArray = JsonFormatTool.jsonToObject(MapUtil.getString(jsonMap, "coordinates"), JSONArray.class);
										}
									}else if (JSONArray.parse(jsonVal) instanceof List){
										jsonArray = JsonFormatTool.jsonToObject(jsonVal, JSONArray.class);
									}
									if(jsonArray != null && jsonArray.size() > 0){
										Map<String, Object> item = new HashMap<>();
										item.put("coordinates", jsonArray);
										item.put("type", ("line".equals(SPACE_TYPE)?"linestring":"polygon"));
										setLocationNull = false;
										builder.field(SPACE_POLYGON_CODE, item);
									}
								}
								// Writes null for the shape when no point or shape has been
								// written earlier in this record, which includes shapes without
								// usable coordinates.
								if(StringUtils.isNotEmpty(SPACE_POLYGON_CODE) && setLocationNull){
									builder.field(SPACE_POLYGON_CODE, nullVal);
								}
								setSpace = true;
							}
						}
						// Non-spatial keys: List values become arrays and other values go through
						// buildDocumentFieldValue, with nulls written as JSON null.
						if(!setSpace){
							if(valObj instanceof List) {
								builder.array(key, ((List)valObj).toArray());
							}else {
								builder.field(key, buildDocumentFieldValue(valObj));
							}
						}
					}
					builder.endObject();
					builder.field("doc_as_upsert", true);
				builder.endObject();
				jsonStrbuff.append(XContentHelper.convertToJson(BytesReference.bytes(builder), true, XContentType.JSON)).append("\n");
			}
			logger.debug("请求参数：\n" + jsonStrbuff.toString());
			
			HttpEntity entity = new NStringEntity(jsonStrbuff.toString(), ContentType.APPLICATION_JSON);
			Response response = restClient.performRequest("POST", "_bulk", Collections.<String, String>emptyMap(), entity);
			String jsonData = EntityUtils.toString(response.getEntity());
			System.out.println("返回json结果：\n" + JsonFormatTool.formatJson(jsonData));
			logger.debug("返回json结果：\n" + JsonFormatTool.formatJson(jsonData));
			return jsonData;
		}
		return null;
	}
	
	/**
	 * 批量处理标签
	 * @param indexName
	 * @param dataList
	 * @return
	 * @throws IOException
	 */
	public static String addOrUpdateTagByBulk(String indexName, String tagCode, List<Map<String, Object>> dataList, String tagValueType) throws IOException {
		RestClient restClient = EsRestClientFactory.getClient();
		
		StringBuilder jsonStrbuff = new StringBuilder();
		
		if(dataList != null && dataList.size() > 0) {
			
			for(Map<String, Object> data : dataList) {
				if(data == null || data.size() <= 0) continue;
				
				// Each record carries the document id under KEY and the tag value under VALUE.
				Object val = buildDocumentFieldValue(data.get("KEY"));
				
				XContentBuilder builder = XContentFactory.jsonBuilder();
				builder.startObject().field("update").startObject().field("_id", val).field("_type", "_doc").field("_index", indexName).field("retry_on_conflict", 3).endObject().endObject();
				jsonStrbuff.append(XContentHelper.convertToJson(BytesReference.bytes(builder), true, XContentType.JSON)).append("\n");
				
				builder = XContentFactory.jsonBuilder();
				builder.startObject().field("doc");
					builder.startObject();
					
					val = buildDocumentFieldValue(data.get("VALUE"));
					// Tag value type 2 is multi-valued: runs of $ collapse to one and the text is
					// split on it, so a$$b$c becomes ["a","b","c"]; a leading $ gives an empty
					// first element.
					if(val != null && "2".equals(tagValueType)) {
						//多值标签，以$分隔
						builder.array(tagCode, val.toString().trim().replaceAll("\\$+", "\\$").split("\\$"));
					}else {
						// Any other type, or a null value, writes the value as one field, so a
						// null clears the tag.
						builder.field(tagCode, val);
					}
					builder.endObject();
					// doc_as_upsert false means a tag never creates a document; an id that does
					// not exist fails as its own item in the bulk response.
					builder.field("doc_as_upsert", false);
				builder.endObject();
				jsonStrbuff.append(XContentHelper.convertToJson(BytesReference.bytes(builder), true, XContentType.JSON)).append("\n");
			}
			logger.debug("请求参数：\n" + jsonStrbuff.toString());
			
			HttpEntity entity = new NStringEntity(jsonStrbuff.toString(), ContentType.APPLICATION_JSON);
			Response response = restClient.performRequest("POST", "_bulk", Collections.<String, String>emptyMap(), entity);
			String jsonData = EntityUtils.toString(response.getEntity());
			logger.debug("返回json结果：\n" + JsonFormatTool.formatJson(jsonData));
			return jsonData;
		}
		return null;
	}

	/**
	 * 删除文档
	 * @param indexName
	 * @return
	 * @throws ParseException
	 * @throws IOException
	 */
	public static String delDocumentById(String indexName, String docId) throws ParseException, IOException {
		RestClient restClient = EsRestClientFactory.getClient();
		// No ignore parameter is passed, so a missing document's 404 reaches the caller as an
		// exception from the low-level client.
		Response response = restClient.performRequest("DELETE", "/" + indexName + "/_doc/" + docId);
		String jsonData = EntityUtils.toString(response.getEntity());
		logger.debug("返回json结果：\n" + JsonFormatTool.formatJson(jsonData));
		return jsonData;
	}

	/**
	 * 删除文档
	 * @param indexName
	 * @return
	 * @throws IOException
	 */
	public static String delDocumentByQuery(String indexName, List<EsAbstractFilter> filters, boolean useMustNot) throws IOException {
		RestClient restClient = EsRestClientFactory.getClient();
		XContentBuilder jsonBuilder = XContentFactory.jsonBuilder();
		jsonBuilder.startObject();
		jsonBuilder.field("query");
		jsonBuilder.startObject();
		jsonBuilder.field("bool");
		jsonBuilder.startObject();
		// useMustNot selects the clause, so the filters either must all match or must all fail to
		// match.
		jsonBuilder.field(useMustNot ? "must_not" : "must");
		jsonBuilder.startArray();
		for(EsAbstractFilter filter : filters) {
			jsonBuilder.value(filter.buildFilter());
		}
		jsonBuilder.endArray();
		jsonBuilder.endObject();
		jsonBuilder.endObject();
		jsonBuilder.endObject();
		String requestBody = XContentHelper.convertToJson(BytesReference.bytes(jsonBuilder), true, XContentType.JSON);
		logger.info(requestBody);
		HttpEntity entity = new NStringEntity(requestBody, ContentType.APPLICATION_JSON);
		// scroll_size 5000 sets the batch size of the delete, and conflicts=proceed counts version
		// conflicts instead of stopping the run.
		Response response = restClient.performRequest("POST", indexName + "/_doc/_delete_by_query?scroll_size=5000&conflicts=proceed&refresh=true", Collections.<String, String>emptyMap(), entity);
		String jsonData = EntityUtils.toString(response.getEntity());
		logger.debug("返回json结果：\n" + JsonFormatTool.formatJson(jsonData));

		// 查询剩余数据
		String jsonData_search = EsDocumentUtil.searchValidData(indexName, filters, useMustNot);
		DocumentContext context = JsonPath.parse(jsonData_search);
		int total = context.read("$.hits.total");
		// The delete is repeated until a search with the same clauses returns no hits. refresh=true
		// above makes the deletions visible to this search.
		if (total > 0) {
			// 仍有数据则再次删除
			jsonData = EsDocumentUtil.delDocumentByQuery(indexName, filters, useMustNot);
		}
		// Returns the response of the last delete round only; counts from earlier rounds are not
		// combined.
		return jsonData;
	}
	/**
	 * 按条件查询数据
	 * @param indexName
	 * @return
	 * @throws IOException
	 */
	public static String searchValidData(String indexName, List<EsAbstractFilter> filters, boolean useMustNot) throws IOException {
		// Builds the same bool body as delDocumentByQuery; callers only read hits.total from the
		// returned text.
		RestClient restClient = EsRestClientFactory.getClient();
		XContentBuilder jsonBuilder = XContentFactory.jsonBuilder();
		jsonBuilder.startObject();
		jsonBuilder.field("query");
		jsonBuilder.startObject();
		jsonBuilder.field("bool");
		jsonBuilder.startObject();
		jsonBuilder.field(useMustNot ? "must_not" : "must");
		jsonBuilder.startArray();
		for(EsAbstractFilter filter : filters) {
			jsonBuilder.value(filter.buildFilter());
		}
		jsonBuilder.endArray();
		jsonBuilder.endObject();
		jsonBuilder.endObject();
		jsonBuilder.endObject();
		String requestBody = XContentHelper.convertToJson(BytesReference.bytes(jsonBuilder), true, XContentType.JSON);
		logger.info(requestBody);
		HttpEntity entity = new NStringEntity(requestBody, ContentType.APPLICATION_JSON);
		// No size is given, so the server's default number of hits comes back, while hits.total
		// still counts every match.
		Response response = restClient.performRequest("POST", indexName + "/_doc/_search", Collections.<String, String>emptyMap(), entity);
		String jsonData = EntityUtils.toString(response.getEntity());
		logger.debug("返回json结果：\n" + JsonFormatTool.formatJson(jsonData));
		return jsonData;
	}
	/**
	 * 更新文档
	 * @param indexName
	 * @param docid
	 * @param data
	 * @param upseart 
	 * @return
	 * @throws IOException
	 */
	public static String addOrUpdateDocument(String indexName, String docid, Map<String, Object> data, boolean upseart) throws IOException {
		RestClient restClient = EsRestClientFactory.getClient();
		
		XContentBuilder builder = XContentFactory.jsonBuilder();
		builder.startObject();
		// The changes go under doc, so the _update call merges them into the stored source instead
		// of replacing it.
		builder.field("doc");
		builder.startObject();
		// With null or empty data no request is sent, the half-built builder is discarded and null
		// is returned.
		if(data != null && data.size() > 0) {
			
			//更新时间
			builder.timeField("@update_time", new Date());
			
			for(String key : data.keySet()) {
				//数组
				if(data.get(key) instanceof String[]) {
					builder.array(key, (String[])data.get(key));
				}else {
					builder.field(key, buildDocumentFieldValue(data.get(key)));
				}
			}
			builder.endObject();
			// Without doc_as_upsert, updating an id that does not exist fails on the server
			// instead of creating the document.
			if(upseart) builder.field("doc_as_upsert", true);
			builder.endObject();
			
			String requestBody = XContentHelper.convertToJson(BytesReference.bytes(builder), true, XContentType.JSON);
			HttpEntity entity = new NStringEntity(requestBody, ContentType.APPLICATION_JSON);
			// The _update endpoint path is built without a leading slash, the same way as the
			// other write calls.
			Response response = restClient.performRequest("POST", indexName + "/_doc/" + docid + "/_update", Collections.<String, String>emptyMap(), entity);
			String jsonData = EntityUtils.toString(response.getEntity());
			logger.debug("返回json结果：\n" + JsonFormatTool.formatJson(jsonData));
			return jsonData;
		}
		return null;
	}
	
	/**
	 * 更新文档
	 * @param indexName
	 * @param docid
	 * @param data
	 * @return
	 * @throws IOException
	 */
	public static String updateDocument(String indexName, String docid, Map<String, Object> data) throws IOException {
		// Never upserts, so the document must already exist.
		return addOrUpdateDocument(indexName, docid, data, false);
	}

	/**
	 * 删除字段
	 * @param indexName
	 * @param docField
	 * @return
	 * @throws Exception
	 */
	public static String removeDocumentField(String indexName, String docField) throws Exception {
		RestClient restClient = EsRestClientFactory.getClient();
		XContentBuilder builder = XContentFactory.jsonBuilder();
		builder.startObject();
		// 字段名作为脚本参数传入
		builder.startObject("script").field("source", "ctx._source.remove(params.field)").startObject("params").field("field", docField).endObject().endObject();
		// Matches only documents where the field exists, so documents already without it are not
		// rewritten.
		builder.field("query").startObject().field("bool").startObject().field("must").startArray().startObject().field("exists").startObject().field("field", docField).endObject().endObject().endArray().endObject().endObject();
		builder.endObject();
		String requestBody = XContentHelper.convertToJson(BytesReference.bytes(builder), true, XContentType.JSON);
		HttpEntity entity = new NStringEntity(requestBody, ContentType.APPLICATION_JSON);
		// With conflicts=proceed, version conflicts are counted in the response instead of
		// aborting the whole update. refresh=true makes the result visible to the check below.
		Response response = restClient.performRequest("POST", indexName + "/_doc/_update_by_query?conflicts=proceed&refresh=true", Collections.<String, String>emptyMap(), entity);
		String jsonData = EntityUtils.toString(response.getEntity());
		logger.debug("返回json结果：\n" + JsonFormatTool.formatJson(jsonData));
		// 校验数据
		EsExistsFilter filter = new EsExistsFilter(docField);
		List<EsAbstractFilter> filters = new ArrayList<>();
		filters.add(filter);
		// 等待1秒后再校验
		TimeUnit.MILLISECONDS.sleep(1000);
		String jsonData_search = EsDocumentUtil.searchValidData(indexName, filters, false);
		DocumentContext context = JsonPath.parse(jsonData_search);
		int total = context.read("$.hits.total");
		// While any document still has the field, the whole removal runs again and the latest
		// response is returned.
		if (total > 0) {
			// 仍有数据则再次删除
			jsonData = EsDocumentUtil.removeDocumentField(indexName, docField);
			return jsonData;
		}
		return jsonData;
	}

	/**
	 * 删除字段-匹配字段
	 * @param indexName
	 * @param docField
	 * @param field
	 * @param fvalue
	 * @return
	 * @throws Exception
	 */
	public static String removeDocumentField(String indexName, String docField, String field, String fvalue) throws Exception {
		RestClient restClient = EsRestClientFactory.getClient();
		XContentBuilder builder = XContentFactory.jsonBuilder();
		builder.startObject();
		// 字段名作为脚本参数传入
		builder.startObject("script").field("source", "ctx._source.remove(params.field)").startObject("params").field("field", docField).endObject().endObject();
		// The update targets documents that have docField and match fvalue in field through a
		// match query.
		builder.field("query").startObject().field("bool").startObject().field("must").startArray().startObject().field("exists").startObject().field("field", docField).endObject().endObject().startObject().field("match").startObject().field(field, fvalue).endObject().endObject().endArray().endObject().endObject();
		builder.endObject();
		String requestBody = XContentHelper.convertToJson(BytesReference.bytes(builder), true, XContentType.JSON);
		HttpEntity entity = new NStringEntity(requestBody, ContentType.APPLICATION_JSON);
		Response response = restClient.performRequest("POST", indexName + "/_doc/_update_by_query?conflicts=proceed&refresh=true", Collections.<String, String>emptyMap(), entity);
		String jsonData = EntityUtils.toString(response.getEntity());
		logger.debug("返回json结果：\n" + JsonFormatTool.formatJson(jsonData));
		// 校验数据
		EsExistsFilter filter = new EsExistsFilter(docField);
		// The check uses a term filter on field rather than the match query of the update, so the
		// loop stops once no document matching that exact term still holds docField.
		EsTermFilter filter1 = new EsTermFilter(field, fvalue);
		List<EsAbstractFilter> filters = new ArrayList<>();
		filters.add(filter);
		filters.add(filter1);
		// 等待1秒后再校验
		TimeUnit.MILLISECONDS.sleep(1000);
		String jsonData_search = EsDocumentUtil.searchValidData(indexName, filters, false);
		DocumentContext context = JsonPath.parse(jsonData_search);
		int total = context.read("$.hits.total");
		// Repeats the removal with the same arguments until the check finds no documents left,
		// returning the last response.
		if (total > 0) {
			// 仍有数据则再次删除
			jsonData = EsDocumentUtil.removeDocumentField(indexName, docField, field, fvalue);
			return jsonData;
		}
		return jsonData;
	}
	/**
	 * 批量删除标签
	 * @param indexName
	 * @param dataList
	 * @return
	 * @throws IOException
	 */
	public static String removeTagByBulk(String indexName, String tagCode, List<Map<String, Object>> dataList) throws IOException {
		RestClient restClient = EsRestClientFactory.getClient();
		
		StringBuilder jsonStrbuff = new StringBuilder();
		
		if(dataList != null && dataList.size() > 0) {

			for(Map<String, Object> data : dataList) {
				if(data == null || data.size() <= 0) continue;
				
				// Ids are read from the id key here, unlike the KEY key used by
				// addOrUpdateTagByBulk.
				Object val = buildDocumentFieldValue(data.get("id"));
				
				XContentBuilder builder = XContentFactory.jsonBuilder();
				builder.startObject().field("update").startObject().field("_id", val).field("_type", "_doc").field("_index", indexName).field("retry_on_conflict", 3).endObject().endObject();
				jsonStrbuff.append(XContentHelper.convertToJson(BytesReference.bytes(builder), true, XContentType.JSON)).append("\n");
				
				builder = XContentFactory.jsonBuilder();
				builder.startObject();
				// 字段名作为脚本参数传入
				builder.startObject("script").field("source", "ctx._source.remove(params.field)").startObject("params").field("field", tagCode).endObject().endObject();
				builder.endObject();
				jsonStrbuff.append(XContentHelper.convertToJson(BytesReference.bytes(builder), true, XContentType.JSON)).append("\n");
			}
			logger.debug("请求参数：\n" + jsonStrbuff.toString());
			
			HttpEntity entity = new NStringEntity(jsonStrbuff.toString(), ContentType.APPLICATION_JSON);
			Response response = restClient.performRequest("POST", "_bulk", Collections.<String, String>emptyMap(), entity);
			String jsonData = EntityUtils.toString(response.getEntity());
			logger.debug("返回json结果：\n" + JsonFormatTool.formatJson(jsonData));
			return jsonData;
		}
		return null;
	}
	
	/**
	 * 文档添加field
	 * @param builder
	 * @throws IOException 
	 */
	private static void addDocumentField(XContentBuilder builder, String fieldName, Object fieldVal) throws IOException {
		// Used only by addDocument: dates go through timeField so they are stored as formatted
		// time values rather than Date.toString text.
		if(fieldVal instanceof Date) {
			builder.timeField(fieldName, new Date(((Date)fieldVal).getTime()));
		}
		//数组
		else if(fieldVal instanceof String[]) {
			// Only String[] becomes an array; other array or collection types fall through to the
			// conversion below.
			builder.array(fieldName, (String[]) fieldVal);
		}
		//基本field
		else {
			builder.field(fieldName, buildDocumentFieldValue(fieldVal)); 
		}
	}
	
	/**
	 * Shared conversion for every write path: null stays null, BigDecimal becomes a long or a
	 * double, the four boxed number types pass through, a Clob is read as text and anything else
	 * becomes its toString.
	 */
	private static Object buildDocumentFieldValue(Object val) throws IOException {
		if(val == null)  return null;
		
		if(val instanceof BigDecimal) {
			BigDecimal bd = (BigDecimal)val;
			// A fractional part of zero becomes a long and any other becomes a double, so "12.00"
			// gives 12L, "12.50" gives 12.5 and 1E-10 stays 1.0E-10.
			if(bd.stripTrailingZeros().scale() > 0) {
				return bd.doubleValue();
			}else {
				return bd.longValue();
			}
		}
		// Integer, Long, Float and Double pass through unchanged and are written as JSON numbers;
		// Short, Byte and Boolean take the toString path and are written as strings.
		if(val instanceof Integer) {
			return val;
		}
		if(val instanceof Long) {
			return val;
		}
		if(val instanceof Float) {
			return val;
		}
		if(val instanceof Double) {
			return val;
		}
		if(val instanceof Clob) {
			Clob clob = (Clob)val;
			try {
				// Clob positions start at 1 and the length is narrowed to int. A read failure
				// fails the write instead of storing null over the field.
				return clob.getSubString(1, (int)clob.length());
			} catch (SQLException e) {
				e.printStackTrace();
				throw new IOException(e);
			}
		}
		// A Date reaching this point is stored as its toString text, unlike addDocumentField,
		// which formats dates itself.
		return val.toString();
	}

	private static Paging<Map<String, Object>> init(Paging<Map<String, Object>> page) {
		// A null page is replaced with a new Paging, so callers must use the returned object
		// rather than the one they passed.
		if(page == null) page = new Paging<Map<String,Object>>();
		// Non-positive values fall back to size 10 and page 1; pages computed later divide by this
		// size, so it must stay positive.
		if(page.getPageSize() <= 0) page.setPageSize(10);
		if(page.getPageNum() <= 0) page.setPageNum(1);
		return page;
	}
	
	
	/**
	 * 查询--不高亮显示
	 * @param page
	 * @param jsonStr
	 */
	private static void parseHitDataNoHighlight(Paging<Map<String, Object>> page, String jsonStr, List<ScriptField> scriptFields) {
		// Each hit is read as a map of its _id, _source and fields entries; fields only appears
		// when script fields were requested.
		String hitPath = "$.hits.hits[*].['_id','_source','fields']";
		String totalPath = "$.hits.total";
		
		
		DocumentContext context = JsonPath.parse(jsonStr);
		List<Map<String, Object>> hits = context.read(hitPath);
		
		
		// The total goes through toString and parseLong so the number is accepted whether JsonPath
		// returns an Integer or a Long.
		page.setTotal(Long.parseLong(context.read(totalPath).toString()));
		// Rounds up: 25 hits with size 10 gives 2 full pages plus 1 for the remainder, so 3 pages.
		page.setPages((int)(page.getTotal() / page.getPageSize()) + ((int)(page.getTotal() % page.getPageSize()) > 0 ? 1 : 0));
		
		List<Map<String, Object>> data = new ArrayList<Map<String,Object>>();
		
		if(hits != null && hits.size() > 0) {
			for(Map<String, Object> hit : hits) {
				Map<String, Object> row = new HashMap<>();
				// The id is put first, so a source field named id overwrites it, and script
				// fields, copied last, override source fields with the same name.
				row.put("id", hit.get("_id"));
				
				Map<String, Object> source = MapUtils.getMap(hit, "_source");
				if(source != null && source.size() > 0) {
					for(String key : source.keySet()) {
						row.put(key, source.get(key));
					}
				}
				
				Map<String, Object> scriptFieldMap = MapUtils.getMap(hit, "fields");
				if(scriptFieldMap != null && scriptFieldMap.size() > 0) {
					for(String key : scriptFieldMap.keySet()) {
						// Script field values come back from the search as arrays, so a single
						// computed value appears as a one-element list.
						row.put(key, scriptFieldMap.get(key));
					}
				}
				data.add(row);
			}
		}
		page.setList(data);
	}
	
	/**
	 * 构建排序json
	 * @param jsonBuilder
	 * @param orderBy
	 * @param defaultOrderby
	 * @throws IOException 
	 */
	private static void buildOrderJsonString(XContentBuilder jsonBuilder, String orderBy, String defaultOrderby) throws IOException {
		// Every caller shown passes null as the default, so a blank orderBy writes no sort at all.
		if(StringUtils.isBlank(orderBy)) orderBy = defaultOrderby;
		
		if(StringUtils.isNotBlank(orderBy)) {
			// Splits on commas: "age desc, name" gives [{"age":"desc"},"name"], the second entry
			// sorting name in its default order.
			String[] orders = orderBy.split(",");
			jsonBuilder.field("sort");
			jsonBuilder.startArray();
				for(String orderStr : orders) {
					// Entries look like "age desc, name asc": a field, whitespace, then a
					// direction. An entry without a direction sorts in Elasticsearch's default
					// order for the field.
					String[] order = orderStr.trim().split("\\s+");
					// Only the first two tokens count, so any words after the direction are
					// ignored.
					if(order.length > 1) jsonBuilder.startObject().field(order[0].trim(), order[1].trim()).endObject();
					else jsonBuilder.value(order[0]);
				}
			jsonBuilder.endArray();
		}
	}
	
	/**
	 * Writes script_fields as an object keyed by each field name, each holding the script value as
	 * given; nothing is written for a null or empty list.
	 */
	private static void buildScriptFields(XContentBuilder jsonBuilder, List<ScriptField> scriptFields) throws IOException {
		if(scriptFields != null && scriptFields.size() > 0) {
			jsonBuilder.field("script_fields");
			jsonBuilder.startObject();
			for(ScriptField sf : scriptFields) {
				jsonBuilder.field(sf.getFieldName());
					jsonBuilder.startObject();
					jsonBuilder.field("script", sf.getFieldScript());
					jsonBuilder.endObject();
			}
			jsonBuilder.endObject();
		}
	}
	
	

	/**
	 * 删除字段，值为空""
	 * @param indexName
	 * @param docField
	 * @return
	 * @throws IOException
	 */
	public static String removeDocumentFieldByEmpty(String indexName, String docField) throws IOException {
		RestClient restClient = EsRestClientFactory.getClient();
		XContentBuilder builder = XContentFactory.jsonBuilder();
		builder.startObject();
			// 字段名作为脚本参数传入
			builder.startObject("script").field("source", "ctx._source.remove(params.field)").startObject("params").field("field", docField).endObject().endObject();
			// Matches documents whose keyword subfield of docField is exactly "", so it depends on
			// the field having a .keyword subfield in the mapping.
			builder.field("query").startObject().field("bool").startObject().field("filter").startObject().field("term").startObject().field(docField + ".keyword", "").endObject().endObject().endObject().endObject();
		builder.endObject();
		String requestBody = XContentHelper.convertToJson(BytesReference.bytes(builder), true, XContentType.JSON);
		logger.info("查询json参数：\n" + JsonFormatTool.formatJson(requestBody));
		HttpEntity entity = new NStringEntity(requestBody, ContentType.APPLICATION_JSON);
		// Without conflicts=proceed a version conflict ends the update-by-query, and no refresh or
		// follow-up check is done here.
		Response response = restClient.performRequest("POST", indexName + "/_doc/_update_by_query", Collections.<String, String>emptyMap(), entity);
		String jsonData = EntityUtils.toString(response.getEntity());
		logger.debug("返回json结果：\n" + JsonFormatTool.formatJson(jsonData));
		return jsonData;
	}
	/**
	 * 设置索引刷新间隔，s为0时立即刷新索引，s小于0时关闭自动刷新
	 * @param indexName
	 * @return
	 * @throws IOException
	 */
	public static String SetRefreshInterval(String indexName, int s) throws IOException {
		RestClient restClient = EsRestClientFactory.getClient();
		Response response;
		// s = 0 triggers an immediate refresh and leaves the configured interval unchanged.
		if(s == 0) {
			response = restClient.performRequest("POST", indexName + "/_refresh");
		}else {
			XContentBuilder builder = XContentFactory.jsonBuilder();
			builder.startObject();
			// A positive s becomes a seconds string, so 30 becomes "30s"; a negative s writes -1,
			// which turns periodic refresh off until it is set again.
			if(s > 0) {
				builder.field("refresh_interval",s + "s");
			}else {
				builder.field("refresh_interval",-1);
			}
			builder.endObject();
			String requestBody = XContentHelper.convertToJson(BytesReference.bytes(builder), true, XContentType.JSON);
			logger.info("查询json参数：\n" + JsonFormatTool.formatJson(requestBody));
			HttpEntity entity = new NStringEntity(requestBody, ContentType.APPLICATION_JSON);
			 // PUT on _settings applies refresh_interval to every shard of the index.
			 response = restClient.performRequest("PUT", indexName + "/_settings", Collections.<String, String>emptyMap(), entity);
		}
		String jsonData = EntityUtils.toString(response.getEntity());
		logger.debug("返回json结果：\n" + JsonFormatTool.formatJson(jsonData));
		return jsonData;
	}
	
}

/*
 * Builds Elasticsearch search request bodies with XContentBuilder, posts them through the shared
 * RestClient to /<indices>/_search, and reads the JSON reply with JsonPath. Paged searches first
 * normalise the Paging object in init. They then assemble a bool query from a keyword or script
 * plus filter and must_not lists, append sort and from/size, and let parseHitData or
 * parseHitDataNoHighlight set total, page count and the converted hit list. Count methods send a
 * date_histogram or script terms aggregation and return bucket lists in a map. Each body is one
 * root JSON object opened before and closed after the helpers write their fields, so helpers must
 * leave their own objects balanced. Failures are printed rather than thrown, so callers get the
 * page or map as far as it was filled, and searchByTop returns null.
 */
package ths.project.datacenter.es;

import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.nio.entity.NStringEntity;
import org.apache.http.util.EntityUtils;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.common.bytes.BytesReference;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.common.xcontent.XContentFactory;
import org.elasticsearch.common.xcontent.XContentHelper;
import org.elasticsearch.common.xcontent.XContentType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ths.jdp.core.dao.base.Paging;
import ths.project.datacenter.es.aggs.TopAggs;
import ths.project.datacenter.es.config.EsIndexConfig;
import ths.project.datacenter.es.filter.EsAbstractFilter;
import ths.project.datacenter.es.mapping.EsAbstractField;
import ths.project.datacenter.es.mapping.EsQueryFlag;
import ths.project.util.JsonFormatTool;

/**
 * ES查询类
 */
public class EsQueryUtil {

	private static Logger logger = LoggerFactory.getLogger(EsQueryUtil.class);
	
	/**
	 * 分页查询
	 * 
	 * @param indices
	 *            索引类型
	 * @param page
	 * @param keyword
	 * @param filters
	 * @return
	 */

	public static Paging<Map<String, Object>> searchByPageNoHighlight(String indices,
			Paging<Map<String, Object>> page, String keyword, List<EsAbstractFilter> filters) {
		// The client and the per-type index config are looked up on every call; config supplies
		// the _source field list, the query fields and the index path used in the endpoint.
		RestClient restClient = EsRestClientFactory.getClient();
		EsIndexConfig config = EsIndexConfig.getEsIndexConfigByType(indices);
		// 初始化page
		page = init(page);

		try {
			XContentBuilder builder = XContentFactory.jsonBuilder();
			builder.startObject();
			// includeFields is a comma-separated list, so "a,b" becomes "_source":["a","b"] and
			// only those fields come back in each hit.
			builder.array("_source", config.getIncludeFields().split(","));

			// Builds a bool query with no must_not part; see the five-argument
			// buildQueryJsonString for how the keyword is turned into match_all or a phrase query.
			buildQueryJsonString(builder, keyword, filters, config);
			// 当前页的顺排字段
			buildOrderJsonString(builder, page.getOrderBy(), "logdate desc");
			// 计算起始行
			int startRow = (page.getPageNum() - 1) * page.getPageSize();
			// from is zero-based: page 3 with size 10 gives startRow (3-1)*10 = 20, so hits 21 to
			// 30 are returned.
			builder.field("from", startRow).field("size",
					page.getPageSize());

			// Closes the root object; the builder must be balanced before BytesReference.bytes
			// reads it.
			builder.endObject();
			logger.info("查询原始字符串：" + BytesReference.bytes(builder).utf8ToString());

			String method = "POST";
			String endpoint = "/" + config.buildIndexQueryArgs() + "/_search";
			// The serialised body is wrapped in a JSON entity for the POST, and the same string is
			// logged pretty-printed.
			String requestBody = XContentHelper.convertToJson(BytesReference.bytes(builder), true, XContentType.JSON);
			HttpEntity entity = new NStringEntity(requestBody, ContentType.APPLICATION_JSON);
			logger.info("查询json参数：\n" + JsonFormatTool.formatJson(requestBody));

			// The low-level client reports error statuses as an IOException, which lands in the
			// catch below; on success the body is read fully into a string before parsing.
			org.elasticsearch.client.Response response = restClient.performRequest(method, endpoint,
					Collections.emptyMap(), entity);
			String jsonData = EntityUtils.toString(response.getEntity());
			logger.debug("返回json结果：\n" + JsonFormatTool.formatJson(jsonData));
			// Reads only _source and _id per hit, since this request asks for no highlight.
			parseHitDataNoHighlight(page, jsonData);
		} catch (IOException e) {
			// The failure is printed, not rethrown, so the caller receives the page with whatever
			// values it held before the request.
			e.printStackTrace();
		}
		return page;
	}
	
	/**
	 * Same paging flow as searchByPageNoHighlight, but the caller picks the returned _source
	 * fields and the query_string fields, and no default sort is applied when the page has no
	 * orderBy.
	 */
	public static Paging<Map<String, Object>> searchByPageNoHighlight_source(String indices,
			Paging<Map<String, Object>> page, String keyword, List<EsAbstractFilter> filters, String[] _source, String queryFields) {
		RestClient restClient = EsRestClientFactory.getClient();
		EsIndexConfig config = EsIndexConfig.getEsIndexConfigByType(indices);
		// 初始化page
		page = init(page);

		try {
			XContentBuilder builder = XContentFactory.jsonBuilder();
			builder.startObject();
			builder.array("_source", _source);
			
			// 设置查询字段（只用于本次查询，不改按类型共用的配置）
			EsIndexConfig queryConfig = new EsIndexConfig();
			// Only queryFields is set on this fresh config, and that is the only value
			// buildQueryJsonString reads from it; the shared per-type config still supplies the
			// endpoint below.
			queryConfig.setQueryFields(queryFields);
			buildQueryJsonString(builder, keyword, filters, queryConfig);
			// 计算起始行
			int startRow = (page.getPageNum() - 1) * page.getPageSize();
			// 当前页的顺排字段
			buildOrderJsonString(builder, page.getOrderBy(), null);
			// With no orderBy there is no sort clause, so Elasticsearch returns pages in relevance
			// score order.
			builder.field("from", startRow).field("size",
					page.getPageSize());

			builder.endObject();
			logger.info("查询原始字符串：" + BytesReference.bytes(builder).utf8ToString());

			String method = "POST";
			String endpoint = "/" + config.buildIndexQueryArgs() + "/_search";
			String requestBody = XContentHelper.convertToJson(BytesReference.bytes(builder), true, XContentType.JSON);
			HttpEntity entity = new NStringEntity(requestBody, ContentType.APPLICATION_JSON);
			logger.info("查询json参数：\n" + JsonFormatTool.formatJson(requestBody));
			System.out.println("查询json参数：\n" + JsonFormatTool.formatJson(requestBody));

			org.elasticsearch.client.Response response = restClient.performRequest(method, endpoint,
					Collections.emptyMap(), entity);
			String jsonData = EntityUtils.toString(response.getEntity());
			logger.debug("返回json结果：\n" + JsonFormatTool.formatJson(jsonData));
			parseHitDataNoHighlight(page, jsonData);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return page;
	}

	/**
	 * 分页查询
	 * 
	 * @param indices
	 *            索引类型
	 * @param page
	 * @param keyword
	 * @param filters
	 * @return
	 */

	public static Paging<Map<String, Object>> searchByPage(String indices, Paging<Map<String, Object>> page,
			String keyword, List<EsAbstractFilter> filters) {
		// Delegates with no must_not filters.
		return searchByPage(indices, page, keyword, filters, null);
	}

	/**
	 * Highlighted variant: hits are read whole, with _source and highlight side by side, instead
	 * of as _source alone.
	 */
	public static Paging<Map<String, Object>> searchByPage(String indices, Paging<Map<String, Object>> page,
			String keyword, List<EsAbstractFilter> filters, List<EsAbstractFilter> mustNotFilters) {
		RestClient restClient = EsRestClientFactory.getClient();
		EsIndexConfig config = EsIndexConfig.getEsIndexConfigByType(indices);
		// 初始化page
		page = init(page);

		try {
			XContentBuilder builder = XContentFactory.jsonBuilder();
			builder.startObject();
			builder.array("_source", config.getIncludeFields().split(","));

			buildQueryJsonString(builder, keyword, filters, mustNotFilters, config);
			// Requests highlighting on each configured highlight field; fragments come back under
			// each hit's highlight key, which parseHitData keeps.
			buildHighlightJson(builder, config);
			// 当前页的顺排字段
			buildOrderJsonString(builder, page.getOrderBy(), "logdate desc");
			// 计算起始行
			int startRow = (page.getPageNum() - 1) * page.getPageSize();
			builder.field("from", startRow).field("size",
					page.getPageSize());

			builder.endObject();
			logger.info("查询原始字符串：" + BytesReference.bytes(builder).utf8ToString());

			String method = "POST";
			String endpoint = "/" + config.buildIndexQueryArgs() + "/_search";
			String requestBody = XContentHelper.convertToJson(BytesReference.bytes(builder), true, XContentType.JSON);
			HttpEntity entity = new NStringEntity(requestBody, ContentType.APPLICATION_JSON);
			logger.info("查询json参数：\n" + JsonFormatTool.formatJson(requestBody));

			org.elasticsearch.client.Response response = restClient.performRequest(method, endpoint,
					Collections.emptyMap(), entity);
			String jsonData = EntityUtils.toString(response.getEntity());
			logger.debug("返回json结果：\n" + JsonFormatTool.formatJson(jsonData));
			parseHitData(page, jsonData);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return page;
	}
	
	/**
	 * json解析成对象
	 * 
	 * @param page
	 * @param jsonStr
	 */
	private static void parseHitData(Paging<Map<String, Object>> page, String jsonStr) {

		// Reads whole hit objects, so each map keeps _id, _source and highlight as Elasticsearch
		// sent them.
		String hitPath = "$.hits.hits[*]";
		String totalPath = "$.hits.total";

		DocumentContext context = JsonPath.parse(jsonStr);

		// 获取命中数据
		List<Map<String, Object>> hits = context.read(hitPath);
		// hits.total is read through toString so it parses whether JsonPath yields an Integer or a
		// Long.
		page.setTotal(Long.valueOf(context.read(totalPath).toString()));
		// Page count is the ceiling of total/pageSize: total 25 with size 10 gives 2 + 1 = 3, and
		// total 20 gives 2 + 0 = 2. init keeps pageSize above zero, so the division is defined.
		page.setPages((int) (page.getTotal() / page.getPageSize())
				+ ((int) (page.getTotal() % page.getPageSize()) > 0 ? 1 : 0));

		// Converts _source values in place using the visit-monitor field mapping, whatever index
		// was searched.
		converData(EsMappingUtil.visitMonitorLogMapping, hits);

		page.setList(hits);
	}
	
	/**
	 * json解析成对象
	 * 
	 * @param page
	 * @param jsonStr
	 */
	private static void parseHitDataNoHighlight(Paging<Map<String, Object>> page, String jsonStr) {

		// Two parallel lists are read, the _source maps and the _id strings, in the same hit
		// order, so index i in one matches index i in the other.
		String hitPath = "$.hits.hits[*]._source";
		String idPath = "$.hits.hits[*]._id";
		String totalPath = "$.hits.total";

		DocumentContext context = JsonPath.parse(jsonStr);

		// 获取命中数据
		List<Map<String, Object>> hits = context.read(hitPath);
		// 获取id
		List<String> ids = context.read(idPath);
		page.setTotal(Long.valueOf(context.read(totalPath).toString()));
		page.setPages((int) (page.getTotal() / page.getPageSize())
				+ ((int) (page.getTotal() % page.getPageSize()) > 0 ? 1 : 0));

		// Copies each _id into its _source map under "id" and converts the mapped values.
		converDataNoHighlight(EsMappingUtil.visitMonitorLogMapping, hits, ids);

		page.setList(hits);
	}
	
	/**
	 * 构建查询字符串
	 * 
	 * @param builder
	 * @param filters
	 * @param mustNotFilters
	 * @throws IOException
	 */
	private static void buildQueryJsonString(XContentBuilder builder, List<EsAbstractFilter> filters,
			List<EsAbstractFilter> mustNotFilters) throws IOException {
		// Emits {"query":{"bool":{"must":[],"must_not":[...],"filter":[...]}}}; must stays an
		// empty array, so the filter and must_not clauses alone decide which documents match.
		builder.field(EsQueryFlag.QUERY.getValue());
		builder.startObject();
		builder.field(EsQueryFlag.BOOL.getValue());
		builder.startObject();
		builder.field(EsQueryFlag.MUST.getValue());
		builder.startArray();
		builder.endArray();

		// must_not is written only for a non-empty list; null and empty lists both omit it.
		if (mustNotFilters != null && mustNotFilters.size() > 0) {
			builder.field(EsQueryFlag.MUST_NOT.getValue());
			builder.startArray();
			for (EsAbstractFilter filter : mustNotFilters) {
				builder.value(filter.buildFilter());
			}
			builder.endArray();
		}

		builder.field(EsQueryFlag.FILTER.getValue());
		builder.startArray();
		// filters is iterated directly, so callers pass a list, possibly empty; an empty list
		// gives "filter":[] and every document matches.
		for (EsAbstractFilter filter : filters) {
			builder.value(filter.buildFilter());
		}
		builder.endArray();

		// These two closes match bool and query; the root object stays open for the caller.
		builder.endObject();
		builder.endObject();
	}

	/**
	 * 构建查询字符串
	 * 
	 * @param jsonBuilder
	 * @param keyword
	 * @param filters
	 * @param mustNotFilters
	 * @param config
	 * @throws IOException
	 */
	private static void buildQueryJsonString(XContentBuilder jsonBuilder, String keyword,
			List<EsAbstractFilter> filters, List<EsAbstractFilter> mustNotFilters, EsIndexConfig config)
			throws IOException {

		// Writes the query part only; the caller owns the surrounding root object and adds
		// _source, sort and paging around it.
		jsonBuilder.field("query");
		{
			jsonBuilder.startObject();
			jsonBuilder.field("bool");
			{
				jsonBuilder.startObject();
				jsonBuilder.field("must");
				{
					jsonBuilder.startArray();
					// A null or blank keyword becomes match_all inside must, so only the filters
					// narrow the results.
					if (StringUtils.isBlank(keyword)) {
						jsonBuilder.startObject().field("match_all").startObject().endObject().endObject();
					} else {
						// 转义后加引号，作为短语查询
						if (!"*".equals(keyword)) {
							// Other keywords are escaped for Lucene query syntax and quoted,
							// making query_string run a phrase search: a:b becomes "a\:b". A lone
							// * skips this step and stays a wildcard.
							keyword = '"' + QueryParser.escape(keyword) + '"';
						}
						// The fields come from the comma-separated queryFields of config, which
						// must be set whenever a keyword is given.
						jsonBuilder.startObject().field("query_string").startObject()
								.array("fields", config.getQueryFields().split(","))
								.field("query", keyword).endObject().endObject();
					}

					jsonBuilder.endArray();
				}

				if (mustNotFilters != null && mustNotFilters.size() > 0) {
					jsonBuilder.field("must_not");
					jsonBuilder.startArray();
					for (EsAbstractFilter filter : mustNotFilters) {
						jsonBuilder.value(filter.buildFilter());
					}
					jsonBuilder.endArray();
				}

				// Filter clauses restrict the results without affecting scoring.
				buildQueryFilter(jsonBuilder, filters);

				jsonBuilder.endObject();
			}

			jsonBuilder.endObject();
		}
	}
	
	/**
	 * 构建脚本查询字符串
	 * 
	 * @param jsonBuilder
	 * @param scriptSource
	 * @param filters
	 * @param mustNotFilters
	 * @param config
	 * @throws IOException
	 */
	private static void buildScriptQueryJsonString(XContentBuilder jsonBuilder, String scriptSource,
			List<EsAbstractFilter> filters, List<EsAbstractFilter> mustNotFilters, EsIndexConfig config)
			throws IOException {

		// Same bool layout as the keyword version, but must holds a single script query running
		// scriptSource as painless, given as an object rather than an array.
		jsonBuilder.field("query");
		{
			jsonBuilder.startObject();
			jsonBuilder.field("bool");
			{
				jsonBuilder.startObject();
				// Nesting is script, then script, then source and lang, the shape of a script
				// query; the three endObject calls close the inner script, the outer script and
				// must's object.
				jsonBuilder.field("must").startObject().field("script").startObject().field("script").startObject()
						.field("source", scriptSource)
						.field("lang", "painless").endObject().endObject().endObject();

				if (mustNotFilters != null && mustNotFilters.size() > 0) {
					jsonBuilder.field("must_not");
					jsonBuilder.startArray();
					for (EsAbstractFilter filter : mustNotFilters) {
						jsonBuilder.value(filter.buildFilter());
					}
					jsonBuilder.endArray();
				}

				buildQueryFilter(jsonBuilder, filters);

				jsonBuilder.endObject();
			}

			jsonBuilder.endObject();
		}
	}

	/**
	 * 构建查询字符串
	 * 
	 * @param jsonBuilder
	 * @param keyword
	 * @param filters
	 * @param config
	 * @throws IOException
	 */
	private static void buildQueryJsonString(XContentBuilder jsonBuilder, String keyword,
			List<EsAbstractFilter> filters, EsIndexConfig config) throws IOException {
		// Keyword query with no must_not list.
		buildQueryJsonString(jsonBuilder, keyword, filters, null, config);
	}

	/**
	 * 添加过滤条件
	 * 
	 * @param jsonBuilder
	 * @param filters
	 * @throws IOException
	 */
	private static void buildQueryFilter(XContentBuilder jsonBuilder, List<EsAbstractFilter> filters)
			throws IOException {
		// Each filter renders itself through buildFilter and is added as one array element.
		jsonBuilder.field("filter");
		jsonBuilder.startArray();
		for (EsAbstractFilter filter : filters) {
			jsonBuilder.value(filter.buildFilter());
		}
		jsonBuilder.endArray();
	}

	/**
	 * 构建排序
	 * 
	 * @param jsonBuilder
	 * @param orderBy
	 * @param defaultOrderby
	 * @throws IOException
	 */
	private static void buildOrderJsonString(XContentBuilder jsonBuilder, String orderBy, String defaultOrderby)
			throws IOException {
		// The page's orderBy wins over defaultOrderby; when both are blank no sort clause is
		// written and Elasticsearch's own order applies.
		String[] order = null;
		if (StringUtils.isNotBlank(orderBy)) {
			// Trims, then splits on runs of whitespace, so "  logdate   desc " yields [logdate,
			// desc].
			order = orderBy.trim().split("\\s+");
		} else {
			if (StringUtils.isNotBlank(defaultOrderby)) {
				// The default is split on single whitespace characters, so it needs exactly one
				// space between field and direction.
				order = defaultOrderby.split("\\s");
			} else {
				return;
			}
		}
		// The sort spec holds a field then a direction. For example, "logdate desc" becomes
		// [{"logdate":"desc"}] and "logdate" alone ["logdate"], Elasticsearch's default order.
		// Tokens after the second are ignored.
		jsonBuilder.field("sort").startArray();
		if (order.length > 1) jsonBuilder.startObject().field(order[0].trim(), order[1].trim()).endObject();
		else jsonBuilder.value(order[0]);
		jsonBuilder.endArray();
	}

	/**
	 * 构建高亮显示字段
	 * 
	 * @param jsonBulder
	 * @param config
	 * @throws IOException
	 */
	private static void buildHighlightJson(XContentBuilder jsonBulder, EsIndexConfig config) throws IOException {
		// The highlight config is a comma-separated list, and each field gets an empty options
		// object, so "title,content" becomes "fields":{"title":{},"content":{}}.
		jsonBulder.field("highlight");
		{
			jsonBulder.startObject();
			jsonBulder.field("fields");
			{
				jsonBulder.startObject();
				String[] highlightFields = config.getHighlightFields().split(",");
				for (String field : highlightFields) {
					jsonBulder.field(field).startObject().endObject();
				}
				jsonBulder.endObject();
			}
			jsonBulder.endObject();
		}
	}

	/**
	 * json类型转换，尤其是时间类型
	 * 
	 * @param mapping
	 * @param hits
	 */
	private static void converData(Map<String, EsAbstractField> mapping, List<Map<String, Object>> hits) {
		// Nothing happens when hits or mapping is null or empty.
		if (hits != null && hits.size() > 0 && mapping != null && mapping.size() > 0) {
			EsAbstractField field = null;
			Map<String, Object> _source = null;
			// One empty map is shared by every hit that lacks highlight, so readers can use
			// hit.highlight without a null check; changing it would show up in all those hits.
			Map<String, Object> emptyMap = new HashMap<String, Object>();
			for (Map<String, Object> hit : hits) {
				_source = (Map<String, Object>) hit.get("_source");

				if (hit.get("highlight") == null) {
					hit.put("highlight", emptyMap);
				}

				// Only keys present in the mapping are converted through their field's
				// string2Object, and the rest stay as parsed. Replacing the value of an existing
				// key is not a structural change, so the loop can write while iterating.
				for (String key : _source.keySet()) {
					field = mapping.get(key);
					if (field != null) {
						_source.put(key, field.string2Object(_source.get(key)));
					}
				}
			}
		}
	}
	
	/**
	 * json类型转换，尤其是时间类型
	 * 
	 * @param mapping
	 * @param hits
	 * @param ids
	 */
	private static void converDataNoHighlight(Map<String, EsAbstractField> mapping, List<Map<String, Object>> hits, List<String> ids) {
		// Same guard as converData; with an empty mapping the ids are not copied either.
		if (hits != null && hits.size() > 0 && mapping != null && mapping.size() > 0) {
			EsAbstractField field = null;
			int i = 0;
			for (Map<String, Object> hit : hits) {
				
				// ids runs parallel to hits, so the counter i pairs each _source with its _id. id
				// is put before the loop below, so it is converted too if the mapping has an id
				// field.
				hit.put("id", ids.get(i));
				
				for (String key : hit.keySet()) {
					field = mapping.get(key);
					if (field != null) {
						hit.put(key, field.string2Object(hit.get(key)));
					}
				}
				i++;
			}
		}
	}

	/**
	 * 初始化分页参数
	 * 
	 * @param page
	 */
	private static Paging<Map<String, Object>> init(Paging<Map<String, Object>> page) {
		// A null page is replaced by a new Paging object, which callers then use.
		if (page == null) {
			page = new Paging<Map<String, Object>>();
		}

		// A page size of zero or less falls back to 10, which also keeps the page-count division
		// in the parsers from dividing by zero.
		if (page.getPageSize() <= 0) {
			page.setPageSize(10);
		}

		// Page numbers start at 1, so zero or negative becomes 1 and the computed from offset
		// stays non-negative.
		if (page.getPageNum() <= 0) {
			page.setPageNum(1);
		}
		return page;
	}

	/**
	 * 根据某个时间字段统计命中
	 * 
	 * @param indices
	 * @param filters
	 * @param dateField
	 * @param dateFormat
	 * @param interval
	 * @param order
	 * @param bounder
	 * @return
	 */
	public static Map<String, Object> countByDate(String indices, List<EsAbstractFilter> filters, String dateField,
			String dateFormat, String interval, String order, Map<String, Object> bounder) {
		// Delegates with no must_not filters.
		return countByDate(indices, filters, dateField, dateFormat, interval, order, bounder, null);
	}

	/**
	 * Counts matching documents per date bucket; result holds "data" as the list of buckets and
	 * "total" as hits.total, or stays empty if the request fails.
	 */
	public static Map<String, Object> countByDate(String indices, List<EsAbstractFilter> filters, String dateField,
			String dateFormat, String interval, String order, Map<String, Object> bounder,
			List<EsAbstractFilter> mustNotFilters) {
		RestClient restClient = EsRestClientFactory.getClient();
		EsIndexConfig config = EsIndexConfig.getEsIndexConfigByType(indices);
		Map<String, Object> result = new HashMap<String, Object>();
		try {
			XContentBuilder builder = XContentFactory.jsonBuilder();
			builder.startObject();

			// A null keyword gives match_all, so the filters alone pick the documents that are
			// counted.
			buildQueryJsonString(builder, null, filters, mustNotFilters, config);
			buildAggsSalesDateJson(builder, dateField, dateFormat, interval, order, bounder);

			builder.endObject();
			logger.info("查询原始字符串：" + BytesReference.bytes(builder).utf8ToString());

			String method = "POST";
			String endpoint = "/" + config.buildIndexQueryArgs() + "/_search";
			String requestBody = XContentHelper.convertToJson(BytesReference.bytes(builder), true, XContentType.JSON);
			HttpEntity entity = new NStringEntity(requestBody, ContentType.APPLICATION_JSON);
			logger.info("查询json参数：\n" + JsonFormatTool.formatJson(requestBody));

			org.elasticsearch.client.Response response = restClient.performRequest(method, endpoint,
					Collections.emptyMap(), entity);
			String jsonData = EntityUtils.toString(response.getEntity());
			logger.debug("返回json结果：\n" + JsonFormatTool.formatJson(jsonData));

			// Buckets sit under the aggregation name "sales" written in buildAggsSalesDateJson,
			// and the two names must match.
			String countDataPath = "$.aggregations.sales.buckets[*]";
			String totalPath = "$.hits.total";

			DocumentContext context = JsonPath.parse(jsonData);

			result.put("data", context.read(countDataPath));
			result.put("total", context.read(totalPath));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 构建统计语句
	 * 
	 * @param jsonBuilder
	 * @param dateField
	 * @param dateFormat
	 * @param interval
	 * @param order
	 * @param bounder
	 * @throws IOException
	 */
	private static void buildAggsSalesDateJson(XContentBuilder jsonBuilder, String dateField, String dateFormat,
			String interval, String order, Map<String, Object> bounder) throws IOException {
		// Writes aggs.sales.date_histogram with the given field, interval and output date format;
		// for example interval "day" with format "yyyy-MM-dd" gives one bucket per day, keyed by
		// that text.
		jsonBuilder.field("aggs").startObject();
		jsonBuilder.field("sales").startObject();
		jsonBuilder.field("date_histogram").startObject();
		jsonBuilder.field("field", dateField);
		jsonBuilder.field("interval", interval);
		jsonBuilder.field("format", dateFormat);
		// 文档数为0的分组也返回
		jsonBuilder.field("min_doc_count", 0);
		// Buckets are cut on Asia/Shanghai days rather than UTC.
		jsonBuilder.field("time_zone", "Asia/Shanghai");
		// bounder is written as the extended_bounds object, which takes min and max keys, so
		// together with min_doc_count 0 empty buckets are filled across the whole range.
		jsonBuilder.field("extended_bounds", bounder);
		// 按doc计数排序
		if (StringUtils.isNotBlank(order)) {
			// order is the direction for sorting buckets by count, such as asc or desc; when it is
			// blank, Elasticsearch's default bucket order is used.
			jsonBuilder.field("order").startObject().field("_count", order).endObject();
		}
		jsonBuilder.endObject();

		jsonBuilder.endObject();
		jsonBuilder.endObject();
	}
	
	/**
	 * 构建统计分组
	 * 
	 * @param builder
	 * @param fields
	 * @param topNum
	 * @throws IOException 
	 */
	private static void buildAggsScriptTermsJson(XContentBuilder builder, StringBuffer fields, int topNum) throws IOException {

		// Builds aggs.<SEXPROF value>.terms with a script source and a size; searchVisitNumber
		// reads buckets under "sexprof", so that path must match the SEXPROF flag value.
		builder.field(EsQueryFlag.AGGS.getValue());
		builder.startObject();

		// 聚合名称
		builder.field(EsQueryFlag.SEXPROF.getValue());
		builder.startObject();

		// 构建es的terms
		builder.field(EsQueryFlag.TERMS.getValue());
		builder.startObject();

		// 使用脚本把多个字段的值用逗号拼接后分组，例如：
		// "doc['75.keyword'].value + ',' + doc['76.keyword'].value"
		builder.field(EsQueryFlag.SCRIPT.getValue());
		builder.startObject();
		builder.field(EsQueryFlag.SOURCE.getValue(), fields.toString());
		builder.endObject();
		// size is the number of top buckets by document count; topNum 10 returns the 10 most
		// frequent value combinations.
		builder.field("size", topNum);
		// Three closes: terms, the named aggregation, then aggs.
		builder.endObject();
		builder.endObject();
		builder.endObject();
	}

	/**
	 * 按字段分组统计访问次数
	 * @param indices
	 * @param fieldNames
	 * @param filters
	 * @param mustNotFilters
	 * @param topNum
	 * @return
	 */
	public static Map<String, Object> searchVisitNumber(String indices, String[] fieldNames, List<EsAbstractFilter> filters, List<EsAbstractFilter> mustNotFilters, int topNum) {
        RestClient restClient = EsRestClientFactory.getClient();
		EsIndexConfig config = EsIndexConfig.getEsIndexConfigByType(indices);
		Map<String, Object> result = new HashMap<String, Object>();
		try {
            // The whole body, a size 0 search with the query and the script terms aggregation, is
            // built in spellEsQueryStr.
            XContentBuilder builder= spellEsQueryStr(fieldNames, filters, mustNotFilters, topNum);
            String method = "POST";
            String endpoint = "/" + config.buildIndexQueryArgs() + "/_search";
            String requestBody = XContentHelper.convertToJson(BytesReference.bytes(builder), true, XContentType.JSON);
            HttpEntity entity = new NStringEntity(requestBody, ContentType.APPLICATION_JSON);
            logger.info("查询json参数：\n" + JsonFormatTool.formatJson(requestBody));

            org.elasticsearch.client.Response response = restClient.performRequest(method, endpoint,
                    Collections.emptyMap(), entity);
            String jsonData = EntityUtils.toString(response.getEntity());
            logger.debug("返回json结果：\n" + JsonFormatTool.formatJson(jsonData));

            //结果集
            String infoPath = "$.aggregations.sexprof.buckets[*]";
            String totalPath = "$.hits.total";
            DocumentContext context = JsonPath.parse(jsonData);
            // hits.total is read directly as an int here, unlike the toString parse in the paging
            // parsers.
            int curTotal = context.read(totalPath);
            // With no hits, data is the string "[]" rather than a list, and total is 0.
            if(curTotal>0){
                List<Map<String, Object>> hits = context.read(infoPath);
                // Buckets keyed by joined values are split back into one map per value
                // combination, each with an accessno count.
                hits = rebuildAggsResult(fieldNames, hits);
                result.put("data", hits);
                result.put("total", curTotal);
            }else{
                result.put("data", "[]");
                result.put("total", curTotal);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
	}

	/**
	 * Delegates with no must_not filters.
	 */
	public static Map<String, Object> searchVisitNumber(String indices, String[] fieldNames, List<EsAbstractFilter> filters, int topNum) {
	    return searchVisitNumber(indices, fieldNames, filters, null, topNum);
	}
	
	/**
	 * 拼接查询条件
	 * @param fieldNames
	 * @param filters
	 * @param mustNotFilters
	 * @param topNum
	 * @return
	 */
	private static XContentBuilder spellEsQueryStr(String[] fieldNames, List<EsAbstractFilter> filters, List<EsAbstractFilter> mustNotFilters, int topNum) {
	    //根据传入的字段进行拼接source
        StringBuffer fields = new StringBuffer();
        // For fields ["75","76"] the script is doc['75.keyword'].value + ',' +
        // doc['76.keyword'].value; the last field gets no trailing separator.
        if(!(fieldNames==null||fieldNames.length==0)){
            for(int i=0; i<fieldNames.length; i++){
                String field = fieldNames[i];
                if(i+1==fieldNames.length){
                    //如果是最后一个
                    fields.append("doc['"+field+".keyword'].value");
                }else {
                    fields.append("doc['"+field+".keyword'].value + ',' + ");
                }
            }
            XContentBuilder builder = null;
            try {
                builder = XContentFactory.jsonBuilder();
                builder.startObject();
                // Uses the keyword-free query builder with an empty must, so the filters alone
                // choose the documents.
                buildQueryJsonString(builder, filters, mustNotFilters);
                buildAggsScriptTermsJson(builder, fields, topNum);
                // size 0 returns no hits, only the aggregation and hits.total.
                builder.field("size", 0);
                builder.endObject();
                return builder;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            logger.debug("查询的字段为空");
            // Returns null when no field names are given, as it also does when building fails.
            return null;
        }

    }

	/**
	 *  对查询结果进行重新组合
	 * @param fieldNames
	 * @param list
	 * @return
	 */
	private static List<Map<String, Object>> rebuildAggsResult(String[] fieldNames, List<Map<String, Object>> list){
        List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
        if(CollectionUtils.isNotEmpty(list)){
            try {
                for(Map<String, Object> map : list) {
                    // The bucket key is the script's comma-joined text; for example "a,b" with
                    // fields [x, y] yields {x:"a", y:"b", accessno:doc_count}.
                    String key = (map.get("key")==null)?"":map.get("key").toString();
                    if(StringUtils.isEmpty(key)){
                        continue;
                    }
                    String[] keys = key.split(",");
                    Map<String, Object> resultMap = new HashMap<String, Object>();
                    // Buckets whose key splits into fewer parts than there are fields are dropped;
                    // extra parts, as when a value itself contains a comma, are ignored beyond the
                    // field count.
                    if(keys.length >= fieldNames.length) {
                        for(int i=0; i<fieldNames.length; i++){
                            resultMap.put(fieldNames[i], keys[i]);
                        }
                        String doc_count = (map.get("doc_count")==null)?"":map.get("doc_count").toString();
                        if(StringUtils.isBlank(doc_count)){
                            continue;
                        }
                        // doc_count is parsed from its text into an int stored under accessno; a
                        // blank count skips the bucket.
                        resultMap.put("accessno", Integer.parseInt(doc_count));
                        resultList.add(resultMap);
                    }
                }
            } catch (Exception e) {
                // An exception stops the loop, and the buckets converted so far are returned.
                e.printStackTrace();
            }
        }
        return resultList;
    }


    /**
     * Runs a size 0 search whose query is the unescaped * over the config's query fields plus
     * filters, with aggregations written by topAggs inside one aggs object; returns the raw
     * response JSON, or null on IOException.
     */
    public static String searchByTop(String indices, TopAggs topAggs, String keyword, List<EsAbstractFilter> filters) {
        RestClient restClient = EsRestClientFactory.getClient();
        EsIndexConfig config = EsIndexConfig.getEsIndexConfigByType(indices);

        try {
            XContentBuilder builder = XContentFactory.jsonBuilder();
            builder.startObject();
            builder.field("size", 0);
            buildQueryJsonString(builder, "*", filters, null, config);
            builder.field("aggs").startObject();
            // topAggs writes its aggregation fields straight into the open aggs object, which is
            // opened and closed around this call.
            topAggs.buildAggs(builder);
            builder.endObject();
            builder.endObject();
            logger.info("查询原始字符串：" + BytesReference.bytes(builder).utf8ToString());

            String method = "POST";
            String endpoint = "/" + config.buildIndexQueryArgs() + "/_search";
            String requestBody = XContentHelper.convertToJson(BytesReference.bytes(builder), true, XContentType.JSON);
            HttpEntity entity = new NStringEntity(requestBody, ContentType.APPLICATION_JSON);
            logger.info("查询json参数：\n" + JsonFormatTool.formatJson(requestBody));
            System.out.println("查询json参数：\n" + JsonFormatTool.formatJson(requestBody));

            org.elasticsearch.client.Response response = restClient.performRequest(method, endpoint,
                    Collections.emptyMap(), entity);
            String jsonData = EntityUtils.toString(response.getEntity());
            logger.debug("返回json结果：\n" + JsonFormatTool.formatJson(jsonData));
            return jsonData;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 分页查询, 根据自定义script查询语句和需要返回的字段
     *
     * @param indices
     *            索引类型
     * @param page
     * @param scriptSource 
	 * @param sourceField  返回的字段
     * @param filters
     * @return
     */

    public static Paging<Map<String, Object>> searchByPage_CustomScriptAndSource(String indices,
            Paging<Map<String, Object>> page, String scriptSource, String[] sourceField, List<EsAbstractFilter> filters) {
        // Paged search where a painless script query replaces the keyword; sourceField lists the
        // _source fields returned, and filters narrow the script's matches.
        RestClient restClient = EsRestClientFactory.getClient();
        EsIndexConfig config = EsIndexConfig.getEsIndexConfigByType(indices);
        // 初始化page
        page = init(page);

        try {
            XContentBuilder builder = XContentFactory.jsonBuilder();
            builder.startObject();
            builder.array("_source", sourceField);
            // A script query needs the script to evaluate to a boolean for each document.
            buildScriptQueryJsonString(builder, scriptSource, filters, null, config);
            
            // 计算起始行
            int startRow = (page.getPageNum() - 1) * page.getPageSize();
            // 当前页的顺排字段
            buildOrderJsonString(builder, page.getOrderBy(), null);
            // No default sort is given, so an empty orderBy leaves the results in score order.
            builder.field("from", startRow).field("size",
                    page.getPageSize());

            builder.endObject();
            logger.info("查询原始字符串：" + BytesReference.bytes(builder).utf8ToString());

            String method = "POST";
            String endpoint = "/" + config.buildIndexQueryArgs() + "/_search";
            String requestBody = XContentHelper.convertToJson(BytesReference.bytes(builder), true, XContentType.JSON);
            HttpEntity entity = new NStringEntity(requestBody, ContentType.APPLICATION_JSON);
            logger.info("查询json参数：\n" + JsonFormatTool.formatJson(requestBody));
            System.out.println("查询json参数：\n" + JsonFormatTool.formatJson(requestBody));

            org.elasticsearch.client.Response response = restClient.performRequest(method, endpoint,
                    Collections.emptyMap(), entity);
            String jsonData = EntityUtils.toString(response.getEntity());
            logger.debug("返回json结果：\n" + JsonFormatTool.formatJson(jsonData));

            // Results take the no-highlight path, so each map is a _source with its _id under
            // "id".
            parseHitDataNoHighlight(page, jsonData);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return page;
    }
}

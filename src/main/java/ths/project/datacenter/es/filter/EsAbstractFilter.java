/*
 * Abstract base for filter builders that turn a field, a query type and a filter type into an
 * Elasticsearch query map through buildFilter(), plus a helper that unquotes numbers in JSON text.
 */
package ths.project.datacenter.es.filter;

import java.util.Map;

/**
 * 过滤器基类
 */
public abstract class EsAbstractFilter {

    // 过滤字段
    private String field;
    // 查询类型，如term、terms、range、exists
    private String type;
    // 过滤类型，should 的条件单独放入 should，其他放入 filter
    private String filterType;

    /**
     * 构建过滤条件
     */
    public abstract Map<String, Object> buildFilter();

    /**
     * 把JSON文本中带引号的数值变为数值，如 [["39.51","104.19"]] 变为 [[39.51,104.19]]
     */
    protected String jsonFieldStringValueToNumber(String json) {
        if (json == null) {
            return null;
        }
        // Each double-quoted token holding only an optionally signed integer or decimal, with
        // optional spaces inside the quotes, is replaced by the bare number, e.g. " -3.5 " becomes
        // -3.5; exponents and a leading plus sign are not matched.
        return json.replaceAll("\"\\s*(-?\\d+(\\.\\d+)?)\\s*\"", "$1");
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFilterType() {
        return filterType;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }
}

/*
 * Builds an exists clause, {"exists": {"field": <field>}}, which matches documents holding any
 * value for the field; its type is fixed as "exists".
 */
package ths.project.datacenter.es.filter;

import java.util.HashMap;
import java.util.Map;

/**
 * 字段存在过滤器
 * 如：
 * "exists" : {
 * "field" : "user.id"
 * }
 */
public class EsExistsFilter extends EsAbstractFilter {

    public EsExistsFilter(String field) {
        setField(field);
        setType("exists");
    }

    @Override
    public Map<String, Object> buildFilter() {
        Map<String, Object> term = new HashMap<>();
        Map<String, Object> data = new HashMap<>();
        data.put("field", getField());
        term.put("exists", data);
        return term;
    }
}

/*
 * Builds an exact-match term clause for one field, optionally aimed at the field's keyword
 * sub-field.
 */
package ths.project.datacenter.es.filter;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.math.NumberUtils;

/**
 * 普通查询过滤器
 */
public class EsTermFilter extends EsAbstractFilter {

    // 普通查询数据
    private String termValue;
    // 使用keyword查询
    private boolean useKeyword = true;

    /**
     * 构造函数
     */
    public EsTermFilter(String field, String termValue) {
        setField(field);
        setType("term");
        this.termValue = termValue;
    }

    /**
     * 构造函数
     */
    public EsTermFilter(String field, String termValue, boolean useKeyword) {
        setField(field);
        setType("term");
        this.termValue = termValue;
        this.useKeyword = useKeyword;
    }

    /**
     * 构建过滤条件，非数值时使用keyword字段
     */
    @Override
    public Map<String, Object> buildFilter() {
        Map<String, Object> term = new HashMap<String, Object>();
        Map<String, Object> termData = new HashMap<String, Object>();
        // A value that NumberUtils reads as a number, such as "42" or "3.5", queries the field
        // itself. Other text, such as "abc", goes to field.keyword, but only while useKeyword is
        // true (the default). Either way, the value is sent as a string.
        if(useKeyword && !NumberUtils.isNumber(getTermValue())){
            termData.put(getField() + ".keyword", getTermValue());
        }else{
            termData.put(getField(), getTermValue());
        }
        term.put("term", termData);
        return term;
    }

    public String getTermValue() {
        return termValue;
    }

    public void setTermValue(String termValue) {
        this.termValue = termValue;
    }

}

/*
 * Builds a numeric range clause from an optional lower and upper bound, each inclusive or
 * exclusive according to useEq. A missing bound leaves that side open.
 */
package ths.project.datacenter.es.filter;

import java.util.HashMap;
import java.util.Map;

/**
 * 范围数值查询
 * 参考：
 * {"range": { "capability.genetic.standard_deviation"： {"gt" : 5， "lt" : 15}}}
 */
public class EsRangeNumberFilter extends EsAbstractFilter {

    private Double minValue;
    private Double maxValue;
    private boolean useEq = true;

    /**
     * 构造函数，useEq指定是否闭合区间
     */
    public EsRangeNumberFilter(String field, Double minValue, Double maxValue, boolean useEq) {
        setField(field);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.useEq = useEq;
    }

    /**
     * 构建过滤条件，最小值和最大值都为空时返回null
     */
    @Override
    public Map<String, Object> buildFilter() {
        // With both bounds null there is no condition at all, so null is returned instead of an
        // empty range.
        if (getMaxValue() == null && getMinValue() == null) {
            return null;
        }
        Map<String, Object> range = new HashMap<>();
        Map<String, Object> rangeField = new HashMap<String, Object>();
        Map<String, Object> rangeData = new HashMap<String, Object>();
        if (getMinValue() != null) {
            // For example, min 5, max 15 and useEq false give {"range": {field: {"gt": 5.0, "lt":
            // 15.0}}}; useEq true gives gte and lte instead.
            rangeData.put((useEq ? "gte" : "gt"), getMinValue());
        }
        if (getMaxValue() != null) {
            rangeData.put((useEq ? "lte" : "lt"), getMaxValue());
        }
        rangeField.put(getField(), rangeData);
        range.put("range", rangeField);

        return range;
    }

    public Double getMinValue() {
        return minValue;
    }

    public void setMinValue(Double minValue) {
        this.minValue = minValue;
    }

    public Double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(Double maxValue) {
        this.maxValue = maxValue;
    }

    public boolean isUseEq() {
        return useEq;
    }

    public void setUseEq(boolean useEq) {
        this.useEq = useEq;
    }
}

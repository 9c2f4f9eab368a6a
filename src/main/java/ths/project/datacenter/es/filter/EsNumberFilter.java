/*
 * Builds a single-bound range clause that compares a numeric field with one value using gt, gte,
 * lt, lte or eq. It first checks that both the value and the operator are set and valid; invalid
 * input is logged and yields null.
 */
package ths.project.datacenter.es.filter;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 范围数值查询
 * 参考：
 * {"range": { "capability.genetic.standard_deviation"： {"gt" : 5， "lt" : 15}}}
 */
public class EsNumberFilter extends EsAbstractFilter {

    private static Logger logger = LoggerFactory.getLogger(EsNumberFilter.class);
    /**
     * Anchored at both ends, so the sign must be exactly one of the five words. For example, "gte"
     * passes, but "gte " or "GT" fails.
     */
    private static Pattern signPattern = Pattern.compile("^(gt|gte|lt|lte|eq){1}$");

    private Double numberValue;

    private String operationSign;


    /**
     * 构建过滤条件，参数校验不通过时返回null
     */
    @Override
    public Map<String, Object> buildFilter() {
        if (!checkFilter()) {
            logger.error("参数检验未通过，请检查传入的参数是否符合要求：" + toString());
            return null;
        }
        Map<String, Object> range = new HashMap<String, Object>();
        Map<String, Object> rangeField = new HashMap<String, Object>();
        Map<String, Object> rangeData = new HashMap<String, Object>();
        // range 查询没有 eq：eq 写成相同值的 gte 与 lte
        if ("eq".equals(operationSign)) rangeData.put("gte", getNumberValue());
        // With eq the key becomes lte, so numberValue 5 gives {"range": {field: {"gte": 5.0,
        // "lte": 5.0}}}. With gt the same value gives only {"gt": 5.0}.
        rangeData.put("eq".equals(operationSign) ? "lte" : operationSign, getNumberValue());
        rangeField.put(getField(), rangeData);
        range.put("range", rangeField);
        return range;
    }


    /**
     * The blank check runs before the regex, so a null sign never reaches the matcher.
     */
    private boolean checkFilter() {
        if (this.getNumberValue() == null) {
            return false;
        }
        if (StringUtils.isBlank(this.operationSign)) {
            return false;
        }
        if (!signPattern.matcher(operationSign).find()) {
            return false;
        }
        return true;
    }

    public Double getNumberValue() {
        return numberValue;
    }

    public void setNumberValue(Double numberValue) {
        this.numberValue = numberValue;
    }

    public String getOperationSign() {
        return operationSign;
    }

    public void setOperationSign(String operationSign) {
        this.operationSign = operationSign;
    }

    @Override
    public String toString() {
        // The field name is left out, so the error log in buildFilter shows only the value and the
        // sign.
        return "EsNumberFilter [numberValue=" + numberValue + ", operationSign=" + operationSign + "]";
    }


}

package ths.project.datacenter.es.filter;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.math.NumberUtils;

/**
 * 匹配多个过滤的范围数据 filter terms
 */
public class EsTermsFilter extends EsAbstractFilter {

	/** 过滤条件值 */
	private String[] termValue = {"null", "-"};

	/** 是否默认加上.keyword，默认为true */
	private boolean useKeyword = true;
	
	/**
	 * The default values {"null", "-"} are kept, and ".keyword" is appended unless buildFilter
	 * finds only numeric values.
	 */
	public EsTermsFilter(String field) {
		this.setField(field);
		this.setType("terms");
	}
	
	/**
	 * The array is stored as given, not copied. A null array skips the type check in buildFilter.
	 */
	public EsTermsFilter(String field, String[] termValue) {
		this.setField(field);
		this.setType("terms");
		this.termValue = termValue;
	}
	
	public EsTermsFilter(String field, String[] termValue, boolean useKeyword) {
		this.setField(field);
		this.setType("terms");
		this.useKeyword = useKeyword;
		this.termValue = termValue;
	}
	
	/**
	 * 构建filter JSON参数组装
	 * 组装map 格式如下：term,构造filter JOSN
	     
			{terms: {
	      		field: [value1,value2,value3,....]
	    		}
			}
	     
	 */
	@Override
	public Map<String, Object> buildFilter() {
		Map<String, Object> term = new HashMap<String, Object>();
		Map<String, Object> termData = new HashMap<String, Object>();
		boolean useKeyword = this.useKeyword;
		
		// 统计数值与非数值条件值的个数
		if (null != this.getTermValue()) {
			int numberCount = 0;  // 数值总数
			int strCount = 0;  // 字符串总数
			// NumberUtils.isNumber sorts each value, so "12" and "1.5" count as numeric while "-"
			// and "null" do not. Mixing both kinds throws RuntimeException before any key is put.
			for (String val : this.getTermValue()) {
				if (NumberUtils.isNumber(val)) numberCount++;
				else strCount++;
			}
			
			// 全部为数值时，将是否使用keyword设置为false；数值与非数值混合时报错
			if (numberCount != 0 && strCount == 0) useKeyword = false;
			else if (numberCount != 0 && strCount != 0) 
				throw new RuntimeException("terms查询条件数组值不能同时包含数值字符串和非数值字符");
		}
		
		// An all-numeric array drops ".keyword" for this build only. An empty array leaves it as
		// set. Example: field "age" with {"1","2"} gives {"terms":{"age":["1","2"]}}; with {"a"}
		// the key becomes "age.keyword".
		termData.put(this.getField() + (useKeyword ? ".keyword" : ""), this.getTermValue());
		term.put("terms", termData);
		return term;
	}
	
	/*  Getter、Setter方法  */
	public String[] getTermValue() {
		return termValue;
	}

	public void setTermValue(String[] termValue) {
		this.termValue = termValue;
	}

	public boolean isUseKeyword() {
		return useKeyword;
	}

	public void setUseKeyword(boolean useKeyword) {
		this.useKeyword = useKeyword;
	}
}

/*
 * Converts JSON date strings to java.util.Date with the field's parse pattern, reusing one
 * formatter per instance.
 */
package ths.project.datacenter.es.mapping;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.apache.commons.lang.StringUtils;

/**
 * ES日期字段和Json字段的映射
 */
public class EsDateField extends EsAbstractField {
	
	/** 日期类型的格式化对象；无参构造时在首次转换时按当时的模式创建 */
	private SimpleDateFormat dateFormat = this.getJsonStrPattern() == null ? null : new SimpleDateFormat(this.getJsonStrPattern());

	public EsDateField() {}
	
	public EsDateField(String name, String jsonStrPattern) {
		super(name, jsonStrPattern);
	}

	public EsDateField(String name, String esType, String javaType, String jsonStrPattern) {
		super(name, esType, javaType, jsonStrPattern);
	}
	
	/** 将JsonString转化成日期对象 */
	@Override
	public Object string2Object(Object jsonVal) {
		if (null != jsonVal && StringUtils.isNotBlank(jsonVal.toString())) {
			try {
				// The formatter is null only when no pattern existed at construction, so it is
				// built here from the pattern set by the first conversion and then kept for later
				// calls.
				if (dateFormat == null) dateFormat = new SimpleDateFormat(this.getJsonStrPattern());
				return dateFormat.parse(jsonVal.toString());
			} catch (ParseException e) {
				// Text the pattern cannot parse yields null, as blank input does.
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
	}
}

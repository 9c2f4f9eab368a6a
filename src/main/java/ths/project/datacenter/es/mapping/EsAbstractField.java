/*
 * Holds how one Elasticsearch field maps to a JSON value: the field name, its ES type, its Java
 * type name and a pattern for parsing date strings. Subclasses override string2Object to turn a
 * raw JSON value into a typed object.
 */
package ths.project.datacenter.es.mapping;

/**
 * ES字段和Json字段的映射
 */
public abstract class EsAbstractField {
	
	/** 字段名 */
	private String name;

	/** 字段类型 */
	private String esType;

	/** 字段对应Java类型 */
	private String javaType;
	
	/** 日期字段解析模式：yyyyMMdd / HH:mm:ss */
	private String jsonStrPattern;

	/** 将JsonString转化成对象 */
	public Object string2Object(Object jsonVal) {
		// The base conversion returns any input as is, null included, so a subclass that does not
		// override it passes values through untouched.
		return jsonVal;
	}
	
	public EsAbstractField() {}
	
	/**
	 * esType and javaType stay null here; only the name and the parse pattern are set.
	 */
	public EsAbstractField(String name, String jsonStrPattern) {
		this.name = name;
		this.jsonStrPattern = jsonStrPattern;
	}

	public EsAbstractField(String name, String esType, String javaType, String jsonStrPattern) {
		this.name = name;
		this.esType = esType;
		this.javaType = javaType;
		this.jsonStrPattern = jsonStrPattern;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEsType() {
		return esType;
	}

	public void setEsType(String esType) {
		this.esType = esType;
	}

	public String getJavaType() {
		return javaType;
	}

	public void setJavaType(String javaType) {
		this.javaType = javaType;
	}

	public String getJsonStrPattern() {
		return jsonStrPattern;
	}

	public void setJsonStrPattern(String jsonStrPattern) {
		this.jsonStrPattern = jsonStrPattern;
	}
}

/*
 * Pairs a field name with the script text that computes it, as a plain mutable holder; neither
 * value is checked, and the no-arg constructor leaves both null.
 */
package ths.project.datacenter.es.search;

/**
 * ES查询script字段封装
 */
public class ScriptField {

	/** 字段名称  */
    private String fieldName;

    /** 字段脚本 */
    private String fieldScript;
    
    public ScriptField() {}

    public ScriptField(String fieldName, String fieldScript) {
		this.fieldName = fieldName;
		this.fieldScript = fieldScript;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldScript() {
		return fieldScript;
	}

	public void setFieldScript(String fieldScript) {
		this.fieldScript = fieldScript;
	}
    
}

/*
 * Static JSON helpers over fastjson: a character-scanning pretty printer, a check that text parses
 * to an object or array, and thin wrappers for converting between objects and JSON.
 */
package ths.project.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * JSON工具类（格式化日志输出、对象与JSON互转）
 */
public class JsonFormatTool {

	private static final String INDENT = "    ";

	/**
	 * 缩进格式化JSON文本；非JSON文本按原样逐字符处理，不抛异常
	 */
	public static String formatJson(String json) {
		if (json == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		int level = 0;
		// Inside a quoted string every character is copied unchanged, and a backslash also copies
		// the next character, so an escaped quote does not end the string.
		boolean inString = false;
		for (int i = 0; i < json.length(); i++) {
			char c = json.charAt(i);
			if (inString) {
				sb.append(c);
				if (c == '\\' && i + 1 < json.length()) {
					sb.append(json.charAt(++i));
				} else if (c == '"') {
					inString = false;
				}
				continue;
			}
			// Outside strings, whitespace is dropped and each bracket or comma starts a new line;
			// e.g. "{}" becomes "{", a line holding one indent, then "}".
			switch (c) {
				case '"':
					inString = true;
					sb.append(c);
					break;
				case '{':
				case '[':
					sb.append(c).append('\n');
					appendIndent(sb, ++level);
					break;
				case '}':
				case ']':
					sb.append('\n');
					// Unbalanced closing brackets can push level below zero; appendIndent then
					// adds nothing.
					appendIndent(sb, --level);
					sb.append(c);
					break;
				case ',':
					sb.append(c).append('\n');
					appendIndent(sb, level);
					break;
				default:
					if (!Character.isWhitespace(c)) {
						sb.append(c);
					}
			}
		}
		return sb.toString();
	}

	private static void appendIndent(StringBuilder sb, int level) {
		for (int i = 0; i < level; i++) {
			sb.append(INDENT);
		}
	}

	public static String objectToJson(Object obj) {
		return JSON.toJSONString(obj);
	}

	/**
	 * 是否为JSON对象或JSON数组文本
	 */
	public static boolean isJSONString(String str) {
		if (StringUtil.isBlank(str)) {
			return false;
		}
		try {
			// Only an object or array counts: a bare number or quoted string parses but returns
			// false, and a parse error also returns false.
			Object obj = JSON.parse(str);
			return obj instanceof JSONObject || obj instanceof JSONArray;
		} catch (Exception e) {
			return false;
		}
	}

	public static <T> T jsonToObject(String json, Class<T> clazz) {
		return JSON.parseObject(json, clazz);
	}
}

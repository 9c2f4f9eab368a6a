/*
 * Null-tolerant map readers; any value StringUtil.isEmpty treats as empty, such as "" or an empty
 * list, yields the default.
 */
package ths.project.util;

import java.util.Map;

/**
 * Map取值工具类
 */
public class MapUtil {

	public static String getString(Map<?, ?> map, Object key) {
		return getString(map, key, null);
	}

	/**
	 * 取字符串值，没有该键或值为空时返回默认值
	 */
	public static String getString(Map<?, ?> map, Object key, String defaultValue) {
		Object value = map == null ? null : map.get(key);
		return StringUtil.isEmpty(value) ? defaultValue : String.valueOf(value);
	}

	/**
	 * 取布尔值（Boolean 或 "true"/"false"），没有该键或值为空时返回默认值
	 */
	public static boolean getBoolean(Map<?, ?> map, Object key, boolean defaultValue) {
		String value = getString(map, key);
		// After trimming, only "true" in any letter case gives true; "yes" or "1" give false, not
		// the default.
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}
}

/*
 * Static emptiness and blankness checks, plus reading a JDBC Clob into a String.
 */
package ths.project.util;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Array;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Map;

/**
 * 字符串工具类
 */
public class StringUtil {

	/**
	 * 是否为空：null、空字符串、空集合、空Map、空数组
	 * @param obj
	 * @return
	 */
	public static boolean isEmpty(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof CharSequence) {
			return ((CharSequence) obj).length() == 0;
		}
		if (obj instanceof Collection) {
			return ((Collection<?>) obj).isEmpty();
		}
		if (obj instanceof Map) {
			return ((Map<?, ?>) obj).isEmpty();
		}
		if (obj.getClass().isArray()) {
			return Array.getLength(obj) == 0;
		}
		// Any other non-null object, such as a number or a Boolean, is never empty.
		return false;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * 是否为空白：null、空字符串或只含空白字符
	 * @param str
	 * @return
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/**
	 * Clob 转字符串，null 返回 null
	 * @param clob
	 * @return
	 */
	public static String ClobToString(Clob clob) throws SQLException, IOException {
		if (clob == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		// The reader is closed by try-with-resources even when a read throws; text is copied in
		// 4096-character chunks until read returns -1.
		try (Reader reader = clob.getCharacterStream()) {
			char[] buf = new char[4096];
			int len;
			while ((len = reader.read(buf)) != -1) {
				sb.append(buf, 0, len);
			}
		}
		return sb.toString();
	}
}

/*
 * Static helpers: an upper-cased random UUID without hyphens as a 32-character key, and a
 * null-tolerant search for any CJK ideograph.
 */
package ths.project.util;

import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 通用工具类
 */
public class CommUtil {

	private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");

	/**
	 * 生成主键：32位大写十六进制字符
	 */
	public static String getCreatePKID() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

	/**
	 * 是否含有中文
	 */
	public static boolean hasChinese(String str) {
		return str != null && CHINESE.matcher(str).find();
	}
}

/*
 * Static text and list helpers that tolerate null input, used when parsing and comparing server
 * values.
 */
package activity.com.packetvision.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class StringUtils {

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/** open 与 close 之间的文字，找不到时为 null */
	public static String substringBetween(String text, String open, String close) {
		if (text == null || open == null || close == null) {
			return null;
		}
		int start = text.indexOf(open);
		if (start < 0) {
			return null;
		}
		// The search for close starts after open, so "a(b)c" gives start 1 and end 3 and returns
		// "b".
		int end = text.indexOf(close, start + open.length());
		if (end < 0) {
			return null;
		}
		return text.substring(start + open.length(), end);
	}

	/** 把毫秒数文字按 pattern 格式化，不是数字时为空串 */
	public static String formatDate(String pattern, String millis) {
		try {
			// trim allows surrounding spaces. Null or non-numeric input throws, and the catch
			// turns that into "".
			return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(millis.trim())));
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean contains(List<String> list, String value) {
		return list != null && list.contains(value);
	}

	/** 两个列表含有相同的元素（不计顺序） */
	public static boolean isSameList(List<String> a, List<String> b) {
		if (a == null || b == null) {
			// Two nulls count as the same list, but one null against a list does not.
			return a == b;
		}
		// Element counts are not compared, so [a, a, b] and [a, b, b] are judged the same.
		return a.size() == b.size() && a.containsAll(b) && b.containsAll(a);
	}

	/** 全部是汉字 */
	public static boolean isChinese(String text) {
		// The + rejects the empty string, and any digit, letter or punctuation outside this range
		// makes the result false.
		return text != null && text.matches("[\\u4e00-\\u9fa5]+");
	}
}

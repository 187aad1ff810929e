/*
 * Wraps a JSON string in a q for requests, and parses server times of the form "/Date(millis)/"
 * for display and for month grouping.
 */
package activity.com.packetvision.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.kymjs.kjframe.c.q;

public class RequestEncoder {

	/** 以 json 为请求体的参数 */
	public static q encode(String json) {
		q params = new q();
		params.a(json);
		return params;
	}

	/** 服务器时间 "/Date(毫秒)/" 格式化为 yyyy-MM-dd HH:mm */
	public static String formatTime(String time) {
		// Formats in the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(toDate(time));
	}

	/** 服务器时间所在的月份 1-12 */
	public static int getMonth(String time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(toDate(time));
		// Calendar.MONTH counts from zero, so January (0) becomes 1.
		return calendar.get(Calendar.MONTH) + 1;
	}

	private static Date toDate(String time) {
		// Takes the text between the first "(" and the next ")", so "/Date(1000)/" gives 1000.
		// With no parentheses, substringBetween returns null and Long.parseLong throws
		// NumberFormatException.
		return new Date(Long.parseLong(StringUtils.substringBetween(time, "(", ")")));
	}
}

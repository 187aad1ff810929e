/*
 * Writes a throwable's full stack trace to logcat at error level under the tag "LogUtil".
 */
package activity.com.packetvision.util;

import android.util.Log;

public class LogUtil {

	public static void logException(Throwable e) {
		Log.e("LogUtil", Log.getStackTraceString(e));
	}
}

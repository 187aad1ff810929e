/*
 * Static helpers that return the device id and the current local time as text.
 */
package activity.com.packetvision.util;

import activity.com.packetvision.MyApplication;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DeviceUtils {

	/** 设备的IMEI，读不到（无权限等）时为 null */
	@SuppressWarnings("deprecation")
	public static String getImei() {
		// Any failure, such as a SecurityException when the phone permission is missing, yields
		// null instead of propagating.
		try {
			TelephonyManager tm = (TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getDeviceId();
		} catch (Exception e) {
			return null;
		}
	}

	public static String getCurrentTime() {
		// This uses the default locale and time zone, and a new formatter on each call, since
		// SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}

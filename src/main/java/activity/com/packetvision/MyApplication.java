/*
 * Holds process-wide state created once in onCreate: the application instance, the main-thread
 * identity and Handler, a shared Gson, the ImageLoader with two display-option sets, and the
 * "config" SharedPreferences with one shared editor. Activities register through addActivity and
 * removeActivity (BaseActivity does this in onCreate and onDestroy), so exitApp can finish every
 * open page. logout clears the stored session keys, closes everything and starts LoginActivity.
 * The static getters return null or zero until onCreate has run.
 */
package activity.com.packetvision;

import activity.com.packetvision.activity.LoginActivity;
import activity.com.packetvision.util.AppState;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

	private static MyApplication instance;
	private static Thread mainThread;
	private static int mainThreadId;
	private static Handler mainHandler;

	public static Gson gson = new Gson();
	public static ImageLoader imageLoader;
	public static DisplayImageOptions failImageOptions;
	public static DisplayImageOptions avatarImageOptions;

	public SharedPreferences preferences;
	public SharedPreferences.Editor editor;

	// 打开着的Activity
	private final List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mainThread = Thread.currentThread();
		mainThreadId = android.os.Process.myTid();
		// new Handler() binds to the calling thread's looper, and Application.onCreate runs on the
		// main thread, so posts to this handler run there.
		mainHandler = new Handler();
		preferences = getSharedPreferences("config", MODE_PRIVATE);
		editor = preferences.edit();

		imageLoader = ImageLoader.getInstance();
		// init must run before any displayImage call, such as the one in RecordAdapter.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		failImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();
		avatarImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public static Thread getMainThread() {
		return mainThread;
	}

	public static int getMainThreadId() {
		return mainThreadId;
	}

	public static Handler getMainHandler() {
		return mainHandler;
	}

	public void addActivity(Activity activity) {
		// The contains check keeps an activity from being listed twice if it is added again.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** 关闭所有打开的Activity（不结束进程） */
	public void exitApp() {
		// Loops over a copy, so removeActivity calls made while pages finish cannot change the
		// list being iterated.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Cleared at once rather than entry by entry in onDestroy; a later removeActivity on an
		// absent entry simply returns false.
		activities.clear();
	}

	/** 清除登录状态及该用户的缓存，关闭所有页面并回到登录页 */
	public void logout() {
		// Province, City, County and PushId are not removed, so the next login request still sends
		// them; commit writes synchronously before the pages close.
		editor.remove("Token").remove("UserId").remove("isLogin").remove("Telphone")
				.remove("Pwd").remove("HasPin").remove("isTourist").remove("PerDeaJson")
				.remove("isPerFir").remove("PersonalCenterJson").remove("TotalIncome")
				.remove("YEAR").remove("MOUNTH").remove("DAY").remove("advertiseId").commit();
		AppState.userType = 0;
		exitApp();
		Intent intent = new Intent(this, LoginActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is required because startActivity is called on the Application
		// context, not on an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}

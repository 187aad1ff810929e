/*
 * Drives the app through Robolectric as a scripted walkthrough. run() starts MainActivity and
 * pauses the Choreographer, then splits the steps property into commands. Each command goes to
 * UiDriver or to a local helper (fix, push, video), and every step ends with a looper pump and a
 * call to show, which prints and captures the current screen. The shots counter numbers captures
 * in step order, so the saved files sort the same way. fix and MediaProvider fill in device
 * services; fix is static so other tests reuse it.
 */
package activity.com.packetvision;

import static org.robolectric.Shadows.shadowOf;

import activity.com.packetvision.activity.MainActivity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

import com.amap.api.location.AMapLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Collections;
import java.util.Locale;

/**
 * The app's start: launches MainActivity in Robolectric against the stand-in server, follows every screen,
 * prints its class and visible texts and saves a PNG of it under target/screens/. Optional user steps come
 * from -Dsteps="click id; type id text; item id n; scroll list-id; back; backkey; sms id phone (types the code sent to phone); wait seconds; location lat lng province city district; pref key value;
 * start .activity.Class; push action key=value...;
 * pop id; popitem list-id n (in a popup window); result requestCode [uri|bitmap] (a result from a screen outside the app);
 * tap id (in any showing dialog); service (runs started services); ad id; server field value;
 * video seconds (the showing VideoView's video, of that length, is prepared and later completed)".
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppRun {
	/**
	 * The one UiDriver for the whole run: its current() is the screen every step acts on, and its
	 * log is printed at the end.
	 */
	private final UiDriver ui = new UiDriver();
	/**
	 * Counts captured screens; show pre-increments it, so the first capture is numbered 01.
	 */
	private int shots;

	@Test
	public void run() throws Exception {
		System.out.println("stand-in server on port " + AppTestRunner.server.getPort());
		// Registered under the authority "media" before the app starts, so media calls from any
		// screen reach MediaProvider.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		ui.start(MainActivity.class);
		show("start");
		// frames wait for the clock: else every frame of an endless animation (Home's ripple) moves the clock on
		org.robolectric.shadows.ShadowChoreographer.setPaused(true);
		// Three seconds of looper time, the same unit the wait step takes, so startup replies and
		// delayed posts settle before the first capture.
		ui.pump(3);
		show("started");
		// An absent property gives an empty string, which splits into one empty step that the loop
		// skips.
		String steps = System.getProperty("steps", "");
		for (String step : steps.split(";")) {
			// Words are split on any run of whitespace; w[0] is the command and the rest are read
			// by position with no count check, so a missing argument throws
			// ArrayIndexOutOfBoundsException.
			String[] w = step.trim().split("\\s+");
			// Empty pieces come from a trailing or doubled ';' or an empty property.
			if (w[0].isEmpty()) {
				continue;
			}
			switch (w[0]) {
			case "click":
				ui.click(w[1]);
				break;
			case "type":
				// The text is everything after the id in the trimmed step, so it may hold spaces:
				// "type et_name Li Ming" types "Li Ming".
				ui.type(w[1], step.trim().substring(step.trim().indexOf(w[1]) + w[1].length()).trim());
				break;
			case "item":
				ui.item(w[1], Integer.parseInt(w[2]));
				break;
			case "scroll":
				ui.scrollToEnd(w[1]);
				break;
			case "back":
				ui.current().onBackPressed();
				break;
			case "sms":
				// Looks up the code the server recorded for phone w[2]; this needs an earlier step
				// that made the screen request a code, else there is none to type.
				ui.type(w[1], AppTestRunner.server.state.smsCodes.get(w[2]));
				break;
			case "backkey":
				ui.backKey();
				break;
			// wait does nothing here; its seconds go to the pump after the switch.
			case "wait":
				break;
			case "pref":
				// commit writes synchronously, so the next screen reads the new value.
				MyApplication.getInstance().editor.putString(w[1], w[2]).commit();
				break;
			case "location":
				fix(Double.parseDouble(w[1]), Double.parseDouble(w[2]), w[3], w[4], w[5]);
				break;
			case "start": // start .activity.Test: an activity nothing in the app starts
				// A name starting with '.' is relative to the app's package: ".activity.Test"
				// becomes activity.com.packetvision.activity.Test; asSubclass throws
				// ClassCastException for a class that is no Activity.
				ui.start(Class.forName(w[1].startsWith(".") ? "activity.com.packetvision" + w[1] : w[1]).asSubclass(android.app.Activity.class));
				break;
			case "push": // push <action> key=value...: the push service's broadcast to PushDemoReceiver
				push(w);
				break;
			case "pop":
				ui.popClick(w[1]);
				break;
			case "popitem":
				ui.popItem(w[1], Integer.parseInt(w[2]));
				break;
			case "result":
				// No third word gives a result with no data; a third word other than "bitmap" is
				// parsed as a Uri set as the Intent data; "bitmap" puts a 150x150 one-colour
				// bitmap under the "data" extra, where a camera capture returns its thumbnail.
				ui.result(Integer.parseInt(w[1]), w.length < 3 ? null : !w[2].equals("bitmap") ? new Intent().setData(Uri.parse(w[2]))
						: new Intent().putExtra("data",
						Bitmap.createScaledBitmap(Bitmap.createBitmap(new int[] { 0xFFE8541E }, 1, 1, Bitmap.Config.ARGB_8888), 150, 150, false)));
				break;
			case "tap":
				ui.tap(w[1]);
				break;
			case "service":
				ui.services();
				break;
			case "ad": // the stand-in server serves only this ad (its advertiser keeps the others offline)
				for (stubserver.State.Ad a : AppTestRunner.server.state.ads) {
					// State is text, "1" for the chosen id and "0" for all others, so exactly one
					// ad stays on; an id not in the list turns every ad off.
					a.state = a.id == Integer.parseInt(w[1]) ? "1" : "0";
				}
				break;
			case "video":
				video(Integer.parseInt(w[1]));
				break;
			case "server": // sets a field of the stand-in server's state, e.g. "server appVersion 1.0.2"
				// getField finds only public fields; a name State lacks throws
				// NoSuchFieldException and ends the run.
				java.lang.reflect.Field f = stubserver.State.class.getField(w[1]);
				// Only boolean and double fields are converted; every other field gets the raw
				// String, which Field.set accepts only for a String-typed field.
				f.set(AppTestRunner.server.state, f.getType() == boolean.class ? Boolean.valueOf(w[2]) : f.getType() == double.class ? Double.valueOf(w[2]) : w[2]);
				break;
			default:
				throw new IllegalArgumentException("unknown step " + step);
			}
			// Every step gets two seconds of looper time except wait, which pumps its own
			// argument, so replies and animations land before the capture.
			ui.pump(w[0].equals("wait") ? Double.parseDouble(w[1]) : 2);
			// Labels the capture with the command and first argument, e.g. "click-bt_login"; a
			// step without arguments ends in '-'.
			show(w[0] + "-" + (w.length > 1 ? w[1] : ""));
		}
		System.out.println("screens: " + ui.log);
	}

	/** A location fix, as the device's provider and geocoder would give it. */
	static void fix(double lat, double lng, String province, String city, String district) {
		// The geocoder is given this one Address, so its province, city and district are what
		// reverse geocoding the fix yields.
		Address address = new Address(Locale.CHINA);
		address.setAdminArea(province);
		address.setLocality(city);
		address.setSubLocality(district);
		address.setLatitude(lat);
		address.setLongitude(lng);
		// Primes the shadow of the geocoder that AMapLocation.geocoder returns.
		shadowOf(AMapLocation.geocoder(RuntimeEnvironment.getApplication())).setFromLocation(Collections.singletonList(address));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider is enabled before the fix is simulated, so listeners on it receive the
		// location.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(location);
	}

	/** Does the device's part for the showing VideoView, which Robolectric can't play: prepares a video of that length, completes it when it ends. */
	private void video(int seconds) {
		// Takes the first shown VideoView in the current window; the step expects one to be
		// showing.
		ShadowVideoView video = shadowOf(videoView(ui.current().getWindow().getDecorView()));
		// Duration is in milliseconds: "video 30" sets 30000.
		video.setDuration(seconds * 1000);
		if (video.getOnPreparedListener() != null) {
			// The prepared callback runs at once and gets null, as there is no MediaPlayer.
			video.getOnPreparedListener().onPrepared(null);
		}
		MediaPlayer.OnCompletionListener done = video.getOnCompletionListener();
		if (done != null) {
			// Completion is posted on the main looper after the full length, so it fires only once
			// later pumps reach it: a 5 s video needs the step's own 2 s pump plus a "wait 3" or
			// more.
			new Handler(Looper.getMainLooper()).postDelayed(() -> done.onCompletion(null), seconds * 1000L);
		}
	}

	/**
	 * Depth-first, in child order: returns the first VideoView that isShown, skipping hidden ones;
	 * the loop condition stops at once for a view that is no ViewGroup.
	 */
	private static VideoView videoView(View v) {
		if (v instanceof VideoView && v.isShown()) {
			return (VideoView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			VideoView found = videoView(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** payload goes as bytes, onlineState as a boolean, other values as text; prints what the receiver logged. */
	private void push(String[] w) {
		// The action extra is an int from the first argument: "push 10001 taskid=T7" sends action
		// 10001 with taskid "T7".
		android.content.Intent intent = new android.content.Intent("com.igexin.sdk.action.PUSH_RECEIVED").putExtra("action", Integer.parseInt(w[1]));
		for (int i = 2; i < w.length; i++) {
			// The key ends at the first '=', so a value may contain more '='; a word with no '='
			// throws StringIndexOutOfBoundsException.
			String k = w[i].substring(0, w[i].indexOf('=')), v = w[i].substring(k.length() + 1);
			if (k.equals("payload")) {
				intent.putExtra(k, v.getBytes(java.nio.charset.StandardCharsets.UTF_8));
			} else if (k.equals("onlineState")) {
				intent.putExtra(k, Boolean.parseBoolean(v));
			} else {
				intent.putExtra(k, v);
			}
		}
		// One second of pumping after the broadcast lets the receiver run before its logs are
		// read.
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		ui.pump(1);
		for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogs()) {
			if (item.tag.equals("GetuiSdkDemo") || item.tag.equals("wei") || item.tag.equals("PushManager")) {
				System.out.println("  log " + item.tag + ": " + item.msg);
			}
		}
		// Clearing the log keeps the next push from printing these lines again.
		org.robolectric.shadows.ShadowLog.clear();
	}

	private void show(String step) throws Exception {
		// With no current activity nothing is captured and shots does not advance.
		if (ui.current() == null) {
			System.out.println("[" + step + "] no screen");
			return;
		}
		// The third capture of a MainActivity screen is named "03-MainActivity"; Locale.ROOT keeps
		// the digits ASCII whatever the default locale.
		String name = String.format(Locale.ROOT, "%02d-%s", ++shots, ui.current().getClass().getSimpleName());
		System.out.println("[" + step + "] " + ui.current().getClass().getName() + ":" + ui.texts() + ui.popupTexts());
		System.out.println("  -> " + ui.shot(name));
	}

	/** Stands in for the device's media provider, which Robolectric lacks: a camera request's file:// output is scanned to a content Uri. */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// The number is arg's hash masked to non-negative, so one path always maps to one Uri:
			// a hash of -5 becomes 2147483643.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + (arg.hashCode() & 0x7fffffff)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// The remaining operations do nothing: queries give null and changes report zero rows.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}

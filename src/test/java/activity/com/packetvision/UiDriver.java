/*
 * Keeps Robolectric activity controllers in a stack that matches the app's back stack. start()
 * pushes a screen and brings it up. follow() opens what the newest screen started, drops finished
 * screens, hands results back and resumes the screen beneath. Time moves only through pump(), in
 * 100 ms steps of the main looper, while settle() and until() wait in real time for KJHttp
 * requests and download threads on other threads. Views are found by id name, in the showing
 * dialog first and then on the current screen.
 */
package activity.com.packetvision;

import static org.robolectric.Shadows.shadowOf;

import activity.com.packetvision.activity.HomeActivity;
import activity.com.packetvision.activity.LoginActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.kymjs.kjframe.KJHttp;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Drives the app as a user would: starts screens, follows the ones they start, clicks, types and reads. */
public class UiDriver {
	/**
	 * Controllers oldest first, the last being the current screen; requestCodes runs parallel to
	 * it, holding -1 for a screen not started for a result.
	 */
	public final List<ActivityController<Activity>> stack = new ArrayList<>();
	/**
	 * Simple class names of started screens, plus "intent ..." entries for started intents without
	 * a component; tests search it.
	 */
	public final List<String> log = new ArrayList<>();
	private final List<Integer> requestCodes = new ArrayList<>();
	/**
	 * The activity started most recently; follow() reads started intents only from it.
	 */
	private Activity last;

	public Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	public Activity start(Intent intent) {
		try {
			// The intent must name a component; start() cannot open implicit intents.
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<Activity> controller = (ActivityController<Activity>) Robolectric.buildActivity(c, intent);
			ActivityController<Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
			// The screen below is paused before the new one is set up and stopped afterwards, the
			// order a device uses.
			move(below, "pause");
			stack.add(controller);
			// Placeholder; follow() overwrites it when the screen was started for a result.
			requestCodes.add(-1);
			controller.setup();
			move(below, "stop");
			log.add(c.getSimpleName());
			last = controller.get();
			return last;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public Activity start(Class<? extends Activity> c) {
		return start(new Intent(RuntimeEnvironment.getApplication(), c));
	}

	/** Lets the clock run for the given seconds while replies from other threads arrive, following screen changes. */
	public Activity pump(double seconds) {
		// One step per 100 ms: pump(3.5) runs 35 steps, pump(0.05) still runs one, and pump(0)
		// runs none.
		for (int i = 0; i < seconds * 10; i++) {
			nap();
			// replies of requests still under way arrive before the clock moves on
			for (long end = System.currentTimeMillis() + 15000; KJHttp.pending.get() > 0 && System.currentTimeMillis() < end;) {
				nap();
			}
			// Runs main-looper tasks due within the next 100 ms and moves the clock that far.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			follow();
		}
		return current();
	}

	private static void nap() {
		try {
			// A short real sleep lets background threads progress; an interrupt is kept by setting
			// the flag again.
			Thread.sleep(3);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Opens activities that were started and drops finished ones, handing results back. */
	public void follow() {
		ShadowActivity.IntentForResult next;
		while (last != null && (next = shadowOf(last).getNextStartedActivityForResult()) != null) {
			// Robolectric also records each start on the application; taking it off there keeps
			// the two queues in step, so a test's peekNextStartedActivity sees only starts not yet
			// followed.
			shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// Intents without a component, such as a link or a permission request, are only
			// logged.
			if (next.intent.getComponent() != null) {
				start(next.intent);
				// Set after start() because start() appends the new entry.
				requestCodes.set(requestCodes.size() - 1, next.requestCode);
			} else {
				log.add("intent " + next.intent);
			}
		}
		// Works from the top down, so removing entry i leaves the lower indices still to visit
		// where they were.
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity a = stack.get(i).get();
			if (a.isFinishing() || a.isDestroyed()) {
				ActivityController<Activity> gone = stack.remove(i);
				int requestCode = requestCodes.remove(i);
				move(gone, "pause");
				move(gone, "stop");
				move(gone, "destroy");
				// Only removing the top brings a screen back. Example: with [Home, Poster] and
				// Poster finishing at i = 1, the size drops to 1 == i, so Home gets Poster's
				// result if it asked for one, then restarts and resumes.
				if (i > 0 && i == stack.size()) {
					if (requestCode >= 0) {
						// receiveResult finds the request code from the intent the finished screen
						// was started with.
						shadowOf(stack.get(i - 1).get()).receiveResult(a.getIntent(), shadowOf(a).getResultCode(),
								shadowOf(a).getResultIntent());
					}
					// the screen beneath comes back to the front, as on a device, unless it is finishing too
					if (!stack.get(i - 1).get().isFinishing()) {
						move(stack.get(i - 1), "restart");
						move(stack.get(i - 1), "resume");
					}
				}
			}
		}
	}

	/** Moves a screen through a lifecycle step; a step its state doesn't allow is skipped, what the app throws goes on. */
	private static void move(ActivityController<Activity> c, String step) {
		if (c == null) {
			return;
		}
		// currentState is a private field of ActivityController, so it is read by reflection.
		String state = org.robolectric.util.ReflectionHelpers.getField(c, "currentState").toString();
		// Each step needs a state it can follow from: stop after STARTED or PAUSED, restart only
		// from STOPPED, and destroy from anything but DESTROYED.
		boolean allowed = step.equals("pause") ? state.equals("RESUMED")
				: step.equals("stop") ? state.equals("PAUSED") || state.equals("STARTED")
				: step.equals("restart") ? state.equals("STOPPED")
				: step.equals("resume") ? state.equals("RESTARTED") || state.equals("STARTED") || state.equals("PAUSED")
				: !state.equals("DESTROYED");
		if (!allowed) {
			return;
		}
		try {
			ActivityController.class.getMethod(step).invoke(c);
		} catch (java.lang.reflect.InvocationTargetException e) {
			// Unwraps the reflective call so that an exception from the app's lifecycle code
			// reaches the test as thrown.
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public Dialog dialog() {
		// Only the latest dialog counts: once it is dismissed, an older dialog that is still
		// showing is not returned.
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	private static int id(String idName) {
		// getIdentifier returns 0 for an unknown name, which view() then reports as missing.
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "activity.com.packetvision");
	}

	public View view(String idName) {
		int id = id(idName);
		Dialog d = dialog();
		// The dialog is searched before the screen, so its view wins over one with the same id
		// beneath it.
		View v = d == null || d.getWindow() == null ? null : d.getWindow().getDecorView().findViewById(id);
		if (v == null && current() != null) {
			v = current().findViewById(id);
		}
		if (v == null) {
			throw new IllegalStateException("no view " + idName + " on " + current());
		}
		return v;
	}

	public void click(String idName) {
		view(idName).performClick();
		// Every click lets one second of clock run.
		pump(1);
	}

	public void type(String idName, String text) {
		((TextView) view(idName)).setText(text);
	}

	public void item(String idName, int position) {
		clickItem((AdapterView<?>) view(idName), position);
	}

	private void clickItem(AdapterView<?> list, int position) {
		// getView with no convertView builds a fresh row, not the one on screen; the position
		// doubles as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		pump(1);
	}

	/** Logs in through LoginActivity (started unless it is the current screen) as a user types and taps; waits for Home's own login reply (its winners shown) or for the login screen's answer. */
	public Activity login(String phone, String pwd) {
		if (!(current() instanceof LoginActivity)) {
			start(LoginActivity.class);
		}
		type("et_phonenumber", phone);
		type("et_password", pwd);
		click("bt_login");
		// Done when the login screen's dialog has closed, when Home shows its winners, or at once
		// on any other screen; until() gives up after its tries and the result is not checked.
		until(() -> current() instanceof LoginActivity ? dialog() == null
				: !(current() instanceof HomeActivity) || text("tv_getred").contains("恭喜"));
		return current();
	}

	public String text(String idName) {
		return ((TextView) view(idName)).getText().toString();
	}

	/** The visible texts of the current screen, its showing dialog and the latest toast. */
	public String texts() {
		StringBuilder sb = new StringBuilder();
		if (current() != null) {
			collect(current().getWindow().getDecorView(), sb);
		}
		Dialog d = dialog();
		if (d != null && d.getWindow() != null) {
			sb.append(" | dialog:");
			collect(d.getWindow().getDecorView(), sb);
		}
		String toast = toast();
		if (toast != null) {
			sb.append(" | toast: ").append(toast);
		}
		return sb.toString();
	}

	public static String toast() {
		if (ShadowToast.getLatestToast() == null) {
			return null;
		}
		View v = ShadowToast.getLatestToast().getView();
		StringBuilder sb = new StringBuilder();
		if (v != null) {
			collect(v, sb);
		}
		// The visible texts of a custom toast view win; a plain toast falls back to its text.
		return sb.length() > 0 ? sb.toString().trim() : ShadowToast.getTextOfLatestToast();
	}

	private static void collect(View v, StringBuilder sb) {
		// GONE and INVISIBLE views are skipped together with all their children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			// Texts are appended depth first in child order, each after a space.
			sb.append(' ').append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** Saves a PNG of the current screen (and its dialog) under target/screens/. */
	public File shot(String name) throws Exception {
		File dir = new File("target/screens");
		dir.mkdirs();
		View root = dialog() != null ? dialog().getWindow().getDecorView() : current().getWindow().getDecorView();
		// At least 1×1, since createBitmap rejects a zero size, as a view never laid out would
		// give.
		int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** The root views of the showing windows, oldest first. */
	private static List<View> windows() {
		// WindowManagerGlobal keeps mViews private, so it is read by reflection.
		return org.robolectric.util.ReflectionHelpers.getField(android.view.WindowManagerGlobal.getInstance(), "mViews");
	}

	/** A view in a showing popup window (PopupWindow), the newest window first. */
	public View popup(String idName) {
		int id = id(idName);
		List<View> roots = windows();
		for (int i = roots.size() - 1; i >= 0; i--) {
			View v = roots.get(i).findViewById(id);
			// A popup window is recognised by its root view's class name containing "Popup".
			if (v != null && roots.get(i).getClass().getName().contains("Popup")) {
				return v;
			}
		}
		throw new IllegalStateException("no popup view " + idName);
	}

	public void popClick(String idName) {
		popup(idName).performClick();
		pump(1);
	}

	public void popItem(String idName, int position) {
		clickItem((AdapterView<?>) popup(idName), position);
	}

	/** Hands the current screen the result (RESULT_OK) of a screen outside the app that it started for a result. */
	public void result(int requestCode, Intent data) {
		// Always RESULT_OK; a cancelled result cannot be handed back this way.
		shadowOf(current()).callOnActivityResult(requestCode, Activity.RESULT_OK, data);
		pump(1);
	}

	/** The texts of the showing popup windows. */
	public String popupTexts() {
		StringBuilder sb = new StringBuilder();
		List<View> roots = windows();
		for (View root : roots) {
			if (root.getClass().getName().contains("Popup")) {
				sb.append(" | popup:");
				collect(root, sb);
			}
		}
		return sb.toString();
	}

	/** The device's back key (down and up) on the showing dialog, or else on the current screen. */
	public void backKey() {
		pressBack();
		pump(1);
	}

	/** The back key alone, with no time let run after it. */
	public void pressBack() {
		Dialog d = dialog();
		// Sends down then up, as a key press does, to the showing dialog or else to the current
		// screen.
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			KeyEvent e = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
			if (d != null) {
				d.dispatchKeyEvent(e);
			} else {
				current().dispatchKeyEvent(e);
			}
		}
	}

	/** Clicks the view in the newest showing dialog that has it (also one left under a dismissed dialog), else on the screen. */
	public void tap(String idName) {
		int id = id(idName);
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			// Dialogs no longer showing are passed over, so an older dialog that is still showing
			// is reached even after the newest was dismissed.
			View v = shown.get(i).isShowing() ? shown.get(i).getWindow().getDecorView().findViewById(id) : null;
			if (v != null) {
				v.performClick();
				pump(1);
				return;
			}
		}
		click(idName);
	}

	/** Runs the services the app started (Robolectric only records startService). */
	@SuppressWarnings("unchecked")
	public void services() throws Exception {
		for (Intent si; (si = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			// Creates the service and runs its start command on the test thread with flags 0 and
			// start id 1; work it hands to other threads goes on after this returns.
			Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(si.getComponent().getClassName()), si).create()
					.startCommand(0, 1);
		}
	}

	/** Waits in real time (the clock stands still) until no request of the app is in flight and its replies are handled. */
	public void settle() {
		for (int round = 0; round < 20; round++) {
			// Up to 5000 naps per round, about 15 s of real time, while requests are pending or a
			// download thread runs.
			for (int i = 0; i < 5000 && (KJHttp.pending.get() > 0 || downloading()); i++) {
				nap();
			}
			// idle() runs tasks that are already due, without moving the clock.
			shadowOf(Looper.getMainLooper()).idle();
			follow();
			// After 20 rounds it returns silently, even if work is still going on.
			if (KJHttp.pending.get() == 0 && !downloading()) {
				return;
			}
		}
	}

	private static boolean downloading() {
		for (StackTraceElement[] trace : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : trace) {
				// Any thread with a frame in a nested or anonymous class of DownloadService counts
				// as a download still running.
				if (e.getClassName().startsWith("activity.com.packetvision.service.DownloadService$")) {
					return true;
				}
			}
		}
		return false;
	}

	/** Drags the list upwards, as a user scrolls, until its last row shows; then waits for what that starts. */
	public void scrollToEnd(String idName) {
		android.widget.AbsListView list = (android.widget.AbsListView) view(idName);
		// n == 0 forces one drag even when the last row already shows; there are at most 20 drags.
		for (int n = 0; n < 20 && (n == 0 || list.getLastVisiblePosition() < list.getCount() - 1); n++) {
			// With a 1000 px list the drag starts at y 900, moves up 100 px every 20 ms to y 100,
			// and lifts there at 180 ms, 800 px in all.
			float x = list.getWidth() / 2f, h = list.getHeight(), y = h * 0.9f;
			if (list.getChildCount() > 0) {
				y = Math.min(y, list.getChildAt(list.getChildCount() - 1).getBottom() - 2); // the drag starts on a row
			}
			long t = android.os.SystemClock.uptimeMillis();
			list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
			for (int i = 1; i <= 8; i++) {
				list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, android.view.MotionEvent.ACTION_MOVE, x, y - i * h * 0.1f, 0));
			}
			list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 180, android.view.MotionEvent.ACTION_UP, x, y - h * 0.8f, 0));
			pump(0.5);
		}
		pump(2);
	}

	/** The texts of a list's row as its adapter makes it. */
	public String row(String idName, int position) {
		AdapterView<?> list = (AdapterView<?>) view(idName);
		StringBuilder sb = new StringBuilder();
		// Builds a fresh row from the adapter, so a row can be read whether or not it is on
		// screen.
		collect(list.getAdapter().getView(position, null, (ViewGroup) list), sb);
		return sb.toString().trim();
	}

	/** Pumps until the condition holds, for replies that are slow on a busy machine (at most about 30 s). */
	public boolean until(java.util.function.BooleanSupplier done) {
		// Each try sleeps 100 ms of real time and then pumps 0.1 s of clock, which can wait longer
		// for requests in flight.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			pump(0.1);
		}
		// Returns the final check, so callers can assert on it.
		return done.getAsBoolean();
	}
}

package activity.com.packetvision;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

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
	public final List<ActivityController<Activity>> stack = new ArrayList<>();
	public final List<String> log = new ArrayList<>();
	private final List<Integer> requestCodes = new ArrayList<>();
	private Activity last;

	public Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	public Activity start(Intent intent) {
		try {
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<Activity> controller = (ActivityController<Activity>) Robolectric.buildActivity(c, intent);
			stack.add(controller);
			requestCodes.add(-1);
			controller.setup();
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
		for (int i = 0; i < seconds * 10; i++) {
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			follow();
		}
		return current();
	}

	/** Opens activities that were started and drops finished ones, handing results back. */
	public void follow() {
		ShadowActivity.IntentForResult next;
		while (last != null && (next = shadowOf(last).getNextStartedActivityForResult()) != null) {
			shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next.intent.getComponent() != null) {
				start(next.intent);
				requestCodes.set(requestCodes.size() - 1, next.requestCode);
			} else {
				log.add("intent " + next.intent);
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity a = stack.get(i).get();
			if (a.isFinishing() || a.isDestroyed()) {
				stack.remove(i);
				int requestCode = requestCodes.remove(i);
				if (i > 0 && i == stack.size() && requestCode >= 0) {
					shadowOf(stack.get(i - 1).get()).receiveResult(a.getIntent(), shadowOf(a).getResultCode(),
							shadowOf(a).getResultIntent());
				}
			}
		}
	}

	public Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	public View view(String idName) {
		int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "activity.com.packetvision");
		Dialog d = dialog();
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
		pump(1);
	}

	public void type(String idName, String text) {
		((TextView) view(idName)).setText(text);
	}

	public void item(String idName, int position) {
		AdapterView<?> list = (AdapterView<?>) view(idName);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		pump(1);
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
		return sb.length() > 0 ? sb.toString().trim() : ShadowToast.getTextOfLatestToast();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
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
		int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Drags the list upwards, as a user scrolls, until its last row shows; then waits for what that starts. */
	public void scrollToEnd(String idName) {
		android.widget.AbsListView list = (android.widget.AbsListView) view(idName);
		for (int n = 0; n < 20 && (n == 0 || list.getLastVisiblePosition() < list.getCount() - 1); n++) {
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
		collect(list.getAdapter().getView(position, null, (ViewGroup) list), sb);
		return sb.toString().trim();
	}

	/** Pumps until the condition holds, for replies that are slow on a busy machine (at most about 30 s). */
	public boolean until(java.util.function.BooleanSupplier done) {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			pump(0.1);
		}
		return done.getAsBoolean();
	}
}

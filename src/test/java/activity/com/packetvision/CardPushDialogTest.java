/*
 * Tests screens the app never opens itself and the push receiver. Each test either starts its
 * activity directly with UiDriver or sends the push broadcast through push(), then waits or pumps
 * and checks views, logs or the receiver's static payload log. reset() clears the StubServer
 * before every test, so card queries start from fresh state. push() pairs its arguments as key and
 * value and sends payload as UTF-8 bytes, as AppRun's push step does.
 */
package activity.com.packetvision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import activity.com.packetvision.activity.OpenRedActivity;
import activity.com.packetvision.activity.ReceiveRedDialogActivity;
import activity.com.packetvision.activity.Test;
import activity.com.packetvision.openred.GetExcluSiveActivity;
import activity.com.packetvision.receiver.PushDemoReceiver;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;

/** The card lookup screen, the push receiver and the dialog activities nothing in the app starts. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardPushDialogTest {
	private final UiDriver ui = new UiDriver();

	@Before
	public void reset() throws Exception {
		AppTestRunner.server.reset();
	}

	@org.junit.Test
	public void sixteenDigitCardFillsTheBankAndShowsItsLogo() {
		ui.start(Test.class);
		// A fifteen-digit number leaves the bank name empty.
		ui.type("bank_number_et", "622202123456789");
		ui.pump(2);
		assertEquals("", ui.text("yinhang_name"));
		// The sixteenth digit completes the number; the name comes from the server's reply and the
		// logo loads separately, so the test waits for both.
		ui.type("bank_number_et", "6222021234567894");
		final ImageView logo = (ImageView) ui.view("bit_map");
		assertTrue(ui.until(() -> logo.getDrawable() instanceof BitmapDrawable && ui.text("yinhang_name").length() > 0));
		assertEquals("ICBC", ui.text("yinhang_name"));
		// Samples one logo pixel against the colour of the server's logo image.
		assertEquals(0xffc7000b, ((BitmapDrawable) logo.getDrawable()).getBitmap().getPixel(10, 10));
	}

	@org.junit.Test
	public void wrongCheckDigitFillsNothingUntilCorrected() throws Exception {
		final Activity screen = ui.start(Test.class);
		Drawable placeholder = ((ImageView) ui.view("bit_map")).getDrawable();
		ui.type("bank_number_et", "6222021234567890");
		// needQuery is read reflectively from the screen; its turning false marks that the screen
		// handled the server's reply.
		final java.lang.reflect.Field asked = Test.class.getDeclaredField("needQuery");
		asked.setAccessible(true);
		assertTrue("the reply arrived", ui.until(() -> {
			try {
				return !asked.getBoolean(screen);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}));
		// One more second lets anything the reply posted run before the checks.
		ui.pump(1);
		assertEquals("", ui.text("yinhang_name"));
		// Same drawable instance: the placeholder was never replaced.
		assertSame(placeholder, ((ImageView) ui.view("bit_map")).getDrawable());
		assertNull(UiDriver.toast());
		// A shorter number and then a valid one show the screen queries again after a refused
		// number.
		ui.type("bank_number_et", "622202123456789");
		ui.type("bank_number_et", "6222021234567894");
		assertTrue(ui.until(() -> ui.text("yinhang_name").equals("ICBC")));
	}

	private void push(int action, String... kv) {
		Intent intent = new Intent("com.igexin.sdk.action.PUSH_RECEIVED").putExtra("action", action);
		// kv alternates key and value, so an odd count throws ArrayIndexOutOfBoundsException on
		// the last key.
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i].equals("payload")) {
				intent.putExtra(kv[i], kv[i + 1].getBytes(StandardCharsets.UTF_8));
			} else {
				intent.putExtra(kv[i], kv[i + 1]);
			}
		}
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		ui.pump(1);
	}

	private static boolean logged(String tag, String msg) {
		// Matches the whole message, only among entries with that tag.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.equals(msg)) {
				return true;
			}
		}
		return false;
	}

	@org.junit.Test
	public void payloadBroadcastSendsItsFeedbackAndKeepsThePayload() {
		// The receiver must answer payload action 10001 with a feedback of action 90001 carrying
		// the same task and message ids.
		push(10001, "taskid", "T7", "messageid", "M7", "payload", "新红包到了");
		assertTrue(logged("PushManager", "feedback task=T7 message=M7 action=90001"));
		// payloadLog is static and is never cleared in this file, so the check uses contains with
		// the trailing newline instead of equality.
		assertTrue(PushDemoReceiver.payloadLog.toString().contains("新红包到了\n"));
	}

	@org.junit.Test
	public void tagResultCodeGivesItsText() {
		// Code 20003 has its own message; an unlisted code gives the fallback text.
		push(10009, "sn", "s1", "code", "20003");
		assertTrue(logged("GetuiSdkDemo", "settag result sn = 设置标签失败, 标签重复"));
		push(10009, "sn", "s2", "code", "12345");
		assertTrue(logged("GetuiSdkDemo", "settag result sn = 设置标签失败, 未知异常"));
	}

	@org.junit.Test
	public void packetDialogsOpenAndClose() {
		// Each button finishes its dialog activity; the first also opens OpenRedActivity.
		Activity receive = ui.start(ReceiveRedDialogActivity.class);
		ui.click("tv_open_red");
		assertTrue(receive.isFinishing());
		assertTrue(ui.current() instanceof OpenRedActivity);
		Activity open = ui.current();
		ui.click("open_bank");
		assertTrue(open.isFinishing());
		Activity exclusive = ui.start(GetExcluSiveActivity.class);
		ui.click("exclusive_open_bank");
		assertTrue(exclusive.isFinishing());
	}
}

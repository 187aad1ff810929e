/*
 * Tests login, guest entry, the home screen's location fix and refresh, the two-press exit and the
 * password reset, each against the StubServer reset in setUp. setUp also keeps the server state
 * and the app's preferences for assertions. It sets the static AppState.userType to 0, so every
 * test starts from the same user type.
 */
package activity.com.packetvision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import activity.com.packetvision.activity.ForgetPasswordActivity;
import activity.com.packetvision.activity.HomeActivity;
import activity.com.packetvision.activity.LoginActivity;
import activity.com.packetvision.activity.ResetPasswordActivity;
import activity.com.packetvision.util.AppState;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import stubserver.State;

/** Login, guest entry, the home dashboard with its location, the back key and the password reset. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest {
	private final UiDriver ui = new UiDriver();
	private SharedPreferences prefs;
	private State st;

	@Before
	public void setUp() throws Exception {
		AppTestRunner.server.reset();
		st = AppTestRunner.server.state;
		prefs = MyApplication.getInstance().preferences;
		AppState.userType = 0;
	}

	@Test
	public void loginOpensTheUsersHome() {
		Activity loginScreen = ui.start(LoginActivity.class);
		// login returns the activity showing afterwards; the login screen finishes itself on
		// success.
		assertTrue(ui.login("13800000003", "123456") instanceof HomeActivity);
		assertTrue(loginScreen.isFinishing());
		State.User u = st.byId(3);
		assertTrue(prefs.getBoolean("isLogin", false));
		assertFalse(prefs.getBoolean("isTourist", true));
		assertEquals("13800000003", prefs.getString("Telphone", ""));
		assertEquals("123456", prefs.getString("Pwd", ""));
		// The stored token is the one the server issued to user 3.
		assertEquals(u.token, prefs.getString("Token", ""));
		assertEquals("3", prefs.getString("UserId", ""));
		assertTrue(prefs.getBoolean("HasPin", false));
		assertEquals("今日可领取红包次数:5", ui.text("tv_red_numbers"));
		assertEquals("8888.88", ui.text("tv_surplus_red"));
		assertTrue(ui.text("tv_getred").contains("恭喜小红获得1.88元红包"));
		// the tenth logo is the server's image of /img/logo10.png
		ImageView logo = (ImageView) ui.view("core_img_two");
		// Expected colour derived from the path the way the server paints it: the hash's low 24
		// bits with 0x40 in every channel, checked with full alpha added.
		int rgb = "/img/logo10.png".hashCode() & 0xffffff | 0x404040;
		assertEquals(0xff000000 | rgb, ((BitmapDrawable) logo.getDrawable()).getBitmap().getPixel(24, 24));
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() {
		ui.start(LoginActivity.class);
		ui.click("bt_login");
		assertEquals("请输入手机号码", UiDriver.toast());
		ui.type("et_phonenumber", "13800000001");
		ui.click("bt_login");
		assertEquals("请输入密码", UiDriver.toast());
		// A wrong password stays on LoginActivity, stores no login, and the server issues user 1
		// no token.
		assertTrue(ui.login("13800000001", "654321") instanceof LoginActivity);
		assertEquals("密码错误", UiDriver.toast());
		assertFalse(prefs.getBoolean("isLogin", false));
		assertNull(st.byId(1).token);
	}

	@Test
	public void guestEntryReachesAGuestHomeAndTheBackKeyReturnsToLogin() {
		ui.start(LoginActivity.class);
		ui.click("tv_tourist");
		// pump returns the activity current after pumping.
		Activity home = ui.pump(2);
		assertTrue(home instanceof HomeActivity);
		assertTrue(prefs.getBoolean("isTourist", false));
		assertFalse(prefs.getBoolean("isLogin", false));
		// The token the app stored belongs to a guest account the server created.
		State.User guest = st.byToken(prefs.getString("Token", ""));
		assertTrue(guest.guest);
		assertEquals(String.valueOf(guest.id), prefs.getString("UserId", ""));
		// the winners come only from the login handed over as the GetLogin extra
		assertTrue(ui.text("tv_getred").contains("恭喜"));
		assertEquals("今日可领取红包次数:5", ui.text("tv_red_numbers"));
		ui.click("zhidao");
		// For a guest, one back key returns to LoginActivity and finishes home.
		ui.backKey();
		assertTrue(ui.pump(1) instanceof LoginActivity);
		assertTrue(home.isFinishing());
	}

	@Test
	public void locationFixIsShownStoredAndSentAndTheDashboardRefreshes() {
		ui.login("13800000001", "123456");
		// Before any fix the location text shows its placeholder.
		assertEquals("定位中...", ui.text("tv_getred_location"));
		AppRun.fix(39.9, 116.4, "北京市", "北京市", "东城区");
		ui.pump(2);
		assertEquals("北京市东城区", ui.text("tv_getred_location"));
		assertEquals("北京市", prefs.getString("Province", ""));
		assertEquals("北京市", prefs.getString("City", ""));
		assertEquals("东城区", prefs.getString("County", ""));
		// The county also reaches the server.
		assertEquals("东城区", st.byId(1).county);
		// every 10 seconds the home asks again
		st.pool = 1234.5;
		st.byId(1).chances = 2;
		// Eleven seconds cover one 10 s refresh, which picks up the new pool and chances; the pool
		// is shown with two decimals, 1234.5 as "1234.50".
		ui.pump(11);
		assertEquals("今日可领取红包次数:2", ui.text("tv_red_numbers"));
		assertEquals("1234.50", ui.text("tv_surplus_red"));
	}

	@Test
	public void backKeyTwiceLeavesTheApp() {
		Activity home = ui.login("13800000004", "123456");
		ui.click("zhidao");
		ui.pressBack(); // the second press follows inside the app's 2 s window, however busy the machine
		assertEquals("再按一次返回键退出快点", UiDriver.toast());
		// The first press only shows the toast; home stays open until the second.
		assertFalse(home.isFinishing());
		ui.backKey();
		assertTrue(home.isFinishing());
	}

	@Test
	public void forgottenPasswordIsResetWithTheRightCodeOnly() {
		ui.start(LoginActivity.class);
		ui.click("tv_forget_password");
		assertTrue(ui.current() instanceof ForgetPasswordActivity);
		ui.type("et_phonenumber", "13800000002");
		ui.click("bt_getcode");
		String code = st.smsCodes.get("13800000002");
		assertNotNull(code);
		ui.pump(2);
		assertTrue(ui.text("bt_getcode").endsWith(ui.current().getString(R.string.registactivity_activity_s_latergetcode)));
		// Changes only the first digit, so the code is wrong by one character: a leading '0'
		// becomes '1' and any other becomes '0'.
		ui.type("et_verify_code", (code.charAt(0) == '0' ? "1" : "0") + code.substring(1));
		ui.click("bt_regist");
		assertEquals("验证码错误", UiDriver.toast());
		assertTrue(ui.current() instanceof ForgetPasswordActivity);
		ui.type("et_verify_code", code);
		ui.click("bt_regist");
		assertTrue(ui.current() instanceof ResetPasswordActivity);
		ui.type("et_password", "654321");
		// The second entry differs in its last digit, so the reset is refused.
		ui.type("et_password_agin", "654322");
		ui.click("bt_regist");
		assertEquals("输入的两次密码不相符", UiDriver.toast());
		ui.type("et_password_agin", "654321");
		ui.click("bt_regist");
		assertTrue(ui.current() instanceof LoginActivity);
		// The new password now logs in.
		assertTrue(ui.login("13800000002", "654321") instanceof HomeActivity);
	}

	@Test
	public void codeCountdownEndsAfterSixtySecondsAndUnknownPhonesGetNoCode() {
		ui.start(ForgetPasswordActivity.class);
		ui.type("et_phonenumber", "13900000000");
		ui.click("bt_getcode");
		assertEquals("该手机号未注册", UiDriver.toast());
		// An unregistered phone gets no code from the server.
		assertTrue(st.smsCodes.isEmpty());
		ui.type("et_phonenumber", "13800000001");
		ui.click("bt_getcode");
		ui.pump(2);
		assertFalse(ui.view("bt_getcode").isClickable());
		// Sixty more seconds, 62 in all since the request, end the countdown and make the button
		// clickable again.
		ui.pump(60);
		assertEquals(ui.current().getString(R.string.registactivity_activity_newgetcode), ui.text("bt_getcode"));
		assertTrue(ui.view("bt_getcode").isClickable());
	}
}

/*
 * Covers the profile screens: the personal-information page, avatar pick and crop, nickname, login
 * password, sign-out, and the details page with its area picker and save-on-leave. setUp logs user
 * 1 in over HTTP and writes the session prefs itself, so each test can start a screen directly
 * without going through LoginActivity. It also clears the static avatar and nickname fields in
 * ApiConstants. Tests go through the UI, then read the server's State directly to confirm what was
 * stored. open starts an activity and pumps long enough for its first requests to finish.
 */
package activity.com.packetvision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.com.packetvision.activity.LoginActivity;
import activity.com.packetvision.activity.PersonalDetailsActivity;
import activity.com.packetvision.activity.PersonalInformationActivity;
import activity.com.packetvision.activity.ResetLoginPasswordActivity;
import activity.com.packetvision.activity.SetNickNameActivity;
import activity.com.packetvision.domin.GetLogin;
import activity.com.packetvision.util.ApiConstants;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import stubserver.ProfileApi;
import stubserver.State;
import stubserver.StubServer;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
	private final UiDriver ui = new UiDriver();
	private State st;
	private State.User xiaoming;

	@Before
	public void setUp() throws Exception {
		AppTestRunner.server.reset();
		// Assigned after reset so both fields point at the state that was just reset.
		st = AppTestRunner.server.state;
		xiaoming = st.byId(1);
		ApiConstants.avatarUrl = "";
		// These static fields outlive a test, so a previous test's avatar or nickname is cleared
		// before the next screen reads them.
		ApiConstants.nickName = "";
		// a real User/Login, kept in the prefs as LoginActivity keeps it
		HttpURLConnection c = (HttpURLConnection) new URL(ApiConstants.USER_API_BASE_URL + "Login").openConnection();
		// Enabling output makes the connection send the JSON body as a POST to Login.
		c.setDoOutput(true);
		c.getOutputStream().write("{\"Telphone\":\"13800000001\",\"Pwd\":\"123456\"}".getBytes("UTF-8"));
		GetLogin login = MyApplication.gson.fromJson(new InputStreamReader(c.getInputStream(), "UTF-8"), GetLogin.class);
		// commit writes synchronously, so the session is in prefs before any activity starts.
		MyApplication.getInstance().editor.putBoolean("isLogin", true).putString("Telphone", "13800000001").putString("Pwd", "123456")
				.putString("Token", login.Token).putString("UserId", login.UserId).putBoolean("HasPin", login.HasPin)
				.putBoolean("isTourist", false).commit();
	}

	private static String prefs(String key) {
		return MyApplication.getInstance().preferences.getString(key, "");
	}

	private Activity open(Class<? extends Activity> c) {
		Activity a = ui.start(c);
		ui.pump(2);
		return a;
	}

	@Test
	public void profileShownWithItsEntries() {
		open(PersonalInformationActivity.class);
		assertEquals("13800000001", ui.text("tv_number"));
		assertEquals("小明", ui.text("my_name"));
		assertEquals("小明", ui.text("iv_user_name"));
		// User 1 has no pin, so the pay-password entry offers to set one.
		assertEquals("设置支付密码", ui.text("tv_update_paypassword"));
		assertTrue(((ImageView) ui.view("iv_user_icon")).getDrawable() instanceof BitmapDrawable);
		assertEquals(View.VISIBLE, ui.view("bt_sign_out").getVisibility());
	}

	@Test
	public void guestIsAskedToRegister() {
		// The tourist flag hides sign-out and makes the nickname entry refuse with a prompt.
		MyApplication.getInstance().editor.putBoolean("isTourist", true).commit();
		open(PersonalInformationActivity.class);
		assertEquals(View.GONE, ui.view("bt_sign_out").getVisibility());
		ui.click("ll_setnickname");
		assertEquals("请先注册登录", UiDriver.toast());
		assertTrue(ui.current() instanceof PersonalInformationActivity);
	}

	@Test
	public void avatarFromAlbumIsCroppedUploadedAndShown() {
		open(PersonalInformationActivity.class);
		ui.click("ll_userinformation");
		ui.popClick("tv_pit_home_menu_album");
		// ui.log records intents the app starts; the album choice starts an ACTION_PICK.
		assertTrue(ui.log.get(ui.log.size() - 1).contains(Intent.ACTION_PICK));
		// Answers with request code 700 for the picked image, which makes the app start a crop.
		ui.result(700, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		String crop = ui.log.get(ui.log.size() - 1);
		assertTrue(crop, crop.contains("com.android.camera.action.CROP"));
		// A 1×1 red bitmap scaled to 150×150, so any pixel of it is red.
		Bitmap cropped = Bitmap.createScaledBitmap(Bitmap.createBitmap(new int[] { Color.RED }, 1, 1, Bitmap.Config.ARGB_8888), 150, 150, false);
		ui.result(500, new Intent().putExtra("data", cropped));
		ui.pump(2);
		// The crop result is uploaded, and the server stores it under user 1's avatar path.
		assertEquals("/avatar/1-1.jpg", xiaoming.avatar);
		byte[] jpeg = st.images.get(xiaoming.avatar);
		// The stored bytes begin 0xFF 0xD8, the JPEG start-of-image marker, so the upload is
		// JPEG-encoded.
		assertTrue(jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
		assertTrue(ApiConstants.avatarUrl.endsWith("/avatar/1-1.jpg"));
		Bitmap shown = ((BitmapDrawable) ((ImageView) ui.view("iv_user_icon")).getDrawable()).getBitmap();
		// The centre pixel of the displayed bitmap has a red channel above 200, so the cropped
		// image is what is shown.
		assertTrue(Color.red(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)) > 200);
	}

	@Test
	public void cameraCancelledCropsNothing() {
		org.robolectric.Robolectric.setupContentProvider(AppRun.MediaProvider.class, "media"); // the camera's file is scanned
		open(PersonalInformationActivity.class);
		ui.click("ll_userinformation");
		ui.popClick("tv_pit_home_menu_camera");
		assertTrue(ui.log.get(ui.log.size() - 1).contains("IMAGE_CAPTURE"));
		// A cancelled result for the camera request (code 400) must start no crop.
		shadowOf(ui.current()).callOnActivityResult(400, Activity.RESULT_CANCELED, null);
		ui.pump(1);
		// The last logged intent is still the capture, so no crop intent followed.
		assertTrue(ui.log.get(ui.log.size() - 1).contains("IMAGE_CAPTURE"));
	}

	@Test
	public void nicknameChangedAndEmptyRefused() {
		open(PersonalInformationActivity.class);
		ui.click("ll_setnickname");
		assertTrue(ui.current() instanceof SetNickNameActivity);
		ui.type("et_act_pit_edit", "");
		ui.click("tv_rel_second_save");
		// The empty nickname is refused on the device and the screen stays open.
		assertEquals("请输入您的昵称", UiDriver.toast());
		assertTrue(ui.current() instanceof SetNickNameActivity);
		ui.type("et_act_pit_edit", "阿明");
		ui.click("tv_rel_second_save");
		ui.pump(2);
		assertTrue(ui.current() instanceof PersonalInformationActivity);
		assertEquals("阿明", ui.text("my_name"));
		// Saving sends the nickname to the server and returns to the profile page, which shows it.
		assertEquals("阿明", xiaoming.nick);
	}

	@Test
	public void loginPasswordChangeRefusesWrongOldAndLogsOut() {
		open(PersonalInformationActivity.class);
		ui.click("ll_update_password");
		assertTrue(ui.current() instanceof ResetLoginPasswordActivity);
		ui.type("et_password", "000000");
		ui.type("et_newpassword", "654321");
		ui.type("et_newpassword_agin", "654321");
		ui.click("bt_regist");
		ui.pump(2);
		assertEquals("原密码错误", UiDriver.toast());
		// The server refuses the wrong old password and keeps the old one.
		assertEquals("123456", xiaoming.password);
		// Kept so the test can check that this token is revoked after the change.
		String token = xiaoming.token;
		// Only the old-password field is retyped; the two new fields still hold 654321.
		ui.type("et_password", "123456");
		ui.click("bt_regist");
		ui.pump(3);
		assertEquals("654321", xiaoming.password);
		assertNull(st.byToken(token));
		assertTrue(ui.current() instanceof LoginActivity);
		// After a successful change the server drops the old token, and the app clears its saved
		// token and returns to login.
		assertEquals("", prefs("Token"));
		ui.login("13800000001", "123456");
		assertEquals("密码错误", UiDriver.toast());
		// A failed login with the old password saves no token.
		assertEquals("", prefs("Token"));
		ui.login("13800000001", "654321");
		// A login with the new password stores the token the server just issued.
		assertEquals(xiaoming.token, prefs("Token"));
	}

	@Test
	public void signOutEndsTheSessionAndLeavesNothingToTheNextUser() {
		xiaoming.roles = st.byId(4).roles; // an agent
		ui.login("13800000001", "123456");
		String token = xiaoming.token;
		open(PersonalDetailsActivity.class);
		// The borrowed roles make user 1 an agent, and the details page shows the seeded position.
		assertEquals("设计师", ui.text("tv_position"));
		ui.click("iv_title_leftimage");
		open(PersonalInformationActivity.class);
		ui.click("bt_sign_out");
		ui.pump(2);
		assertTrue(ui.current() instanceof LoginActivity);
		assertEquals("", prefs("Token"));
		// Signing out clears the saved token and makes the server forget it.
		assertNull(st.byToken(token));
		ui.login("13800000005", "123456");
		ui.click("iv_personal_center");
		// User 5 must not inherit the previous user's agent view.
		assertEquals(View.GONE, ui.view("ll_area").getVisibility());
		open(PersonalDetailsActivity.class);
		// The position field must not carry over the last user's value.
		assertEquals("", ui.text("tv_position"));
	}

	@Test
	public void residenceFromAreaDatabaseAndPositionSavedOnLeaving() {
		open(PersonalDetailsActivity.class);
		assertEquals("男", ui.text("tv_sex"));
		assertEquals("广东省深圳市南山区", ui.text("tv_current_residence"));
		ui.click("ll_current_residence");
		// The picker steps province, city, district, and each choice refills the same list.
		ui.popItem("lv_location_listview", 0); // 北京市
		ui.popItem("lv_location_listview", 0); // 北京市
		ui.popItem("lv_location_listview", 3); // 海淀区
		assertEquals("北京市北京市海淀区", ui.text("tv_current_residence"));
		ui.click("ll_position");
		assertEquals("设计师", ui.text("et_edit_information"));
		ui.type("et_edit_information", "摄影师");
		// The title bar's right image confirms the edited position.
		ui.click("iv_title_rightimage");
		assertEquals("摄影师", ui.text("tv_position"));
		((ViewGroup) ((ViewGroup) ui.view("gv_details")).getChildAt(1)).getChildAt(0).performClick(); // 摄影
		ui.click("iv_title_leftimage");
		// Leaving with changes shows a dialog, and its left button sends the save.
		ui.click("left");
		ui.pump(2);
		ProfileApi.Details saved = st.details.get(1);
		assertEquals("北京市北京市海淀区", saved.Place);
		assertEquals("摄影师", saved.Profession);
		// Age is untouched, so the save sends the seeded 28 back.
		assertEquals(28, saved.Age);
		// The tapped interest is appended after the seeded ones.
		assertEquals("[阅读, 旅游, 摄影]", saved.Interest.toString());
		assertEquals("资料保存成功", UiDriver.toast());
		assertFalse(ui.current() instanceof PersonalDetailsActivity);
		open(PersonalDetailsActivity.class);
		assertEquals("北京市北京市海淀区", ui.text("tv_current_residence"));
		assertEquals("摄影师", ui.text("tv_position"));
	}

	@Test
	public void cityWithoutDistrictsLeavesTheDistrictListWorking() {
		open(PersonalDetailsActivity.class);
		ui.click("ll_current_residence");
		ui.popItem("lv_location_listview", 2); // 广东省
		// This city has no districts, which ends the pick at city level.
		ui.popItem("lv_location_listview", 2); // 东莞市, no districts
		ui.click("ll_current_residence");
		ui.popItem("lv_location_listview", 0);
		ui.popItem("lv_location_listview", 0);
		ui.popItem("lv_location_listview", 3);
		// Reopening the picker must still step through to a district for a city that has them.
		assertEquals("北京市北京市海淀区", ui.text("tv_current_residence"));
	}

	@Test
	public void refusedDetailsAreNotCached() {
		// The real handler is kept so it can be put back after the refused request.
		StubServer.Handler details = AppTestRunner.server.handlers.get("/User/ShowDetails");
		AppTestRunner.server.on("/User/ShowDetails", r -> StubServer.fail("系统繁忙"));
		open(PersonalDetailsActivity.class);
		assertEquals("系统繁忙", UiDriver.toast());
		ui.click("iv_title_leftimage");
		// With the real handler restored, reopening must fetch again instead of reusing the
		// refused reply.
		AppTestRunner.server.on("/User/ShowDetails", details);
		open(PersonalDetailsActivity.class);
		assertEquals("男", ui.text("tv_sex"));
	}

	@Test
	public void leavingUnchangedSendsNothing() {
		Activity details = open(PersonalDetailsActivity.class);
		st.details.get(1).Sex = "女"; // changed elsewhere: a save from this screen would put 男 back
		ui.click("iv_title_leftimage");
		ui.pump(1);
		assertNull(ui.dialog());
		assertTrue(details.isFinishing());
		// With no changes, leaving shows no dialog and sends no save, so the server's value stays
		// as it was.
		assertEquals("女", st.details.get(1).Sex);
	}
}

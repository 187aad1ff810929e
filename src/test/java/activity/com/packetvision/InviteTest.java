/*
 * Tests the invite screen and its packet grids against the StubServer. setUp resets the server and
 * keeps user 1, whose packets and balance the server changes as the app opens them. open() logs
 * in, dismisses any dialog login leaves and starts InviteFriendsActivity with an optional Flag
 * extra; grid() restarts the screen on its packet tab and can go on to the packet list screen.
 * decode() reads a QR code back from a bitmap with ZXing, so tests check the link the app encoded.
 * Endpoints replaced with server.on and AppTestRunner.down are restored by the runner after each
 * test.
 */
package activity.com.packetvision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import activity.com.packetvision.activity.GetRedListingActivity;
import activity.com.packetvision.activity.InviteFriendsActivity;
import activity.com.packetvision.domin.GetRedListing;

import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Arrays;

import stubserver.State;
import stubserver.StubServer;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InviteTest {
	private final UiDriver ui = new UiDriver();
	/**
	 * User 1 as held in the server's state; tests read its balance and packets after the app acts.
	 */
	private State.User inviter;

	@Before
	public void setUp() throws Exception {
		AppTestRunner.server.reset();
		inviter = AppTestRunner.server.state.byId(1);
	}

	/** Logs in through LoginActivity, then opens the invite screen with the given Flag (null: none). */
	private InviteFriendsActivity open(String phone, String flag) {
		ui.login(phone, "123456");
		// A dialog left by login is closed so it does not cover the invite screen.
		if (ui.dialog() != null) {
			ui.dialog().dismiss();
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteFriendsActivity.class);
		if (flag != null) {
			intent.putExtra("Flag", flag);
		}
		ui.start(intent);
		// Three seconds let the screen's requests and image loads complete before it is returned.
		ui.pump(3);
		return (InviteFriendsActivity) ui.current();
	}

	private static String decode(Bitmap b) throws Exception {
		int w = b.getWidth(), h = b.getHeight();
		// getPixels fills px row by row with stride w, the ARGB layout RGBLuminanceSource reads.
		int[] px = new int[w * h];
		b.getPixels(px, 0, w, 0, 0, w, h);
		// Throws a ZXing exception when no code is found, which fails the test.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
	}

	@Test
	public void qrCodeIsTheInviteLinkWithTheAvatarInItsMiddle() throws Exception {
		open("13800000001", null);
		assertEquals("小明", ui.text("tv_user_name"));
		Bitmap qr = ((BitmapDrawable) ((ImageView) ui.view("iv_qr_code")).getDrawable()).getBitmap();
		assertEquals("http://www.invite.example/indexd.html?invite_id=1", decode(qr));
		// The server's avatar has one colour derived from its path: the hash's low 24 bits with
		// 0x40 set in every channel. mid is the QR code's centre pixel.
		int avatar = "/img/avatar1.png".hashCode() & 0xffffff | 0x404040, mid = qr.getPixel(qr.getWidth() / 2, qr.getHeight() / 2);
		// Compares blue (shift 0), green (8) and red (16); each channel may differ by less than
		// 16.
		for (int shift = 0; shift <= 16; shift += 8) {
			assertTrue(Math.abs((avatar >> shift & 0xff) - (mid >> shift & 0xff)) < 16);
		}
	}

	@Test
	public void savingWritesTheQrCodeToTheAlbum() throws Exception {
		open("13800000001", "0");
		ui.click("iv_title_rightimage");
		ui.popClick("tv_savazxing");
		assertEquals("保存成功", UiDriver.toast());
		// The saved file's path under external storage is fixed; decoding it proves the album copy
		// holds the same link.
		File saved = new File(Environment.getExternalStorageDirectory(), "Zxing_Kuaidian/Zxing_Kuaidian.jpg");
		assertEquals("http://www.invite.example/indexd.html?invite_id=1", decode(BitmapFactory.decodeFile(saved.getPath())));
	}

	@Test
	public void sharingSendsTheInviteLink() {
		open("13800000001", null);
		ui.click("iv_title_rightimage");
		ui.popClick("tv_share");
		ui.click("share_wx");
		assertEquals("WEIXIN 分享成功啦", UiDriver.toast());
		// The first ShareAction log entry carries what was shared, ending with the invite link.
		assertTrue(ShadowLog.getLogsForTag("ShareAction").get(0).msg.endsWith("indexd.html?invite_id=1"));
	}

	@Test
	public void rulesDialogDimsTheScreenUntilClosed() {
		InviteFriendsActivity a = open("13800000001", null);
		ui.click("bt_withdraw");
		assertTrue(ui.text("lv_invite_rule").contains("0.005元"));
		// The rules dialog lowers its activity's window alpha to 0.3; closing it brings it back to
		// 1.
		assertEquals(0.3f, a.getWindow().getAttributes().alpha, 0.01);
		ui.click("iv_cancle_inviterule");
		assertNull(ui.dialog());
		assertEquals(1f, a.getWindow().getAttributes().alpha, 0.01);
	}

	@Test
	public void openingThePacketsPaysTheirOwnAmounts() {
		open("13800000001", "1");
		// User 1 starts with three packets; each opening removes one on the server and one from
		// the grid.
		assertEquals("3", ui.text("tv_notice_num"));
		GridView grid = (GridView) ui.view("gd_gridview");
		assertEquals(3, grid.getCount());
		// Always taps position 0 while the grid shrinks, so left counts 2, 1, 0.
		for (int left = 2; left >= 0; left--) {
			ui.item("gd_gridview", 0);
			double shown = Double.parseDouble(ui.text("tv_list_openmoney"));
			// Packets may come in any order, so each shown amount is checked against all three.
			assertTrue(shown == 1.5 || shown == 2.0 || shown == 0.88);
			assertEquals(left, inviter.invitePackets.size());
			assertEquals(left, grid.getCount());
			ui.click("open_list_bank");
			assertNull(ui.dialog());
		}
		// 12.5 is user 1's starting balance, and all three packets are added to it.
		assertEquals(12.5 + 1.5 + 2.0 + 0.88, inviter.balance, 0.001);
	}

	@Test
	public void packetListScreenOpensAPacket() {
		open("13800000001", null);
		ui.click("ll_invite_reds");
		assertTrue(ui.current() instanceof GetRedListingActivity);
		assertEquals(3, ((GridView) ui.view("gd_gridview")).getCount());
		// Taps the last of three; the balance grows by whatever amount was shown.
		ui.item("gd_gridview", 2);
		double shown = Double.parseDouble(ui.text("tv_list_openmoney"));
		assertEquals(12.5 + shown, inviter.balance, 0.001);
		assertEquals(2, ((GridView) ui.view("gd_gridview")).getCount());
	}

	/** The packet grid: the invite screen's packet tab, or else the packet list screen opened from it. */
	private void grid(boolean tab) {
		// Needs an earlier login; each call starts a new screen on top of the current one.
		ui.start(new Intent(RuntimeEnvironment.getApplication(), InviteFriendsActivity.class).putExtra("Flag", "1"));
		ui.pump(3);
		if (!tab) {
			ui.click("ll_invite_reds");
		}
	}

	@Test
	public void bothGridsSendTheTappedPacketsAmount() {
		// Ten packets, 1.25 up to 10.25, make every amount distinct, so a tap sending another
		// position's amount fails the check.
		inviter.invitePackets.clear();
		for (int i = 1; i <= 10; i++) {
			inviter.invitePackets.add(i + 0.25);
		}
		ui.login("13800000001", "123456");
		for (boolean tab : new boolean[] { true, false }) {
			grid(tab);
			GridView grid = (GridView) ui.view("gd_gridview");
			for (int n = 0; n < 3; n++) {
				// The adapter's item at position 0 is read before tapping, so the shown amount is
				// matched to that packet.
				double tapped = ((GetRedListing) grid.getAdapter().getItem(0)).getMoney();
				ui.item("gd_gridview", 0);
				assertEquals(tapped, Double.parseDouble(ui.text("tv_list_openmoney")), 0.001);
				ui.click("open_list_bank");
			}
		}
	}

	@Test
	public void bothGridsTakeWholeAmountsAndCloseTheirLoadingDialogOnErrors() {
		ui.login("13800000001", "123456");
		for (boolean tab : new boolean[] { true, false }) {
			// Whole-number amounts 2 and 3 with a redSum of 2; the grid must show both.
			AppTestRunner.server.on("/redPackage/getRecommendRed.do", r -> StubServer.ok("成功", "money", Arrays.asList(2, 3), "redSum", 2));
			// Opening fails, so the loading dialog must close and the error toast show.
			AppTestRunner.down("/redPackage/openRecommendRed.do");
			grid(tab);
			assertEquals(2, ((GridView) ui.view("gd_gridview")).getCount());
			assertNull(ui.dialog());
			ui.item("gd_gridview", 0);
			assertEquals("网络连接失败，请检查网络", UiDriver.toast());
			assertNull(ui.dialog());
			// A reply without redSum still loads and leaves no dialog.
			AppTestRunner.server.on("/redPackage/getRecommendRed.do", r -> StubServer.ok("成功", "money", Arrays.asList(2.5)));
			grid(tab);
			assertNull(ui.dialog());
			// A failing list request gives the same toast and leaves no dialog.
			AppTestRunner.down("/redPackage/getRecommendRed.do");
			grid(tab);
			assertEquals("网络连接失败，请检查网络", UiDriver.toast());
			assertNull(ui.dialog());
		}
	}

	@Test
	public void packetDialogOpensOnTheScreenItWasTappedOn() {
		InviteFriendsActivity first = open("13800000001", "1");
		// Opens a second invite screen on top, then backs out of it so first is current again.
		grid(true);
		ui.backKey();
		assertSame(first, ui.current());
		ui.item("gd_gridview", 0);
		// The dialog's context wraps the first screen, not the one just closed.
		assertSame(first, ((ContextWrapper) ui.dialog().getContext()).getBaseContext());
	}

	@Test
	public void userWithoutAvatarStillGetsAQrCodeToSave() throws Exception {
		// An empty avatar path still gives a QR code that decodes and saves.
		inviter.avatar = "";
		open("13800000001", "0");
		Bitmap qr = ((BitmapDrawable) ((ImageView) ui.view("iv_qr_code")).getDrawable()).getBitmap();
		assertEquals("http://www.invite.example/indexd.html?invite_id=1", decode(qr));
		ui.click("iv_title_rightimage");
		ui.popClick("tv_savazxing");
		assertEquals("保存成功", UiDriver.toast());
	}

	@Test
	public void packetOpenedElsewhereIsRefused() {
		open("13800000001", "1");
		// Cleared on the server after the grid loaded, so the grid still offers a packet the
		// server no longer has.
		inviter.invitePackets.clear();
		ui.item("gd_gridview", 0);
		assertNull(ui.dialog());
		assertEquals("没有可领取的邀请红包", UiDriver.toast());
		// The refused opening leaves the starting balance unchanged.
		assertEquals(12.5, inviter.balance, 0.001);
	}

	@Test
	public void noPacketsShowsTheEmptyTexts() {
		// User 2 has no packets, giving the empty texts and hiding the count.
		open("13800000002", "1");
		assertEquals("您还没有邀请红包\n赶快去邀请好友吧", ui.text("tv_rednull"));
		assertEquals(View.VISIBLE, ui.view("tv_duoduo").getVisibility());
		assertEquals(View.GONE, ui.view("tv_notice_num").getVisibility());
	}

	@Test
	public void flagPicksTheTab() {
		open("13800000001", "1");
		// Flag "1" selects page 1, the packet tab, and hides the title's right image; tapping the
		// friends tab returns to page 0.
		assertEquals(1, ((ViewPager) ui.view("vp_container")).getCurrentItem());
		assertEquals(View.VISIBLE, ui.view("vv_invitereds").getVisibility());
		assertEquals(View.GONE, ui.view("iv_title_rightimage").getVisibility());
		ui.click("tv_invite_friends");
		assertEquals(0, ((ViewPager) ui.view("vp_container")).getCurrentItem());
		assertEquals(View.VISIBLE, ui.view("vv_invitefriends").getVisibility());
		// Flag "0" on a new screen selects page 0.
		ui.start(new Intent(RuntimeEnvironment.getApplication(), InviteFriendsActivity.class).putExtra("Flag", "0"));
		assertEquals(0, ((ViewPager) ui.view("vp_container")).getCurrentItem());
	}
}

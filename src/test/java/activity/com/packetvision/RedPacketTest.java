/*
 * Drives the app through UiDriver against the in-process test server, and reads and edits the
 * server's State directly. Each test logs in, changes State to set up what the server will serve,
 * then checks both the screens and what the server stored: balances, chances, draw, records and
 * shares. The server is static on AppTestRunner and is reset before every test, so an edit such as
 * only() taking ads offline never reaches the next test. The helpers keep the usual order: log in
 * and give a location fix, choose which ad is online and at what value, then grab, let the
 * countdown run and open.
 */
package activity.com.packetvision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.com.packetvision.activity.HomeActivity;
import activity.com.packetvision.activity.InviteFriendsActivity;
import activity.com.packetvision.activity.LoginActivity;
import activity.com.packetvision.activity.PosterActivity;
import activity.com.packetvision.webview.ThirdWebViewActivity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.GregorianCalendar;

import stubserver.State;

/** Issue 4: grabbing a red packet (Home → Poster), share, exclusive, invite and registration packets, the update. */
@RunWith(AppTestRunner.class)
public class RedPacketTest {
	private final UiDriver ui = new UiDriver();
	private final State st = AppTestRunner.server.state;

	@Before
	public void reset() throws Exception {
		AppTestRunner.server.reset();
	}

	/** A click, then the replies to what it sent. */
	private void click(String id) {
		ui.click(id);
		// ui.click already lets one second of clock run; settle then waits in real time, with the
		// clock still, for replies that took longer to come back.
		ui.settle();
	}

	/** Logs in through LoginActivity and gives Home a location fix. */
	private HomeActivity home(int user) {
		// The phone is the prefix plus the user number, so user 1 logs in as 13800000001, the same
		// number other tests type by hand.
		ui.login("1380000000" + user, "123456");
		ui.settle();
		AppRun.fix(39.9, 116.4, "北京市", "北京市", "东城区");
		// Two seconds of clock let Home act on the fix before settle waits for any replies still
		// outstanding.
		ui.pump(2);
		ui.settle();
		// Throws ClassCastException if the login did not end on Home.
		return (HomeActivity) ui.current();
	}

	/** Only this ad is online, every packet of it worth money. */
	private void only(int ad, double money) {
		for (State.Ad a : st.ads) {
			a.state = a.id == ad ? "1" : "0";
			// Min and max are set on every ad, not only the online one, so the amount is fixed:
			// only(4, 1.99) makes the opened packet read 1.99.
			a.minMoney = a.maxMoney = money;
		}
	}

	/** Grabs, waits out the countdown and opens the packet. */
	private void grabAndOpen() {
		click("iv_center_image");
		// Six seconds of clock must cover the poster's countdown before tv_open_red can be used.
		ui.pump(6);
		click("tv_open_red");
	}

	/** The device is on Wi-Fi (the update downloads there); gives the application. */
	private static Context onWifi() {
		Context app = RuntimeEnvironment.getApplication();
		// Puts a connected Wi-Fi NetworkInfo on the shadow ConnectivityManager as the active
		// network, which the app reads from there.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo
				.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		return app;
	}

	private State.Record lastRecord() {
		// Throws when the server has recorded nothing yet.
		return st.records.get(st.records.size() - 1);
	}

	@Test
	public void grabShowsPosterCountdownAndOpeningCreditsTheUserAndUsesAChance() {
		home(1);
		only(4, 1.99);
		click("iv_center_image");
		assertTrue(ui.current() instanceof PosterActivity);
		// One second in, the countdown shows its start value; one more second must lower it by
		// exactly one, and left more seconds end it.
		ui.pump(1);
		int left = Integer.parseInt(ui.text("tv_countdown"));
		ui.pump(1);
		assertEquals(left - 1, Integer.parseInt(ui.text("tv_countdown")));
		ui.pump(left);
		assertEquals("快点红包", ui.text("shops_name"));
		click("tv_open_red");
		assertEquals("1.99", ui.text("open_red_moneya"));
		assertEquals("洪荒之力爆发", ui.text("honghuang")); // 1.99 is still the lowest slogan
		// 14.49 is user 1's balance with the 1.99 just opened added, so that user starts at 12.50.
		assertEquals(14.49, st.byId(1).balance, 0.001);
		assertEquals(4, st.chancesLeft(st.byId(1)));
		assertEquals(4, lastRecord().advertiseId);
		// Type 1 marks an ordinary grab; the exclusive packet below is recorded as 2 and the
		// registration packet as 4.
		assertEquals(1, lastRecord().type);
		click("open_bank");
		assertTrue(ui.current() instanceof HomeActivity);
		assertEquals("今日可领取红包次数:4", ui.text("tv_red_numbers"));
	}

	@Test
	public void grabWithATokenReplacedByAnotherLoginLogsOut() {
		home(1);
		// A second login of user 1 on the server side, which the test expects to replace the token
		// the app holds.
		st.login(st.byId(1));
		click("iv_center_image");
		assertEquals("您的账号在其它设备登录", UiDriver.toast());
		assertTrue(ui.current() instanceof LoginActivity);
		// An empty string passes whether the Token key was removed or set to empty.
		assertEquals("", MyApplication.getInstance().preferences.getString("Token", ""));
	}

	@Test
	public void noChanceLeftShowsTheDialogAndSendsNothing() {
		st.byId(4).chances = 0;
		home(4);
		// Home has already read zero chances; the server would now serve a grab, so a null draw
		// shows that the app stopped it without sending anything.
		st.byId(4).chances = 5; // a grab sent now would be served
		click("iv_center_image");
		assertNull(st.byId(4).draw);
		click("btn_noce_invite");
		assertTrue(ui.current() instanceof InviteFriendsActivity);
		// Flag "0" tells this path apart from the inviter dialog's, which passes "1".
		assertEquals("0", ui.current().getIntent().getStringExtra("Flag"));
	}

	@Test
	public void holidayBlocksTheGrab() {
		// Moves the clock the app reads into its holiday period before login; GregorianCalendar
		// counts months from zero.
		SystemClock.setCurrentTimeMillis(new GregorianCalendar(2025, 0, 30, 12, 0).getTimeInMillis());
		home(4);
		click("iv_center_image");
		assertTrue(UiDriver.toast().startsWith("春节放假期间快点APP暂停服务"));
		assertNull(st.byId(4).draw);
	}

	@Test
	public void videoAdCountsDownItsLengthAndShareIsRecorded() {
		home(1);
		only(2, 0.5);
		click("iv_center_image");
		VideoView video = (VideoView) ui.view("vv_player");
		assertTrue(shadowOf(video).getVideoURIString().endsWith("/media/ad2.mp4"));
		// Robolectric does not play video, so the test sets a 3000 ms duration and calls the app's
		// prepared listener itself, with a null MediaPlayer that the listener must not use; the
		// countdown then lasts three seconds.
		shadowOf(video).setDuration(3000);
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		ui.pump(3);
		click("tv_open_red");
		click("open_share");
		click("share_wx");
		// Exactly one share reaches the server, tagged with the online ad's id.
		assertEquals(1, st.shares.size());
		assertEquals(2, st.shares.get(0).advertiseId);
		assertEquals("返回", ui.text("share_succeed_bank")); // the share-succeeded dialog
	}

	@Test
	public void videoAdPausedAndResumedGoesOnFromWhereItStopped() {
		home(1);
		only(2, 0.5);
		click("iv_center_image");
		VideoView video = (VideoView) ui.view("vv_player");
		shadowOf(video).setDuration(10000);
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		ui.pump(2);
		// The shadow VideoView does not advance by itself, so the position is set by seeking
		// before the screen is paused and resumed directly on its controller.
		video.seekTo(2000);
		ui.stack.get(ui.stack.size() - 1).pause().resume();
		assertEquals(2000, video.getCurrentPosition());
		int left = Integer.parseInt(ui.text("tv_countdown"));
		// 3.5 seconds are 35 clock steps in pump; the count must fall by exactly three, e.g. from
		// 8 to 5.
		ui.pump(3.5);
		assertEquals(left - 3, Integer.parseInt(ui.text("tv_countdown")));
	}

	@Test
	public void fewerThanTenLogosStillShowHome() {
		// Cuts the server's logo list to three entries before Home loads it.
		st.logos = st.logos.subList(0, 3);
		home(1);
		assertTrue(ui.text("tv_getred").contains("恭喜"));
	}

	@Test
	public void networkBackAfterHomeOpenedAsksForTheLocation() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// No active network while logging in, so Home opens offline; the saved NetworkInfo is put
		// back afterwards.
		shadowOf(cm).setActiveNetworkInfo(null);
		// Logs in by hand rather than with home(), which would also give a location fix.
		ui.start(LoginActivity.class);
		ui.type("et_phonenumber", "13800000001");
		ui.type("et_password", "123456");
		click("bt_login");
		assertTrue(ui.current() instanceof HomeActivity);
		shadowOf(cm).setActiveNetworkInfo(network);
		click("iv_center_image");
		assertTrue(ui.view("tv_location_service").isShown());
	}

	@Test
	public void leavingAVideoAdBeforeItPlaysGoesBackHome() {
		home(1);
		only(2, 0.5);
		click("iv_center_image");
		// Back before the prepared listener has ever run.
		ui.backKey();
		assertTrue(ui.current() instanceof HomeActivity);
	}

	@Test
	public void exclusivePacketAfterTheMerchantPageCloses() {
		home(1);
		only(1, 0.5);
		grabAndOpen();
		click("btn_guide_bank"); // the first opening with an exclusive packet shows the guide
		// tap finds the name in a dialog that is still showing, even when a newer dialog has been
		// dismissed.
		ui.tap("img_red_name");
		assertTrue(ui.current() instanceof ThirdWebViewActivity);
		WebView web = (WebView) ui.view("wv_third");
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/page/register1"));
		ui.backKey();
		assertTrue(ui.current() instanceof PosterActivity);
		click("exclusive_open_red");
		// 1.88 comes from the server, not from only()'s 0.5; both are credited: 12.50 + 0.5 + 1.88
		// = 14.88.
		assertEquals("1.88", ui.text("open_red_moneya"));
		assertEquals(2, lastRecord().type);
		assertEquals(14.88, st.byId(1).balance, 0.001);
	}

	@Test
	public void inviterDialogLeadsToInviteFriends() {
		home(1);
		// User 1 is the inviter, with three invite packets.
		assertEquals("恭喜您获得3个邀请红包", ui.text("tv_shows_number"));
		click("btn_get");
		assertTrue(ui.current() instanceof InviteFriendsActivity);
		assertEquals("1", ui.current().getIntent().getStringExtra("Flag"));
	}

	@Test
	public void inviteePacketIsPaidOnce() {
		HomeActivity home = home(2);
		assertEquals("恭喜您获得1个邀请红包", ui.text("tv_ones_shows"));
		click("btn_ones_get");
		assertEquals("5.0", ui.text("get_money"));
		assertEquals(8.2, st.byId(2).balance, 0.001);
		// Called directly to ask a second time; the server must refuse and leave the balance at
		// 8.2 (3.2 + 5.0).
		home.receiveIntroduceRedPacket();
		ui.settle();
		assertEquals("邀请红包已领取", UiDriver.toast());
		assertEquals(8.2, st.byId(2).balance, 0.001);
	}

	@Test
	public void registrationPacketIsSentWithTheStoredAdId() {
		home(1);
		only(4, 0.5);
		click("iv_center_image");
		// performClick without a pump, so the started intent stays queued for the peek below;
		// pump(1) then lets follow() take it.
		ui.view("tv_ad_link").performClick(); // the merchant page, where the user registers
		// The link carries ad 4 and user 1 in its URL.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getDataString().endsWith("/page/event4?userid=1"));
		ui.pump(1);
		// The server now lists a registration for user 1, worth 2.0, as if it had been made on the
		// merchant page.
		State.Proper p = new State.Proper();
		p.Id = 7;
		p.Money = 2.0;
		st.byId(1).proper.add(p);
		ui.backKey();
		ui.settle();
		click("btn_get_register");
		assertEquals("2.0", ui.text("get_registermoney"));
		// advertiseId is 4, the ad whose link was clicked, not the Proper's Id 7.
		assertEquals(4, lastRecord().type);
		assertEquals(4, lastRecord().advertiseId);
	}

	@Test
	public void locationChecksAndTheFirstRunGuide() {
		ui.start(LoginActivity.class);
		ui.type("et_phonenumber", "13800000004");
		ui.type("et_password", "123456");
		click("bt_login");
		HomeActivity home = (HomeActivity) ui.current();
		// The permission request is an intent without a component, which follow() logs rather than
		// starts.
		assertTrue(ui.log.toString().contains("REQUEST_PERMISSIONS"));
		click("zhidao");
		LocationManager lm = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
		// With GPS off, the grab shows the location-service dialog.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		click("iv_center_image");
		assertEquals("定位服务未开启", ui.text("tv_location_service"));
		click("iv_product_colse");
		// Answers Home's request code 100 with a denial, as the system dialog would.
		home.onRequestPermissionsResult(100, new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION }, new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals("定位权限未开启", ui.text("tv_location_service"));
		assertEquals(View.GONE, ui.view("tv_tip_more").getVisibility());
		click("iv_product_colse");
		// A second Home must not show the first-run guide again, nor any other dialog.
		ui.start(HomeActivity.class);
		assertNull(ui.dialog());
	}

	@Test
	public void forcedUpdateDownloadsIntoTheDownloadsFolderAndInstalls() throws Exception {
		st.appVersion = "1.0.2";
		st.forcedUpdate = true;
		Context app = onWifi();
		// The path the app downloads to; the archive info below is registered for it.
		File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "快点.apk");
		Signature[] sig = { new Signature("0102") };
		// The installed package and the archive carry the same Signature, which the install step
		// compares.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = sig;
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = sig;
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
		home(4);
		// A forced update hides the cancel button.
		assertEquals(View.GONE, ui.view("tv_cancle").getVisibility());
		click("tv_sure");
		// Runs the download service that tv_sure started; its download continues on another
		// thread, hence the wait below.
		ui.services();
		// the install step passed its check
		assertTrue(ui.until(() -> ui.log.toString().contains("typ=application/vnd.android.package-archive")));
		assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").startsWith("stand-in file /"));
	}

	@Test
	public void failedUpdateDownloadRemovesItsNotification() throws Exception {
		st.appVersion = "1.0.2";
		st.forcedUpdate = true;
		AppTestRunner.down("/Android-apk/KUAIDIAN.apk", "/api/KUAIDIAN.APK");
		Context app = onWifi();
		home(4);
		click("tv_sure");
		// settle keeps waiting while any thread runs DownloadService code, then one more second of
		// clock runs the main-thread tasks left.
		ui.services();
		ui.settle();
		ui.pump(1);
		// No notification may remain once the download has ended.
		assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
	}
}

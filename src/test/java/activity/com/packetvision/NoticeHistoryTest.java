/*
 * Drives the messages screen and the watch-history list through UiDriver against the stub server,
 * checking row order, paging to the end, error toasts and what a history row opens. Each test
 * resets the server first. Some tests then change its state before the app reads it, either by
 * seeding payments or by forcing a fresh server-side login. The open helper clicks an entry and
 * blocks until the list reaches an exact row count, so the row assertions after it see loaded
 * data.
 */
package activity.com.packetvision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.com.packetvision.activity.LoginActivity;
import activity.com.packetvision.activity.WatchPastActivity;
import activity.com.packetvision.activity.WatchPastPosterActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import stubserver.State;
import stubserver.StubServer;

/** Issue 5: messages from Home's icon, the watch history and its replay. */
@RunWith(AppTestRunner.class)
public class NoticeHistoryTest {
	private final UiDriver ui = new UiDriver();
	/**
	 * Shared stub-server state, used here to seed watch records and to force a second login.
	 */
	private final State st = AppTestRunner.server.state;

	@Before
	public void reset() throws Exception {
		// Runs before every test so seeded payments and replaced tokens from one test never reach
		// the next.
		AppTestRunner.server.reset();
	}

	private ListView open(String button, String list, int rows) {
		ui.click(button);
		ListView v = (ListView) ui.view(list);
		// The assertion fails if the count never reaches rows, so a short or slow reply fails here
		// rather than in a later row lookup.
		assertTrue(ui.until(() -> v.getCount() == rows));
		return v;
	}

	@Test
	public void messagesNewestFirstWithTheirDates() {
		ui.login("13800000001", "123456");
		open("iv_notices", "lv_notices", 3);
		Activity notice = ui.current();
		// Row 0 is the newest message and row 2 the oldest, so the list is ordered newest first;
		// each row's text joins title, date and body with spaces.
		assertEquals("系统维护通知 2025-01-08 1月10日凌晨2点至4点系统维护，期间暂停服务。", ui.row("lv_notices", 0));
		assertEquals("欢迎使用快点红包 2025-01-02 看广告，抢红包，每天都有惊喜。", ui.row("lv_notices", 2));
		ui.click("iv_title_leftimage");
		assertEquals(Activity.RESULT_OK, shadowOf(notice).getResultCode());
		assertTrue(notice.isFinishing());
	}

	@Test
	public void noMessagesAndStaleToken() {
		ui.login("13800000004", "123456");
		ui.click("iv_notices");
		assertTrue(ui.until(() -> "暂无消息".equals(UiDriver.toast())));
		assertEquals(0, ((ListView) ui.view("lv_notices")).getCount());
		ui.click("iv_title_leftimage");
		// Logging user 4 in again on the server replaces the token the app holds, so the next
		// request is refused as a login from another device and the app falls back to
		// LoginActivity.
		st.login(st.byId(4));
		ui.click("iv_notices");
		assertTrue(ui.until(() -> "您的账号在其它设备登录".equals(UiDriver.toast())));
		assertTrue(ui.current() instanceof LoginActivity);
	}

	@Test
	public void historyPagesNewestFirstToTheEnd() {
		for (int i = 0; i < 12; i++) {
			// Twelve seeded payments for user 1, with the second argument alternating 1, 2, 1, 2
			// and so on.
			st.pay(st.byId(1), i % 2 == 0 ? 1 : 2, 0.5, 1);
		}
		ui.login("13800000001", "123456");
		ui.click("iv_personal_center");
		// The first page is 10 rows; the other 2 are list extras, with the header at position 0
		// and the loading footer last.
		ListView list = open("ll_watch_history", "list_watch", 10 + 2);
		// Position 1 is the first data row, and it carries today's date because the seeded
		// payments are the newest records.
		assertTrue(ui.row("list_watch", 1).startsWith("老王汽修 视频广告 " + State.today()));
		ui.scrollToEnd("list_watch");
		// The next page adds the 2 remaining seeded rows plus the one record the reset state
		// already had, giving 13 data rows.
		assertTrue(ui.until(() -> list.getCount() == 13 + 2));
		assertEquals("快点红包 官方活动 2025-01-05 18:20", ui.row("list_watch", 13));
		ui.scrollToEnd("list_watch");
		assertTrue(ui.until(() -> "暂无更多数据".equals(UiDriver.toast())));
		// Once the server has no more data the footer is removed, leaving 13 rows plus the header.
		assertEquals(13 + 1, list.getCount());
		ui.scrollToEnd("list_watch");
		// A further scroll past the end adds nothing.
		assertEquals(13 + 1, list.getCount());
	}

	@Test
	public void historyFailuresCloseTheLoadingDialog() {
		ui.login("13800000001", "123456");
		ui.click("iv_personal_center");
		AppTestRunner.down("/User/LookHistory");
		ui.click("ll_watch_history");
		assertTrue(ui.until(() -> "网络连接失败，请检查网络".equals(UiDriver.toast())));
		assertNull(ui.dialog());
		ui.click("iv_title_leftimage");
		// The reply succeeds but its only item has just AdvertiseTitle, so reading the row data
		// fails and must show the data-error toast and still dismiss the dialog.
		AppTestRunner.server.on("/User/LookHistory", r -> StubServer.ok("成功", "HistoryList", Arrays.asList(StubServer.m("AdvertiseTitle", "x"))));
		ui.click("ll_watch_history");
		assertTrue(ui.until(() -> "数据异常，请稍后再试".equals(UiDriver.toast())));
		assertNull(ui.dialog());
	}

	@Test
	public void rowReplaysItsPosterAndOpensTheLink() {
		ui.login("13800000001", "123456");
		ui.click("iv_personal_center");
		ListView list = open("ll_watch_history", "list_watch", 1 + 2);
		// The last child is the footer; tapping it with a synthetic down/up pair must leave
		// WatchPastActivity in front instead of opening a replay.
		View footer = list.getChildAt(list.getChildCount() - 1);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, footer.getTop() + 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, footer.getTop() + 10, 0));
		ui.pump(1);
		assertTrue(ui.current() instanceof WatchPastActivity);
		// Position 1 is the single data row, since position 0 is the header.
		ui.item("list_watch", 1);
		Activity poster = ui.current();
		assertTrue(poster instanceof WatchPastPosterActivity);
		assertTrue(poster.getIntent().getStringExtra("AdvertiseContentPic").endsWith("/img/ad4.png"));
		// An empty media extra alongside a picture URL is what routes the row to the poster
		// screen.
		assertEquals("", poster.getIntent().getStringExtra("AdvertiseContentMedia"));
		assertEquals(View.VISIBLE, ui.view("tv_ad_links").getVisibility());
		ui.view("tv_ad_links").performClick();
		Intent open = shadowOf(poster).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// The link is opened as an ACTION_VIEW intent whose URL carries the logged-in user's id as
		// a query parameter.
		assertTrue(open.getDataString().endsWith("/page/event4?userid=1"));
	}
}

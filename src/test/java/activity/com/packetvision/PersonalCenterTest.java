/*
 * Opens the personal centre as guest, plain user, advertiser and agent, and checks the figures,
 * badge, role-dependent entries and the screens reached from it. Every test resets the stub server
 * and the static AppState.userType, because role state set by one login must not colour the next.
 * centre is the shared entry: it logs in through the UI, or taps the guest button on
 * LoginActivity, and then opens the centre from home. Assertions then compare on-screen text with
 * the server-side state seeded before login.
 */
package activity.com.packetvision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.com.packetvision.activity.AboutUsActivity;
import activity.com.packetvision.activity.AdServingActivity;
import activity.com.packetvision.activity.FeedBackActivity;
import activity.com.packetvision.activity.LoginActivity;
import activity.com.packetvision.activity.PersonalCenterActivity;
import activity.com.packetvision.activity.RedPacketRecordActivity;
import activity.com.packetvision.activity.WithdrawSelectActivity;
import activity.com.packetvision.util.AppState;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.State;

@RunWith(AppTestRunner.class)
public class PersonalCenterTest {
	private final UiDriver ui = new UiDriver();
	private final State st = AppTestRunner.server.state;

	@Before
	public void reset() throws Exception {
		AppTestRunner.server.reset();
		// userType is static app state outside the server, so it is zeroed here alongside the
		// server reset.
		AppState.userType = 0;
	}

	/** Logs in through LoginActivity (guest when phone is null) and opens the centre from HomeActivity. */
	private void centre(String phone) {
		if (phone == null) {
			ui.start(LoginActivity.class);
			// The guest path: the tourist button on LoginActivity leads to home with no account.
			ui.click("tv_tourist");
			ui.pump(2);
		} else {
			ui.login(phone, "123456");
		}
		ui.click("iv_personal_center");
		// pump returns the activity in front afterwards, which is why its result can be
		// type-checked.
		assertTrue(ui.pump(2) instanceof PersonalCenterActivity);
	}

	private boolean shown(String id) {
		return ui.view(id).getVisibility() == View.VISIBLE;
	}

	private int rows(String listId) {
		return ((ListView) ui.view(listId)).getAdapter().getCount();
	}

	@Test
	public void centreShowsServerFiguresBadgeAndBacksWithOk() {
		// One extra 0.5 payment to user 1 today; it is the only source of today's figure.
		st.pay(st.byId(1), 4, 0.5, 1);
		centre("13800000001");
		assertEquals("￥13.000", ui.text("tv_totle_income"));
		// Money shows with a yuan sign and three decimals, while the pref below keeps the raw
		// double text.
		assertEquals("￥0.500", ui.text("tv_today_income"));
		assertEquals("1", ui.text("tv_introduces"));
		assertTrue(shown("tv_notice_num"));
		// The badge shows user 1's count of 3, and it is visible only because that count is
		// non-zero.
		assertEquals("3", ui.text("tv_notice_num"));
		assertEquals("13.0", MyApplication.getInstance().preferences.getString("TotalIncome", ""));
		// User 1 is neither advertiser nor agent, so both the ad entry and the area entry stay
		// hidden.
		assertTrue(!shown("ll_title_rightimage") && !shown("ll_area"));
		View reminder = ui.view("iv_red_reminders");
		ui.click("ll_red_reminders");
		// Clicking the row sets the normal background; clicking the icon itself then sets the
		// highlighted one.
		assertEquals(R.mipmap.huadongbarnor, shadowOf(reminder.getBackground()).getCreatedFromResId());
		ui.click("iv_red_reminders");
		assertEquals(R.mipmap.huadongbarhl, shadowOf(reminder.getBackground()).getCreatedFromResId());
		Activity centre = ui.current();
		ui.click("iv_title_leftimage");
		assertTrue(centre.isFinishing());
		// The back arrow finishes the centre with RESULT_OK for the home screen.
		assertEquals(Activity.RESULT_OK, shadowOf(centre).getResultCode());
	}

	@Test
	public void centreUnreachableClosesTheLoadingDialog() {
		ui.login("13800000001", "123456");
		// Both requests the centre makes are made to fail, and the failure path must still dismiss
		// the loading dialog.
		AppTestRunner.down("/User/PersonalCenter", "/redPackage/getRecommendRed.do");
		ui.click("iv_personal_center");
		assertTrue(ui.until(() -> "网络连接失败，请检查网络".equals(UiDriver.toast())));
		assertNull(ui.dialog());
	}

	@Test
	public void badgeCapsAt99() {
		for (int i = 0; i < 100; i++) {
			st.byId(1).invitePackets.add(1.0);
		}
		centre("13800000001");
		// With 100 extra invite packets the count exceeds 99, so the badge shows "99+" instead of
		// the number.
		assertEquals("99+", ui.text("tv_notice_num"));
	}

	@Test
	public void guestGetsNotLoggedInDialogWhoseConfirmOpensLogin() {
		centre(null);
		ui.click("ll_red_record");
		assertNotNull(ui.dialog());
		assertTrue(ui.texts().contains("您当前是游客身份，请先登录"));
		// queding is the dialog's confirm button; it takes the guest to LoginActivity.
		ui.click("queding");
		assertTrue(ui.current() instanceof LoginActivity);
	}

	@Test
	public void agentSeesAreaEntryAndWithdrawsWithPin() {
		centre("13800000004");
		// User 4 is an agent: the area entry shows and the ad entry does not.
		assertTrue(shown("ll_area"));
		assertTrue(!shown("ll_title_rightimage"));
		ui.click("bt_withdraw");
		// User 4 has a seeded pin, so withdrawing opens the method selector directly.
		assertTrue(ui.current() instanceof WithdrawSelectActivity);
	}

	@Test
	public void recordsListedNewestFirst() {
		centre("13800000002");
		ui.click("ll_red_record");
		assertTrue(ui.pump(1) instanceof RedPacketRecordActivity);
		assertEquals(2, rows("lv_red_packet_record"));
		// Two records a minute apart, with 12:01 first: newest first.
		assertEquals("老王烧烤 开业大酬宾 专属红包  2025-01-03 12:01 +1.88元", ui.row("lv_red_packet_record", 0));
		assertEquals("老王烧烤 开业大酬宾 广告红包  2025-01-03 12:00 +1.23元", ui.row("lv_red_packet_record", 1));
		ui.click("iv_title_leftimage");
		assertTrue(ui.current() instanceof PersonalCenterActivity);
	}

	@Test
	public void advertiserSeesAdsAndWhoReceivedOne() {
		centre("13800000003");
		assertTrue(shown("ll_title_rightimage"));
		ui.click("ll_title_rightimage");
		assertTrue(ui.pump(1) instanceof AdServingActivity);
		assertEquals(4, rows("lv_ad_serving"));
		assertEquals("老王烧烤 开业大酬宾 已上线 2025-01-01", ui.row("lv_ad_serving", 0));
		assertEquals("老王超市 新品上架 审核中 2025-01-07", ui.row("lv_ad_serving", 2));
		assertEquals("老王烧烤 元旦活动 已下线 2024-12-28", ui.row("lv_ad_serving", 3));
		ui.item("lv_ad_serving", 0);
		// If the pump does not land on AdServingActivity the title compares against "", so the
		// test fails here on the assertion.
		assertEquals("投放详情", ui.pump(1) instanceof AdServingActivity ? ui.text("tv_title_text") : "");
		// Clicking an ad reloads the same activity in detail mode, listing the two users who
		// received that ad.
		assertEquals(2, rows("lv_ad_serving"));
		assertEquals("新用户 2025-01-04 广东省深圳市宝安区", ui.row("lv_ad_serving", 0));
		assertEquals("小红 2025-01-03 广东省广州市天河区", ui.row("lv_ad_serving", 1));
	}

	@Test
	public void feedbackRefusesEmptyTextThenStoresIt() {
		centre("13800000001");
		ui.click("ll_feedback");
		assertTrue(ui.pump(1) instanceof FeedBackActivity);
		ui.click("bt_feedback");
		assertEquals("请输入您要提交的内容", UiDriver.toast());
		// The empty submit is refused on the device, so the server stores nothing.
		assertTrue(st.suggestions.isEmpty());
		ui.type("et_feedback_detail", "希望多一些红包");
		ui.click("bt_feedback");
		assertEquals(1, st.suggestions.size());
		assertEquals("希望多一些红包", st.suggestions.get(0).content);
		// The stored suggestion carries the logged-in user's id, 1.
		assertEquals(1, st.suggestions.get(0).userId);
		assertEquals("提交成功，感谢您的反馈", UiDriver.toast());
		assertTrue(ui.pump(1) instanceof PersonalCenterActivity);
	}

	@Test
	public void aboutUsShowsNameAndVersion() {
		centre("13800000001");
		ui.click("ll_about_us");
		assertTrue(ui.pump(1) instanceof AboutUsActivity);
		assertEquals("快点", ui.text("tv_app_name"));
		assertEquals("版本 1.0.1", ui.text("tv_version"));
	}
}

/*
 * Covers pay-password setup and change, withdrawals to Alipay and WeChat, and navigation between
 * the bank-card screens. Checks cover both what the app shows and what the stub server recorded: a
 * user's pin, their balance and the withdrawals list. The helpers build on each other. center logs
 * in and waits for the personal-centre reply. withdraw goes on from there to fill the Alipay form.
 * pin types a six-digit code and pumps so the password screen can act on a full entry. Each test
 * starts from the reset seed, where user 1 has no pin while users 2, 3 and 4 do.
 */
package activity.com.packetvision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.com.packetvision.activity.AddBankcardDetailActivity;
import activity.com.packetvision.activity.BankCardWithdrawaActivity;
import activity.com.packetvision.activity.BankManageActivity;
import activity.com.packetvision.activity.BankSelectActivity;
import activity.com.packetvision.activity.PayPasswordActivity;
import activity.com.packetvision.activity.PersonalCenterActivity;
import activity.com.packetvision.activity.SetPayPasswordActivity;
import activity.com.packetvision.activity.WithdrawActivity;
import activity.com.packetvision.activity.WithdrawSelectActivity;
import activity.com.packetvision.activity.WxBandingActivity;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubserver.State;

@RunWith(AppTestRunner.class)
public class PayTest {
	private final UiDriver ui = new UiDriver();

	@Before
	public void reset() throws Exception {
		AppTestRunner.server.reset();
	}

	/**
	 * Reads the server's own record, so assertions see what the server stored rather than anything
	 * the app cached.
	 */
	private State.User user(int id) {
		return AppTestRunner.server.state.byId(id);
	}

	/** Logs in through LoginActivity and opens the personal centre from the home screen. */
	private void center(String phone) {
		ui.login(phone, "123456");
		ui.click("iv_personal_center");
		// TotalIncome is written to prefs only when the centre's reply arrives; the boolean from
		// until is ignored, so the assertion below is the check.
		ui.until(() -> !MyApplication.getInstance().preferences.getString("TotalIncome", "").isEmpty());
		assertTrue(ui.current() instanceof PersonalCenterActivity);
	}

	private void pin(String pin) {
		ui.type("pet_pwd", pin);
		// Typing the sixth digit triggers the password screen's next step; the pump lets that step
		// and any request it sends run.
		ui.pump(0.5);
	}

	/** Waits for a toast starting with the text (a reply's message) and checks it came. */
	private void toast(String text) {
		ui.until(() -> String.valueOf(UiDriver.toast()).startsWith(text));
		// String.valueOf turns a missing toast into the text "null", so the check fails with a
		// message instead of throwing.
		assertTrue(UiDriver.toast(), String.valueOf(UiDriver.toast()).startsWith(text));
	}

	/** Personal centre → 提现 → 支付宝, account and name typed, 确认提现. */
	private void withdraw(String phone, String name) {
		center(phone);
		ui.click("bt_withdraw");
		ui.click("ll_alipay");
		assertTrue(ui.current() instanceof WithdrawActivity);
		assertEquals("提现至支付宝", ui.text("tv_title_text"));
		ui.type("et_withdraw_number", "wang@example.com");
		ui.type("et_withdraw_username", name);
		// No amount is typed, so the amount already in et_withdraw_money is used.
		ui.click("bt_whthdraw_ok");
	}

	@Test
	public void setPinAskedBeforeWithdrawMismatchRestarts() {
		center("13800000001");
		ui.click("bt_withdraw");
		// User 1 has no pin, so withdrawing redirects to pin setup with a prompt instead of
		// opening the method selector.
		assertEquals("请先设置支付密码", UiDriver.toast());
		assertTrue(ui.current() instanceof SetPayPasswordActivity);
		assertEquals("设置支付密码", ui.text("tv_title_text"));
		pin("111111");
		assertEquals("请再次输入您的支付密码", ui.text("tv_pay_tip"));
		pin("222222");
		assertEquals("您输入的两次密码不相同", UiDriver.toast());
		// Two different entries send the screen back to the first prompt, and the server's pin
		// stays empty.
		assertEquals("请设置您的支付密码", ui.text("tv_pay_tip"));
		assertEquals("", user(1).pin);
		pin("135790");
		pin("135790");
		ui.until(() -> ui.current() instanceof PersonalCenterActivity);
		assertEquals("135790", user(1).pin);
		// A matching pair is stored on the server and also flips the HasPin preference that the
		// centre checks before withdrawing.
		assertTrue(MyApplication.getInstance().preferences.getBoolean("HasPin", false));
		assertTrue(ui.current() instanceof PersonalCenterActivity);
		ui.click("bt_withdraw");
		assertTrue(ui.current() instanceof WithdrawSelectActivity);
	}

	@Test
	public void modifyPinRefusesWrongOldAndSameNew() {
		center("13800000002");
		ui.start(SetPayPasswordActivity.class);
		// User 2 already has a pin, so the same screen opens in modify mode and first asks for the
		// old pin.
		assertEquals("修改支付密码", ui.text("tv_title_text"));
		pin("000000");
		// The wrong old pin is refused by the server, so the test waits for that reply's toast.
		toast("支付密码错误");
		assertEquals("请输入您的支付密码，以验证身份", ui.text("tv_pay_tip"));
		pin("123456");
		ui.until(() -> ui.text("tv_pay_tip").equals("请输入您新的支付密码"));
		assertEquals("请输入您新的支付密码", ui.text("tv_pay_tip"));
		pin("123456");
		// Asserted with no wait: a new pin equal to the old one is refused on the device, before
		// any request.
		assertEquals("您输入的新旧密码不能相同", UiDriver.toast());
		pin("123456");
		// After that refusal the screen is back at the verification step, so the old pin must be
		// entered and checked again.
		ui.until(() -> ui.text("tv_pay_tip").equals("请输入您新的支付密码"));
		pin("654321");
		assertEquals("请再次输入您的新支付密码", ui.text("tv_pay_tip"));
		pin("654321");
		toast("支付密码修改成功");
		assertEquals("654321", user(2).pin);
		assertTrue(ui.current() instanceof PersonalCenterActivity);
	}

	@Test
	public void withdrawToAlipayMovesTheMoney() {
		withdraw("13800000003", "王小明");
		assertTrue(ui.current() instanceof PayPasswordActivity);
		pin("666666");
		toast("提现成功");
		assertTrue(ui.current() instanceof WithdrawActivity);
		// User 3 starts at 100.0, and the confirmed withdrawal leaves 90.0 on the server.
		assertEquals(90.0, user(3).balance, 0.001);
		assertEquals(1, AppTestRunner.server.state.withdrawals.size());
		assertEquals("wang@example.com", AppTestRunner.server.state.withdrawals.get(0).account);
		ui.current().onBackPressed();
		ui.pump(1);
		ui.current().onBackPressed();
		ui.pump(1);
		ui.click("iv_personal_center");
		// Going back twice reaches home; reopening the centre refetches, and the new balance shows
		// with three decimals, 90.0 as ￥90.000.
		ui.until(() -> ui.text("tv_totle_income").equals("￥90.000"));
		assertEquals("￥90.000", ui.text("tv_totle_income"));
	}

	@Test
	public void withdrawWithWrongPinRefused() {
		withdraw("13800000003", "王小明");
		pin("111111");
		toast("支付密码错误");
		// A refused pin leaves the server balance untouched at 100.0.
		assertEquals(100.0, user(3).balance, 0.001);
	}

	@Test
	public void amountOverBalanceRefusedBeforeAnyRequest() {
		withdraw("13800000002", "王小明");
		// User 2's balance of 3.2 is below the pre-filled 9, so the form refuses on the device and
		// never reaches the pin screen.
		assertEquals("提现金额不能大于红包总余额", UiDriver.toast());
		assertTrue(ui.current() instanceof WithdrawActivity);
		assertEquals("9", ui.text("et_withdraw_money"));
		assertEquals(3.2, user(2).balance, 0.001);
	}

	@Test
	public void nonChineseNameRefused() {
		withdraw("13800000003", "Wang");
		// A name with no Chinese characters is refused before the pin screen.
		assertEquals("认证的姓名必须为中文", UiDriver.toast());
		assertTrue(ui.current() instanceof WithdrawActivity);
	}

	@Test
	public void weChatTransferWithPin() {
		center("13800000004");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WxBandingActivity.class);
		i.putExtra("nickname", "微信小李");
		// The extras stand in for a WeChat authorisation result, and the avatar URL points at the
		// stub server's port so the image can load.
		i.putExtra("headimgurl", "http://127.0.0.1:" + AppTestRunner.server.getPort() + "/img/wx.png");
		ui.start(i);
		ui.pump(2);
		assertEquals("微信小李", ui.text("tv_wx_name"));
		assertNotNull(((ImageView) ui.view("iv_wx_img")).getDrawable());
		ui.click("bt_whthdraw_ok");
		// Confirming before an amount is picked only shows a prompt.
		assertEquals("请选择转账金额", UiDriver.toast());
		ui.click("bt_onethousand");
		ui.click("bt_whthdraw_ok");
		pin("888888");
		toast("提现成功");
		// After the amount button and user 4's pin, the server's balance for user 4 is 25.0 and
		// the recorded way is WeChat.
		assertEquals(25.0, user(4).balance, 0.001);
		assertEquals("微信", AppTestRunner.server.state.withdrawals.get(0).way);
	}

	@Test
	public void bankCardScreensOpenEachOther() {
		ui.start(WithdrawSelectActivity.class);
		ui.click("ll_wechat");
		// In the method selector, the WeChat entry only shows the coming-soon toast and opens
		// nothing.
		assertEquals("敬请期待", UiDriver.toast());
		ui.click("ll_others");
		assertTrue(ui.current() instanceof BankCardWithdrawaActivity);
		ui.click("ll_select_bankcard");
		assertTrue(ui.current() instanceof BankSelectActivity);
		assertEquals(3, ((ListView) ui.view("lv_bank_manage")).getAdapter().getCount());
		ui.click("iv_title_rightimage");
		assertTrue(ui.current() instanceof AddBankcardDetailActivity);
		ui.click("bt_add_bankcard");
		assertTrue(ui.current() instanceof BankSelectActivity);
		ui.start(BankManageActivity.class);
		ListView list = (ListView) ui.view("lv_bank_manage");
		// Calls the long-click listener directly with a row the adapter builds for position 0,
		// instead of simulating a long-press gesture.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.tv_cancle).performClick();
		// The popup's cancel view dismisses it.
		assertTrue(!popup.isShowing());
		ui.click("iv_title_rightimage");
		assertTrue(ui.current() instanceof AddBankcardDetailActivity);
	}
}

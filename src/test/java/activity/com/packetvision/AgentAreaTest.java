/*
 * UI tests that drive the app through UiDriver against AppTestRunner's shared stub server. Each
 * test logs in as an agent or a non-agent account and opens the areas screen from the personal
 * center. The tests check income totals, the area list, the per-area bill list grouped by month
 * and paged to its end, and what happens when income endpoints fail. Before each test, reset
 * restores the server state and AppState.userType and wraps the area-details handler to count its
 * requests; the paging test uses that count to see when loading stops.
 */
package activity.com.packetvision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import activity.com.packetvision.activity.AreaActivity;
import activity.com.packetvision.activity.AreaDetailsActivity;
import activity.com.packetvision.activity.HomeActivity;
import activity.com.packetvision.util.AppState;

import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.text.SimpleDateFormat;
import java.util.Date;

import stubserver.AgentApi;
import stubserver.State;
import stubserver.StubServer;

/** Issue 10: an agent's income, areas and area bills. */
@RunWith(AppTestRunner.class)
public class AgentAreaTest {
	private final UiDriver ui = new UiDriver();
	/**
	 * This is the stub server's mutable data. Tests add entries to it, and reset restores it
	 * before the next test.
	 */
	private final State st = AppTestRunner.server.state;
	private StubServer.Handler details;
	/**
	 * Counts calls to /Agent/AreaDetails. It is an instance field, so each test starts again from
	 * 0.
	 */
	private int detailRequests;

	@Before
	public void reset() throws Exception {
		AppTestRunner.server.reset();
		AppState.userType = 0;
		// The original handler is captured before it is replaced, so the wrapper delegates to it
		// instead of calling itself.
		details = AppTestRunner.server.handlers.get("/Agent/AreaDetails");
		AppTestRunner.server.on("/Agent/AreaDetails", r -> {
			detailRequests++;
			return details.handle(r);
		});
	}

	private void openAreas(String phone) {
		ui.login(phone, "123456");
		// Waits until HomeActivity is current, so the click reaches the home screen's view.
		assertTrue(ui.until(() -> ui.current() instanceof HomeActivity));
		ui.click("iv_personal_center");
	}

	private static AgentApi.Entry entry(long daysAgo, double money) {
		AgentApi.Entry e = new AgentApi.Entry();
		// For example, daysAgo 1 subtracts 86,400,000 ms (24 hours), which gives yesterday at the
		// current clock time in local time.
		e.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
		e.money = money;
		return e;
	}

	@Test
	public void incomeAndAreasShown() {
		// Area 2 gets today's 1.5 and area 1 gets yesterday's 0.25; these show up as
		// tv_today_income ￥1.5 and tv_yestoday ￥0.25.
		st.agents.get(0).areas.get(2).income.add(entry(0, 1.5));
		st.agents.get(0).areas.get(1).income.add(entry(1, 0.25));
		st.pay(st.byId(4), 1, 0.3, 1);
		openAreas("13800000004");
		ui.click("ll_area");
		// Waiting for three rows and a non-zero tv_tadys makes sure the income reply has arrived
		// before the texts are read.
		assertTrue(ui.until(() -> ui.current() instanceof AreaActivity && ((ListView) ui.view("list_view")).getCount() == 3 && !ui.text("tv_tadys").equals("0")));
		assertEquals("￥0.25 ￥1.5 ￥41.6 ￥40.1 1 5", String.join(" ", ui.text("tv_yestoday"), ui.text("tv_today_income"), ui.text("tv_totle_income"),
				ui.text("tv_balance"), ui.text("tv_tadys"), ui.text("tv_today_number")));
		assertEquals("深圳市|天河区|海南省", ui.row("list_view", 0) + "|" + ui.row("list_view", 1) + "|" + ui.row("list_view", 2));
		// Row 2 is 海南省, so its details screen opens with Degree 1 and a Province extra rather than
		// City.
		ui.item("list_view", 2);
		assertTrue(ui.until(() -> ui.current() instanceof AreaDetailsActivity && !ui.text("tv_area_income").equals("￥0")));
		assertEquals(1, ui.current().getIntent().getIntExtra("Degree", 0));
		assertEquals("海南省", ui.current().getIntent().getStringExtra("Province"));
		assertEquals("海南省 ￥1.5 ￥9.0", ui.text("tv_title_text") + " " + ui.text("tv_areayestoday") + " " + ui.text("tv_area_income"));
	}

	@Test
	public void billsByMonthPagedToTheEnd() {
		openAreas("13800000004");
		ui.click("ll_area");
		assertTrue(ui.until(() -> ((ListView) ui.view("list_view")).getCount() == 3));
		ui.item("list_view", 0);
		assertEquals("深圳市", ui.current().getIntent().getStringExtra("City"));
		ListView bills = (ListView) ui.view("act_wat_deposit");
		// More than 6 rows means the first page has arrived. Row 0 is a month header with its
		// total, and row 1 is an entry under it showing date, time and amount.
		assertTrue(ui.until(() -> bills.getCount() > 6));
		assertEquals("1月 ￥13.600", ui.row("act_wat_deposit", 0));
		assertEquals("2025-01-09 20:10 ￥3.200", ui.row("act_wat_deposit", 1));
		assertEquals("12月 ￥10.000", ui.row("act_wat_deposit", 6));
		ui.scrollToEnd("act_wat_deposit");
		assertTrue(ui.until(() -> bills.getCount() > 12));
		ui.scrollToEnd("act_wat_deposit");
		// Three requests means the initial page plus one for each of the two scrolls to the end.
		assertTrue(ui.until(() -> detailRequests == 3));
		// Pumping lets the third reply render before rows 12 to 15 are read.
		ui.pump(2);
		assertEquals("11月 ￥4.750", ui.row("act_wat_deposit", 12));
		assertEquals("2024-11-05 10:25 ￥0.850", ui.row("act_wat_deposit", 15));
		// A third scroll makes no new request and the count stays at 16, which shows the list
		// stops paging once the data runs out.
		ui.scrollToEnd("act_wat_deposit");
		assertEquals(3, detailRequests);
		assertEquals(16, bills.getCount());
	}

	@Test
	public void aMonthOfAnotherYearJoinsItsMonthGroup() {
		AgentApi.Entry old = new AgentApi.Entry();
		old.time = "2024-01-15 10:00:00";
		old.money = 0.5;
		// A January entry from another year is added to area 1.
		st.agents.get(0).areas.get(1).income.add(old);
		openAreas("13800000004");
		ui.click("ll_area");
		assertTrue(ui.until(() -> ((ListView) ui.view("list_view")).getCount() == 3));
		ui.item("list_view", 1);
		ListView bills = (ListView) ui.view("act_wat_deposit");
		assertTrue(ui.until(() -> bills.getCount() == 7));
		// The header total of 2.500 includes the 0.500 from 2024, so that entry joins the current
		// 1月 group instead of starting its own.
		assertEquals("1月 ￥2.500", ui.row("act_wat_deposit", 0));
		// It sorts as the last entry of the 1月 group, just before the 12月 header at row 4.
		assertEquals("2024-01-15 10:00 ￥0.500", ui.row("act_wat_deposit", 3));
		assertEquals("12月 ￥2.000", ui.row("act_wat_deposit", 4));
	}

	@Test
	public void failedIncomeRequestsCloseTheLoadingDialog() {
		// With the income endpoint down, the area list still fills, but the failure toast must
		// show and the loading dialog must close.
		AppTestRunner.down("/Agent/Income");
		openAreas("13800000004");
		ui.click("ll_area");
		assertTrue(ui.until(() -> ((ListView) ui.view("list_view")).getCount() == 3));
		assertEquals("网络连接失败，请检查网络", UiDriver.toast());
		assertNull(ui.dialog());
		// The area income endpoint fails as well, yet the bill list still fills from AreaDetails
		// and no dialog is left open.
		AppTestRunner.down("/Agent/AreaIncome");
		ui.item("list_view", 0);
		assertTrue(ui.until(() -> ui.current() instanceof AreaDetailsActivity && ((ListView) ui.view("act_wat_deposit")).getCount() > 6));
		assertNull(ui.dialog());
	}

	@Test
	public void nonAgentIsRefused() {
		openAreas("13800000001");
		// Account 1 is not an agent, so the area entry is hidden and AreaActivity is started
		// directly to test the refusal reply.
		assertEquals(View.GONE, ui.view("ll_area").getVisibility());
		ui.start(AreaActivity.class);
		assertTrue(ui.until(() -> "数据异常，请稍后再试".equals(UiDriver.toast())));
		ui.settle(); // both replies show this toast; only Income's closes the dialog
		assertNull(ui.dialog());
		// After the refusal, the totals stay at ￥0 and the list stays empty.
		assertEquals("￥0", ui.text("tv_today_income"));
		assertEquals(0, ((ListView) ui.view("list_view")).getCount());
	}
}

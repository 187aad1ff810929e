/*
 * Checks where MainActivity leads on launch depending on the isFirst and isLogin preferences,
 * along with back-key handling on the start and login screens and the guide pager's dots. Each
 * test writes the preferences with commit() before starting MainActivity, which reads them when it
 * starts. Each test then lets about two seconds of clock run so that the start screen hands over.
 */
package activity.com.packetvision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import activity.com.packetvision.activity.HomeActivity;
import activity.com.packetvision.activity.LoginActivity;
import activity.com.packetvision.activity.MainActivity;
import activity.com.packetvision.activity.SplashActivity;
import activity.com.packetvision.activity.StartSplashActivity;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class StartTest {
	private final UiDriver ui = new UiDriver();

	@Test
	public void firstRunShowsTheGuide() {
		ui.start(MainActivity.class);
		// With isFirst never set, the guide is on top two seconds later; pump returns the screen
		// on top at that moment.
		assertTrue(ui.pump(2) instanceof SplashActivity);
	}

	@Test
	public void laterRunGoesToLoginOrHome() {
		MyApplication.getInstance().editor.putBoolean("isFirst", false).commit();
		ui.start(MainActivity.class);
		assertTrue(ui.pump(2) instanceof LoginActivity);
		MyApplication.getInstance().editor.putBoolean("isLogin", true).commit();
		// Starting MainActivity again pushes it above the login screen on the driver's stack.
		ui.start(MainActivity.class);
		assertTrue(ui.pump(2) instanceof HomeActivity);
	}

	@Test
	public void backOnTheStartScreenDoesNotShowItAgain() {
		MyApplication.getInstance().editor.putBoolean("isFirst", false).commit();
		ui.start(MainActivity.class);
		ui.pump(0.5);
		assertTrue(ui.current() instanceof StartSplashActivity);
		ui.backKey();
		ui.pump(2);
		// The log gets one entry per started screen, so a single StartSplashActivity shows that
		// the back key did not start it again.
		assertEquals(1, java.util.Collections.frequency(ui.log, "StartSplashActivity"));
	}

	@Test
	public void backKeyTwiceOnLoginLeavesTheApp() {
		MyApplication.getInstance().editor.putBoolean("isFirst", false).commit();
		ui.start(MainActivity.class);
		ui.pump(2);
		ui.pressBack(); // the second press follows inside the app's 2 s window, however busy the machine
		assertTrue(ui.current() instanceof LoginActivity);
		assertEquals("再按一次返回键退出快点", UiDriver.toast());
		ui.backKey();
		// The second press finishes LoginActivity and follow() drops it, leaving the stack empty.
		assertNull(ui.current());
	}

	@Test
	public void guideDotsFollowThePageAndSkipStoresIsFirst() {
		SplashActivity splash = (SplashActivity) ui.start(SplashActivity.class);
		ViewPager pager = (ViewPager) ui.view("iv_welcome");
		LinearLayout dots = (LinearLayout) ui.view("ll_dots");
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(4, dots.getChildCount());
		assertTrue(dots.getChildAt(0).isSelected());
		// Nothing draws in the test, so the pager's smooth scroll only advances when computeScroll
		// is called; 50 steps of 0.1 s give it five seconds of clock.
		pager.setCurrentItem(2, true);
		for (int i = 0; i < 50; i++) {
			ui.pump(0.1);
			pager.computeScroll();
		}
		assertTrue(dots.getChildAt(2).isSelected());
		assertFalse(dots.getChildAt(0).isSelected());
		// ui.click lets one second run, during which follow() starts LoginActivity.
		ui.click("tv_ignore");
		assertFalse(MyApplication.getInstance().preferences.getBoolean("isFirst", true));
		assertTrue(ui.current() instanceof LoginActivity);
		assertTrue(splash.isFinishing());
	}
}

package activity.com.packetvision;

import static org.robolectric.Shadows.shadowOf;

import activity.com.packetvision.activity.MainActivity;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

import com.amap.api.location.AMapLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;
import java.util.Locale;

/**
 * The app's start: launches MainActivity in Robolectric against the stand-in server, follows every screen,
 * prints its class and visible texts and saves a PNG of it under target/screens/. Optional user steps come
 * from -Dsteps="click id; type id text; item id n; scroll list-id; back; wait seconds; location lat lng province city district; pref key value".
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppRun {
	private final UiDriver ui = new UiDriver();
	private int shots;

	@Test
	public void run() throws Exception {
		System.out.println("stand-in server on port " + AppTestRunner.server.getPort());
		ui.start(MainActivity.class);
		show("start");
		ui.pump(3);
		show("started");
		String steps = System.getProperty("steps", "");
		for (String step : steps.split(";")) {
			String[] w = step.trim().split("\\s+");
			if (w[0].isEmpty()) {
				continue;
			}
			switch (w[0]) {
			case "click":
				ui.click(w[1]);
				break;
			case "type":
				ui.type(w[1], step.trim().substring(step.trim().indexOf(w[1]) + w[1].length()).trim());
				break;
			case "item":
				ui.item(w[1], Integer.parseInt(w[2]));
				break;
			case "scroll":
				ui.scrollToEnd(w[1]);
				break;
			case "back":
				ui.current().onBackPressed();
				break;
			case "wait":
				break;
			case "pref":
				MyApplication.getInstance().editor.putString(w[1], w[2]).commit();
				break;
			case "location":
				fix(Double.parseDouble(w[1]), Double.parseDouble(w[2]), w[3], w[4], w[5]);
				break;
			default:
				throw new IllegalArgumentException("unknown step " + step);
			}
			ui.pump(w[0].equals("wait") ? Double.parseDouble(w[1]) : 2);
			show(w[0] + "-" + (w.length > 1 ? w[1] : ""));
		}
		System.out.println("screens: " + ui.log);
	}

	/** A location fix, as the device's provider and geocoder would give it. */
	static void fix(double lat, double lng, String province, String city, String district) {
		Address address = new Address(Locale.CHINA);
		address.setAdminArea(province);
		address.setLocality(city);
		address.setSubLocality(district);
		address.setLatitude(lat);
		address.setLongitude(lng);
		shadowOf(AMapLocation.geocoder(RuntimeEnvironment.getApplication())).setFromLocation(Collections.singletonList(address));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(location);
	}

	private void show(String step) throws Exception {
		if (ui.current() == null) {
			System.out.println("[" + step + "] no screen");
			return;
		}
		String name = String.format(Locale.ROOT, "%02d-%s", ++shots, ui.current().getClass().getSimpleName());
		System.out.println("[" + step + "] " + ui.current().getClass().getName() + ":" + ui.texts());
		System.out.println("  -> " + ui.shot(name));
	}
}

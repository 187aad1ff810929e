/*
 * Checks code that ships with the app but sits outside its own screens. These are the panorama
 * indoor-album plug-in inside its example activity, resource decoding through ContentUrlExample,
 * the BitmapCache class loaded by name from the com.google.a.a package, and FileCache's file and
 * properties helpers. The panorama test walks the plug-in's view tree by child index, so a change
 * to that layout breaks it. The others use plain temporary files, bitmaps and reflection, and need
 * neither the stub server nor a login.
 */
package activity.com.packetvision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import activity.com.packetvision.activity.IndoorAlbumExampleActivity;
import activity.com.packetvision.util.ContentUrlExample;
import activity.com.packetvision.util.FileCache;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.panosdk.plugin.indoor.view.IndoorAlbumView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.Map;

/** The panorama indoor plug-in through its example host, the bundled com.google.a.a library and FileCache's rules. */
@RunWith(AppTestRunner.class)
public class PluginLibraryTest {
	private final UiDriver ui = new UiDriver();

	@Test
	public void indoorStripListsEntranceFirstAndExitRestoresThePanorama() {
		ui.start(IndoorAlbumExampleActivity.class);
		// The PanoramaView is the second child of the example layout.
		final PanoramaView pano = (PanoramaView) ((ViewGroup) ui.view("ll_indoor_example")).getChildAt(1);
		// The indoor strip is added to the panorama after load, so the test waits for it before
		// walking the tree.
		assertTrue(ui.until(() -> pano.getChildCount() > 0));
		IndoorAlbumView strip = (IndoorAlbumView) pano.getChildAt(0);
		// The strip's second child wraps the item row; each item's second child is its label.
		ViewGroup items = (ViewGroup) ((ViewGroup) strip.getChildAt(1)).getChildAt(0);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < items.getChildCount(); i++) {
			names.append(((TextView) ((ViewGroup) items.getChildAt(i)).getChildAt(1)).getText()).append(' ');
		}
		// The loop appends a space after every label, which accounts for the trailing space.
		assertEquals("正门 大堂 前台 会议室 ", names.toString());
		items.getChildAt(2).performClick();
		// Clicking the third item switches the panorama to that item's uid.
		assertEquals("stub-pano-0001-f1b", pano.getPanoramaUid());
		ui.click("bt_indoor_hide");
		assertEquals(View.GONE, strip.getVisibility());
		ui.click("bt_indoor_restore");
		assertEquals(View.VISIBLE, strip.getVisibility());
		strip.getChildAt(0).performClick();
		// The strip's first child is the exit control; it removes the strip and puts back the
		// host's PANORAMA_UID.
		assertEquals(0, pano.getChildCount());
		assertEquals(IndoorAlbumExampleActivity.PANORAMA_UID, pano.getPanoramaUid());
	}

	@Test
	public void libraryDecodesAnAndroidResourceUrl() throws Exception {
		Bitmap icon = ContentUrlExample.decodeResource(RuntimeEnvironment.getApplication(), R.mipmap.ic_launcher);
		assertEquals(48, icon.getWidth());
		assertEquals(48, icon.getHeight());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void bitmapCacheEvictsTheLeastRecentlyUsedPastItsSize() throws Exception {
		Constructor<?> c = Class.forName("com.google.a.a.BitmapCache").getConstructor(long.class);
		c.setAccessible(true);
		// The maximum size is in bytes: 3 × 10 × 10 × 4 = 1200, exactly three 10×10 ARGB_8888
		// bitmaps at 400 bytes each.
		Map<String, Bitmap> cache = (Map<String, Bitmap>) c.newInstance(3 * 10 * 10 * 4L);
		for (String k : new String[] { "a", "b", "c" }) {
			cache.put(k, Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		}
		// Reading "a" makes it the most recently used entry, which leaves "b" as the eldest.
		assertNotNull(cache.get("a"));
		cache.put("d", Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		// Adding "d" would take the total to 1600 bytes, over 1200, so the least recently used
		// entry "b" is evicted.
		assertNull(cache.get("b"));
		assertEquals(3, cache.size());
		assertTrue(cache.containsKey("a") && cache.containsKey("c") && cache.containsKey("d"));
	}

	@Test
	public void fileCacheCopiesMovesAndKeepsProperties() throws Exception {
		File dir = Files.createTempDirectory("filecache").toFile();
		File src = new File(dir, "a.txt"), copy = new File(dir, "b.txt"), moved = new File(dir, "c.txt");
		Files.write(src.toPath(), "红包".getBytes("UTF-8"));
		// With false the source is copied and kept.
		assertTrue(FileCache.moveFile(src.getPath(), copy.getPath(), false));
		assertTrue(src.exists());
		// With true the source is deleted after the move, and the UTF-8 content arrives unchanged.
		assertTrue(FileCache.moveFileByPath(copy.getPath(), moved.getPath(), true));
		assertFalse(copy.exists());
		assertEquals("红包", new String(Files.readAllBytes(moved.toPath()), "UTF-8"));
		// The source no longer exists, so the move reports false instead of throwing.
		assertFalse(FileCache.moveFile(copy.getPath(), src.getPath(), true));
		String props = new File(dir, "p.properties").getPath();
		FileCache.saveProperty(props, "token", "t1", null);
		FileCache.saveProperty(props, "city", "深圳市", null);
		assertEquals("t1", FileCache.getProperty(props, "token", ""));
		assertEquals("深圳市", FileCache.loadProperties(props, null).get("city"));
		// A key never saved returns the caller's default.
		assertEquals("none", FileCache.getProperty(props, "phone", "none"));
	}
}

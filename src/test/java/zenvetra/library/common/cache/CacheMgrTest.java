package zenvetra.library.common.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import host.Phone;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import zenvetra.library.common.base.BaseApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CacheMgrTest {

	/** The key Volley's ImageLoader passes for get(url, listener): "#W<w>#H<h>#S<scaleType>" + url. */
	private static final String KEY = "#W0#H0#S7http://127.0.0.1/upload/start.png";

	private String dir;

	/** The singleton would otherwise keep the cache folder of an earlier test's application. */
	@Before
	public void setUp() throws Exception {
		Field instance = CacheMgr.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		instance.set(null, null);
		dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img").getAbsolutePath();
	}

	/** HttpMgr gives CacheMgr to Volley's ImageLoader: a fetched image is served from memory, and from disk once memory is cleared. */
	@Test
	public void putBitmapIsFoundInMemoryThenOnDisk() {
		CacheMgr cache = CacheMgr.getInstance(dir);
		Bitmap bmp = bitmap(Color.RED);
		cache.putBitmap(KEY, bmp);
		assertSame(bmp, cache.getBitmap(KEY));
		assertSame(cache, CacheMgr.getInstance(null));

		cache.clearCache();
		Bitmap fromDisk = cache.getBitmap(KEY);
		assertNotNull("not kept on disk", fromDisk);
		assertEquals(4, fromDisk.getWidth());
		assertEquals(Color.RED, fromDisk.getPixel(1, 1));
	}

	@Test
	public void firstImageUnderAKeyStaysAndEmptyPutsAreIgnored() {
		assertNull(CacheMgr.getInstance(null));
		CacheMgr cache = CacheMgr.getInstance(dir);
		Bitmap first = bitmap(Color.RED);
		cache.putBitmap("a", first);
		cache.putBitmap("a", bitmap(Color.BLUE));
		assertSame(first, cache.getBitmap("a"));
		cache.clearCache();
		assertEquals(Color.RED, cache.getBitmap("a").getPixel(0, 0));

		cache.putBitmap("", first);
		cache.putBitmap("b", null);
		assertNull(cache.getBitmap(""));
		assertNull(cache.getBitmap("b"));
	}

	/** Memory counts an image in kilobytes, as its capacity: an image of twice the capacity's number in bytes stays. */
	@Test
	public void anImageWellWithinTheCapacityStaysInMemory() {
		CacheMgr cache = CacheMgr.getInstance(dir);
		int side = (int) Math.sqrt(Runtime.getRuntime().maxMemory() / 1536 / 4);
		Bitmap big = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		cache.putBitmap(KEY, big);
		assertSame(big, cache.getBitmap(KEY));
	}

	/** Volley answers a load that is not cached at once, without a bitmap; a listener without a view takes it. */
	@Test
	public void anUncachedLoadWithoutAViewIsAnsweredQuietly() {
		String url = "http://127.0.0.1:9/pic/none.png";
		ImageLoader loader = new ImageLoader(Volley.newRequestQueue(RuntimeEnvironment.getApplication()), CacheMgr.getInstance(dir));
		assertNull(loader.get(url, new ZenvetraImageListenerEx(url, null)).getBitmap());
	}

	/** A view rebound to an image shown at once keeps it when the earlier image's load ends. */
	@Test
	public void aReboundViewKeepsItsImageWhenTheOldLoadEnds() throws Exception {
		CacheMgr cache = CacheMgr.getInstance(dir);
		String oldPic = png("old.png", Color.RED);
		String newPic = png("new.png", Color.BLUE);
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		view.setTag(newPic);
		cache.getLocalBitmap(new ZenvetraImageListener(newPic, view), newPic, 0, 0);
		assertTrue(Phone.runUntil(() -> view.getDrawable() != null, 10000));

		boolean[] oldDone = { false };
		view.setTag(oldPic);
		cache.getLocalBitmap(new ZenvetraImageListener(oldPic, view) {
			public void onSuccess(Bitmap bitmap) {
				super.onSuccess(bitmap);
				oldDone[0] = true;
			}
		}, oldPic, 0, 0);
		view.setTag(newPic);
		cache.getLocalBitmap(new ZenvetraImageListener(newPic, view), newPic, 0, 0);
		assertTrue(Phone.runUntil(() -> oldDone[0], 10000));
		assertNotNull(view.getDrawable());
		assertEquals(Color.BLUE, ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1));
	}

	/** A local picture that was not there at the first load is shown once it is there. */
	@Test
	public void aLocalPictureMissingAtFirstIsLoadedOnceItIsThere() throws Exception {
		CacheMgr cache = CacheMgr.getInstance(dir);
		String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "late.png").getAbsolutePath();
		List<Object> got = new ArrayList<>();
		CacheMgr.OnBitmapListener ls = new CacheMgr.OnBitmapListener() {
			public void onSuccess(Bitmap bitmap) {
				got.add(bitmap);
			}

			public void onError(String content) {
				got.add(content);
			}
		};
		cache.getLocalBitmap(ls, path, 0, 0);
		assertTrue(Phone.runUntil(() -> got.size() == 1, 10000));
		assertEquals("文件未找到!", got.get(0));
		png("late.png", Color.GREEN);
		cache.getLocalBitmap(ls, path, 0, 0);
		assertTrue(Phone.runUntil(() -> got.size() == 2, 10000));
		assertEquals(Color.GREEN, ((Bitmap) got.get(1)).getPixel(1, 1));
	}

	private static String png(String name, int color) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			bitmap(color).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getAbsolutePath();
	}

	private static Bitmap bitmap(int color) {
		Bitmap b = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}
}

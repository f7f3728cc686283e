package zenvetra.library.common.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.lang.reflect.Field;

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

	private static Bitmap bitmap(int color) {
		Bitmap b = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}
}

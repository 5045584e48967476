/*
 * Checks Cache against its files in Env's temp folder. putJsonCache writes a file as well as the
 * value, Cache.init loads files already there, and clearCache empties both. The @Before mounts
 * external storage and initialises DatabaseHelper before any test touches the folder.
 */
package net.tr.wxtheme.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Environment;

import java.io.File;

import net.tr.wxtheme.common.Env;
import net.tr.wxtheme.db.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** JOBS.md O3: the file cache in the user's temp folder. */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {

	@Before
	public void signedOut() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DatabaseHelper.get().init(RuntimeEnvironment.getApplication(), null);
	}

	@Test
	public void putGetInitAndClear() {
		Cache.putJsonCache(-42, "[1]");
		assertEquals("[1]", Cache.getJsonCacheValue(-42));
		File folder = new File(Env.get().getTempFolder());
		// the file name carries "#" for "-"
		assertEquals("[1]", FileUtil.readFile(new File(folder, "json_#42.tmp")));

		// This file is written straight to disk, not through Cache, so the value read back for key
		// -5 can only come from init scanning the folder.
		FileUtil.writeFile(folder + "/imageName_#5.tmp", "a.png".getBytes());
		Cache.init();
		assertEquals("a.png", Cache.getImageNameCacheValue(-5));

		Cache.clearCache();
		assertNull(Cache.getJsonCacheValue(-42));
		assertNull(Cache.getImageNameCacheValue(-5));
		assertFalse(new File(folder, "imageName_#5.tmp").exists());
	}

	@Test
	public void clearWithoutFolder() {
		File folder = new File(Env.get().getTempFolder());
		// No folder exists yet. clearCache must not fail on it, and a lookup still gives null.
		assertFalse(folder.exists());
		Cache.clearCache();
		assertNull(Cache.getJsonCacheValue(1));
	}
}

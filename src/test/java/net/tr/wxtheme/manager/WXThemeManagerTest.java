/*
 * Checks that a theme job picks up a stopped bundle download at the offset stored in the theme
 * table, then applies the theme. The test writes a 100-byte partial file and records offset 100.
 * It runs WXThemeManager.theme with a listener that appends event names to a shared list, and
 * polls isDoTask until the job ends. It then compares the file, the stored length and the
 * applied-theme state. Root.granted is switched on for the run and reset afterwards.
 */
package net.tr.wxtheme.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.tr.wxtheme.common.C;
import net.tr.wxtheme.common.Env;
import net.tr.wxtheme.db.DatabaseHelper;
import net.tr.wxtheme.db.ThemeEnv;
import net.tr.wxtheme.model.MTheme;
import net.tr.wxtheme.model.MThemePackage;
import net.tr.wxtheme.ui.ThemesHelper;
import net.tr.wxtheme.util.download.FileService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.device.Root;

/** JOBS.md O4: a theme download that stopped goes on from the state in the theme table. */
@RunWith(RobolectricTestRunner.class)
public class WXThemeManagerTest {
	String host;
	/**
	 * A copy-on-write list, because the listener is called while the test thread polls the task
	 * and then reads the events.
	 */
	List<String> events = new CopyOnWriteArrayList<String>();

	/**
	 * Records only the milestone callbacks and drops the progress calls, so their count cannot
	 * change the expected list. An error would appear in the list as "error" followed by its code.
	 */
	WXThemeManager.ThemeListener listener = new WXThemeManager.ThemeListener() {
		public void onCheckEnvState() { events.add("check"); }
		public void onDownloadStart() { events.add("download"); }
		public void onDownloadProgress(int progress) { }
		public void onDownloadFinish() { events.add("downloaded"); }
		public void onThemeStart() { events.add("theme"); }
		public void onThemeProgress(int progress) { }
		public void onThemeDone() { events.add("done"); }
		public void onError(int code, String msg) { events.add("error " + code); }
	};

	@Before
	public void setUp() throws Exception {
		ThemesHelper.start();
		// pkg() and the reference download both build the bundle URL from this host, so the
		// resumed download and the expected bytes come from the same address.
		host = C.WXTHEME_HOST;
	}

	@After
	public void tearDown() {
		// Root.granted is static, so it is cleared after each test to keep the granted state from
		// reaching later tests.
		Root.granted = false;
	}

	/**
	 * The id 1_5 is also the file name 1_5.zip and the key for the saved offset and the
	 * FileService record, so all three must stay in step. Version 2 and wechat_version 6.5 are the
	 * values the final assertions read back.
	 */
	MThemePackage pkg() throws Exception {
		return new MThemePackage(new JSONObject().put("id", "1_5").put("tid", "1").put("version", 2)
				.put("wechat_version", "6.5").put("bundle", host + "static/theme1.zip"));
	}

	MTheme theme() throws Exception {
		return new MTheme(new JSONObject().put("id", "1").put("name", "Red Lantern"));
	}

	void runTask(MTheme theme, MThemePackage pkg) throws Exception {
		int task = WXThemeManager.get().theme(theme, pkg, listener);
		// Polls every 5 ms for at most 1000 rounds, about 5 seconds. The assertion after the loop
		// then fails if the task is still running.
		for (int i = 0; i < 1000 && WXThemeManager.get().isDoTask(task); i++) {
			Thread.sleep(5);
		}
		assertFalse(WXThemeManager.get().isDoTask(task));
	}

	@Test
	public void stoppedDownloadGoesOnAndThemeIsApplied() throws Exception {
		byte[] zip;
		// The full bundle fetched straight from the host is the reference the resumed file must
		// equal.
		try (InputStream in = new URL(host + "static/theme1.zip").openStream()) {
			zip = in.readAllBytes();
		}
		// a download that stopped after 100 bytes; byte 10 (the first entry's time, which
		// unpacking does not read) is changed, so only a download that goes on keeps it
		byte[] part = Arrays.copyOf(zip, 100);
		part[10] ^= 1;
		File file = new File(FileManager.get().getThemeFolder() + Env.get().getUsername(), "1_5.zip");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), part);
		DatabaseHelper.get().saveTheme(pkg(), "Red Lantern");
		// The offset equals the length of part. With this row present the manager should resume
		// instead of starting over.
		DatabaseHelper.get().setThemeOffset("1_5", 100);

		Root.granted = true;
		runTask(theme(), pkg());
		// The download events come before check, so the environment check runs only once the
		// bundle is complete.
		assertEquals(Arrays.asList("download", "downloaded", "check", "theme", "done"), events);
		byte[] got = Files.readAllBytes(file.toPath());
		assertEquals(zip.length, got.length);
		// The flipped byte survives, which shows the first 100 bytes were kept and only the rest
		// was fetched. A full download would have put back the original byte.
		assertEquals(part[10], got[10]);
		// Field 1 of the FileService record for 1_5 must hold the full zip length once the
		// download has finished.
		assertEquals((long) zip.length, new FileService(new ThemeEnv()).getData("1_5").get(1));
		assertTrue(new File(WXThemeManager.get().getWechatThemeFolder(), "drawable/chat_bg.png").isFile());
		assertTrue(WXThemeManager.get().isUseTheme("1"));
		assertEquals("2", WXThemeManager.get().getUseThemeVersion());
		assertEquals("6.5", WXThemeManager.get().getWechatVersionNameSimple());
	}
}

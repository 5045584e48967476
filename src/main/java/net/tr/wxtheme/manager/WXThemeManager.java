/*
 * Each call to theme takes a new id, adds it to tasks, and queues a runnable on the single-thread
 * executor, so tasks run strictly in order. Cancelling only removes the id. The running task polls
 * isDoTask between steps, chunks and zip entries, then stops quietly. The runnable's finally
 * always drops the id. The applied theme id and version go into the config preferences that
 * isUseTheme and getUseThemeVersion read.
 */
package net.tr.wxtheme.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.tr.wxtheme.App;
import net.tr.wxtheme.common.Env;
import net.tr.wxtheme.db.DatabaseHelper;
import net.tr.wxtheme.db.ThemeEnv;
import net.tr.wxtheme.model.MTheme;
import net.tr.wxtheme.model.MThemePackage;
import net.tr.wxtheme.util.download.FileService;

import stub.device.Root;

/**
 * Applies a theme package to WeChat. A task downloads the package (resuming from the offset kept
 * in the theme table through FileService and ThemeEnv), checks that WeChat is installed and that
 * root is granted, then unpacks it into WeChat's theme folder and records the applied theme and
 * version. Tasks run one at a time, off the caller's thread; the listener is called from the task's
 * thread. Error codes are ErrorManager's: -404 no WeChat, -901 no root, -701 download failed, -402
 * writing into WeChat failed.
 */
public class WXThemeManager {
	static WXThemeManager mWXThemeManager;

	static final String WECHAT_PACKAGE = "com.tencent.mm";
	static final String USE_THEME_ID = "use_theme_id";
	static final String USE_THEME_VERSION = "use_theme_version";

	final ExecutorService executor = Executors.newSingleThreadExecutor();
	/** Ids of the tasks that are waiting or running and not cancelled. */
	final Set<Integer> tasks = Collections.synchronizedSet(new HashSet<Integer>());
	/**
	 * Only read and incremented inside the synchronized theme method, so each task gets a distinct
	 * id, starting at 1.
	 */
	int lastTaskId;

	public interface ThemeListener {
		void onCheckEnvState();

		void onDownloadStart();

		void onDownloadProgress(int progress);

		void onDownloadFinish();

		void onThemeStart();

		void onThemeProgress(int progress);

		void onThemeDone();

		void onError(int code, String msg);
	}

	private WXThemeManager() {
	}

	public static WXThemeManager get() {
		if (mWXThemeManager == null) {
			mWXThemeManager = new WXThemeManager();
		}
		return mWXThemeManager;
	}

	public boolean isWechatInstall() {
		return AppManager.get().isAppExists(App.getApp(), WECHAT_PACKAGE);
	}

	/** WeChat's major.minor version, e.g. "6.5" for 6.5.3, as the packages name it; "" without WeChat. */
	public String getWechatVersionNameSimple() {
		String[] v = AppManager.get().getAppVersionName(App.getApp(), WECHAT_PACKAGE).split("\\.");
		// "6.5.3" splits into ["6","5","3"] and is joined as "6.5". A version without dots comes
		// back whole, and a missing app's "" splits to [""] and returns "".
		return v.length > 1 ? v[0] + "." + v[1] : v[0];
	}

	/** Starts a task for the package and returns its id. */
	public synchronized int theme(final MTheme theme, final MThemePackage themePackage, final ThemeListener listener) {
		final int taskId = ++lastTaskId;
		// The id is added before queueing, so a themeCancel made right after this call already
		// finds it, and the task never starts.
		tasks.add(taskId);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (isDoTask(taskId)) {
						doTheme(taskId, theme, themePackage, listener);
					}
				} catch (IOException e) {
					// IOExceptions from getWechatThemeFolder or unzip are reported as -402.
					// download catches its own errors and reports them as -701.
					listener.onError(-402, e.getMessage());
				} finally {
					tasks.remove(taskId);
				}
			}
		});
		return taskId;
	}

	public boolean isDoTask(int taskId) {
		return tasks.contains(taskId);
	}

	/** The task stops at its next step and reports nothing more. */
	public void themeCancel(int taskId) {
		tasks.remove(taskId);
	}

	public boolean isUseTheme(String themeId) {
		return themeId != null && themeId.equals(getConfig().getString(USE_THEME_ID, null));
	}

	/** The version of the applied theme's package, or null. */
	public String getUseThemeVersion() {
		return getConfig().getString(USE_THEME_VERSION, null);
	}

	SharedPreferences getConfig() {
		return App.getApp().getSharedPreferences(SharedPreManager.SP_CONFIG, Context.MODE_PRIVATE);
	}

	/** The folder WeChat reads its theme from, in WeChat's own data folder (root writes there). */
	public File getWechatThemeFolder() throws IOException {
		try {
			// NameNotFoundException becomes an IOException, so the task reports a missing WeChat
			// here as -402.
			return new File(App.getApp().getPackageManager().getApplicationInfo(WECHAT_PACKAGE, 0).dataDir, "theme");
		} catch (PackageManager.NameNotFoundException e) {
			throw new IOException(e);
		}
	}

	void doTheme(int taskId, MTheme theme, MThemePackage themePackage, ThemeListener listener) throws IOException {
		listener.onDownloadStart();
		File file = download(taskId, theme, themePackage, listener);
		// Null means the download was cancelled or its failure was already reported, so nothing
		// more is said.
		if (file == null) {
			return;
		}
		listener.onDownloadFinish();
		listener.onCheckEnvState();
		if (!isWechatInstall()) {
			listener.onError(-404, "WeChat is not installed");
			return;
		}
		if (!Root.request()) {
			listener.onError(-901, "no root");
			return;
		}
		// Checked again after the install and root checks, so a cancel during them skips all
		// writing.
		if (!isDoTask(taskId)) {
			return;
		}
		listener.onThemeStart();
		File folder = getWechatThemeFolder();
		boolean diy = themePackage.getType() == MTheme.ThemeTypes.DIY_THEME;
		// A DIY package is the base package with the DIY theme's own pictures over it.
		unzip(taskId, file, folder, listener, 0, diy ? 50 : 100);
		if (diy) {
			// DIYManager zips an uploaded work's pack, under its lock, once the work's pictures are
			// in, which may be after the task gets here: it waits for the pack, 30 seconds at most.
			File pack = new File(themePackage.getDiyZipFile());
			// 300 rounds of 100 ms give the 30 second cap, and a cancel ends the wait early. If
			// the pack never appears, opening it below throws an IOException.
			for (int i = 0; i < 300 && !pack.exists() && isDoTask(taskId); i++) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					throw new InterruptedIOException();
				}
			}
			synchronized (DIYManager.get()) {
				unzip(taskId, pack, folder, listener, 50, 50);
			}
		}
		if (!isDoTask(taskId)) {
			return;
		}
		// Recorded only after every step has finished while the task is still current. commit
		// writes synchronously on the worker thread.
		getConfig().edit().putString(USE_THEME_ID, theme.getId())
				.putString(USE_THEME_VERSION, themePackage.getVersion() + "").commit();
		listener.onThemeDone();
	}

	/**
	 * Downloads the package to the user's theme folder. The theme table keeps its length and the
	 * bytes written so far, so a stopped download goes on from there. Returns null when the task was
	 * cancelled or the download failed (reported as -701).
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	File download(int taskId, MTheme theme, MThemePackage themePackage, ThemeListener listener) {
		String key = themePackage.getId();
		// The file is kept at <theme folder><username>/<package id>.zip, so each user has one copy
		// per package.
		File file = new File(FileManager.get().getThemeFolder() + Env.get().getUsername(), key + ".zip");
		FileService fileService = new FileService(new ThemeEnv());
		DatabaseHelper.get().saveTheme(themePackage, theme.getName());
		long offset = (Long) fileService.getData(key).get(1);
		// A stored offset that no longer matches the file size restarts from byte 0. For example,
		// 5000 stored with the file deleted (length 0) restarts the download.
		if (file.length() != offset) {
			offset = 0;
		}
		HttpURLConnection conn = null;
		try {
			file.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(themePackage.getBundle()).openConnection();
			// Asks for every byte from the offset on; with offset 0 this is "bytes=0-", the whole
			// file.
			conn.setRequestProperty("Range", "bytes=" + offset + "-");
			int code = conn.getResponseCode();
			// 416 means the range starts at or past the end of the file, which is taken here to
			// mean the file is complete.
			if (code == 416) {
				// Nothing left to fetch: the file is complete.
				return file;
			}
			// A 200 instead of a 206 carries the whole file, so writing restarts at 0.
			if (code != HttpURLConnection.HTTP_PARTIAL) {
				offset = 0;
			}
			if (code / 100 != 2) {
				throw new IOException("HTTP " + code);
			}
			// The content length counts only the remaining bytes, so the offset is added: resuming
			// at 4000 with 6000 left gives 10000.
			long length = offset + conn.getContentLength();
			fileService.saveContentLen(key, length);
			InputStream in = conn.getInputStream();
			RandomAccessFile out = new RandomAccessFile(file, "rw");
			try {
				// setLength cuts off anything past the offset, so a restart from 0 drops the old
				// bytes.
				out.setLength(offset);
				out.seek(offset);
				byte[] buffer = new byte[8192];
				int n, percent = -1;
				Map data = new HashMap();
				while ((n = in.read(buffer)) != -1) {
					if (!isDoTask(taskId)) {
						return null;
					}
					out.write(buffer, 0, n);
					offset += n;
					// Slot 1 holds the written offset, the same slot read at the start. It is
					// updated after every chunk so that a later task resumes from here.
					data.put(1, offset);
					fileService.update(key, data);
					// Reports only when the whole percent changes: with a length of 10000, offsets
					// 8192 and 10000 give 81 and 100.
					if (length > 0 && offset * 100 / length != percent) {
						percent = (int) (offset * 100 / length);
						listener.onDownloadProgress(percent);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			return file;
		} catch (IOException e) {
			listener.onError(-701, e.getMessage());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Unpacks the zip into the folder; progress runs from start to start + span percent. */
	void unzip(int taskId, File zip, File folder, ThemeListener listener, int start, int span) throws IOException {
		ZipFile zipFile = new ZipFile(zip);
		try {
			int count = zipFile.size(), done = 0;
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			// Cancellation is checked before each entry, so a cancel leaves the entries already
			// written in place.
			while (entries.hasMoreElements() && isDoTask(taskId)) {
				ZipEntry entry = entries.nextElement();
				File target = new File(folder, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					target.getParentFile().mkdirs();
					InputStream in = zipFile.getInputStream(entry);
					FileOutputStream out = new FileOutputStream(target);
					try {
						byte[] buffer = new byte[8192];
						int n;
						while ((n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
						}
					} finally {
						out.close();
						in.close();
					}
				}
				// done * span is computed before dividing by count. With 10 entries, span 50 and
				// start 50, the third entry reports 50 + 150 / 10 = 65.
				listener.onThemeProgress(start + ++done * span / count);
			}
		} finally {
			zipFile.close();
		}
	}
}

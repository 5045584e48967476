/*
 * Builds the app's folder paths as strings and measures or empties them. Paths are recomputed on
 * every call, so nothing is created on disk here. Sizing and deleting both recurse through
 * listFiles, and its null result for files and unlistable folders is what ends the recursion.
 */
package net.tr.wxtheme.manager;

import android.os.Environment;
import android.text.format.Formatter;

import java.io.File;

import net.tr.wxtheme.App;
import net.tr.wxtheme.common.Env;

/**
 * The app's folders. The shared ones sit under "wxtheme/" on external storage; the base folders
 * end with "/", so a username appended gives that user's own folder. The per-user databases live
 * in the app's private files.
 */
public class FileManager {
	static FileManager mFileManager;

	private FileManager() {
	}

	public static FileManager get() {
		if (mFileManager == null) {
			mFileManager = new FileManager();
		}
		return mFileManager;
	}

	String getRootFolder() {
		return Environment.getExternalStorageDirectory().getPath() + "/wxtheme/";
	}

	public String getAppInfoFolder() {
		return App.getApp().getFilesDir().getPath() + "/";
	}

	public String getThemeFolder() {
		return getRootFolder() + "theme/";
	}

	public String getTempFolder() {
		return getRootFolder() + "temp/";
	}

	public String getImageFolder() {
		return getRootFolder() + "image/";
	}

	public String getWallpaperFolder() {
		return getRootFolder() + "wallpaper/";
	}

	/** Without a trailing "/". */
	public String getDIYFolder() {
		return getRootFolder() + "diy";
	}

	/** The total size of the given files and folders, e.g. "1.50 MB". */
	public String getFolderSizeStr(File... files) {
		// The byte counts are summed as a long, and Formatter then picks the unit.
		long size = 0;
		for (File f : files) {
			size += getSize(f);
		}
		return Formatter.formatFileSize(App.getApp(), size);
	}

	long getSize(File f) {
		File[] children = f.listFiles();
		if (children == null) {
			// A null listing is either a file, counted by its length, or a folder that is missing
			// or could not be listed, counted as 0.
			return f.isFile() ? f.length() : 0;
		}
		long size = 0;
		for (File c : children) {
			size += getSize(c);
		}
		return size;
	}

	/** Empties the cache: the user's theme and temp folders and the image folder. */
	public void cleanUserFolder() {
		String user = Env.get().getUsername();
		// Passing self as false keeps these three folders and removes only their contents. The
		// username makes the theme and temp paths per user, while the image folder is shared.
		delete(new File(getThemeFolder() + user), false);
		delete(new File(getTempFolder() + user), false);
		delete(new File(getImageFolder()), false);
	}

	void delete(File f, boolean self) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c, true);
			}
		}
		if (self) {
			f.delete();
		}
	}
}

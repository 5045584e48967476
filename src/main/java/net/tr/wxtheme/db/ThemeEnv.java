/*
 * Connects the download utility's IDLEnv storage to the theme table. The resume offset for a theme
 * id is read and written under map key 1, and the content length is saved as the theme's length.
 * saveDLData and deleteDLData do nothing.
 */
package net.tr.wxtheme.db;

import java.util.HashMap;
import java.util.Map;

import net.tr.wxtheme.util.download.IDLEnv;

public class ThemeEnv implements IDLEnv {

	@Override
	public Map getDLData(String key) {
		Map<Integer, Long> map = new HashMap<>();
		long offset = DatabaseHelper.get().getThemeOffset(key);
		map.put(1, offset);
		return map;
	}

	@Override
	public void saveDLData(String key, Map data) {

	}

	@Override
	public void updateDLData(String key, Map data) {
		// data must hold a Long under key 1, the same key getDLData fills.
		long offset = (Long) data.get(1);
		DatabaseHelper.get().setThemeOffset(key, offset);
	}

	@Override
	public void deleteDLData(String key) {
	}

	@Override
	public void saveContentLen(String key, long contentLen) {
		DatabaseHelper.get().saveThemeLength(key, contentLen);
	}

}

/*
 * Storage for per-download data maps keyed by a string, plus each download's content length, used
 * by FileService.
 */
package net.tr.wxtheme.util.download;

import java.util.Map;

@SuppressWarnings("rawtypes")
public interface IDLEnv
{
	public abstract Map getDLData(String key);

	public abstract void updateDLData(String key, Map map);

	public abstract void deleteDLData(String key);

	public abstract void saveDLData(String key, Map map);

	public abstract void saveContentLen(String key, long contentLen);
}

/*
 * Forwards download record reads and writes, keyed by link, to an IDLEnv. The methods are
 * synchronized, so one instance runs one call at a time. With a null env every call does nothing
 * and getData returns null.
 */
package net.tr.wxtheme.util.download;

import java.util.Map;

public class FileService
{
	private IDLEnv env;

	@SuppressWarnings("rawtypes")
	public FileService(IDLEnv env)
	{
		this.env = env;
	}

	public synchronized void delete(String link)
	{
		if (env != null)
		{
			env.deleteDLData(link);
		}
	}

	@SuppressWarnings("rawtypes")
	public synchronized Map getData(String link)
	{
		if (env != null)
		{
			return env.getDLData(link);
		}
		return null;
	}

	@SuppressWarnings("rawtypes")
	public synchronized void save(String link, Map map)
	{

		if (env != null)
		{
			env.saveDLData(link, map);
		}

	}

	public synchronized void saveContentLen(String link, long contentLen)
	{

		if (env != null)
		{
			env.saveContentLen(link, contentLen);
		}

	}

	@SuppressWarnings("rawtypes")
	public synchronized void update(String link, Map map)
	{
		if (env != null)
		{
			env.updateDLData(link, map);
		}
	}
}

/*
 * Callbacks for a download's finish, error code, cancellation and progress, each naming the file
 * concerned.
 */
package net.tr.wxtheme.util.download;

public interface DLListener
{
	public void onDownloadFinish(String filename);

	public void onDownloadError(String filename, int err);

	public void onDownloadCancel(String filename);

	public void onDownloadPercent(String filename, String percent, long speed);
}

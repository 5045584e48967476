/*
 * Runnable that DownloadThread posts at the start of run() to show a long toast, using the
 * thread's context, saying the download has begun.
 */
package com.renriria.wallboard;

import android.widget.Toast;

final class DownloadToastTask
  implements Runnable
{
  final DownloadThread owner;

  DownloadToastTask(DownloadThread downloadThread)
  {
    this.owner = downloadThread;
  }

  @Override
  public final void run() {
    Toast.makeText(this.owner.context, "应用已经开始下载", Toast.LENGTH_LONG).show();
  }
}

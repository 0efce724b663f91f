/*
 * A ContentObserver whose callbacks arrive on the given Handler. setDownloadInfo stores a
 * DownloadManager and a download id, and onChange has an empty body, so change notifications
 * trigger no work.
 */
package com.zenralia.util;

import android.app.DownloadManager;
import android.database.ContentObserver;
import android.os.Handler;

public class DownloadObserver extends ContentObserver {

	private long lastDownloadId;

	private DownloadManager downloadManager;

	public DownloadObserver(Handler handler) {
		super(handler);
	}

	public void setDownloadInfo(DownloadManager downloadManager, long lastId) {
		this.downloadManager = downloadManager;
		this.lastDownloadId = lastId;
	}

	@Override
	public void onChange(boolean selfChange) {
	}
}

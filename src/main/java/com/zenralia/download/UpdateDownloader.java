/*
 * Downloads an app update package through the system DownloadManager after the user confirms in an
 * update dialog. The confirm click calls startDownload, which queues the file, stores its path and
 * download ID in AppPreferences and registers a completion receiver. When type is not 0, it then
 * registers a DownloadObserver to drive the dialog's progress display. unregisterReceivers
 * releases both registrations when they are no longer needed.
 */
package com.zenralia.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.zenralia.common.DownloadReceiver;
import com.zenralia.util.AppPreferences;
import com.zenralia.util.DownloadObserver;
import com.zenralia.util.ToastUtil;
import com.zenralia.view.dialog.UpdateDialog;

public class UpdateDownloader {
	/**
	 * Content URI watched for changes to this app's downloads; it is registered with descendant
	 * notifications turned on.
	 */
	public static final Uri DOWNLOADS_URI = Uri
			.parse("content://downloads/my_downloads");
	private Context context;
	private int version;
	private DownloadManager downloadManager;
	private CancelListener cancelListener;
	private long downloadId = 0;
	private DownloadObserver observer;
	private DownloadReceiver completeReceiver;

	public interface CancelListener {
		public void onCancel();
	}

	public UpdateDownloader(Context context, CancelListener cancelListener,
			int version) {
		this.context = context;
		this.version = version;
		this.cancelListener = cancelListener;
	}

	
	public void showUpdateDialog(final String url, int version, final int type,
			String title, String message, final boolean mustUpdate) {
		UpdateDialog.showDialog(context, title, message, mustUpdate,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// startDownload must run first, because the observer below reads the
						// downloadManager and downloadId that it sets.
						startDownload(url);
						// A type of 0 only closes the dialog; any other value keeps it open and
						// shows progress.
						if (type != 0) {
							observer = new DownloadObserver(
									UpdateDialog.handler);
							observer.setDownloadInfo(downloadManager,
									downloadId);
							context.getContentResolver().registerContentObserver(
									DOWNLOADS_URI, true, observer);
							UpdateDialog.showProgress();
						} else {
							UpdateDialog.hideDialog();
						}
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The cancel listener is told only when the update is compulsory, and the
						// dialog closes in both cases.
						if (mustUpdate && cancelListener != null) {
							cancelListener.onCancel();
						}
						UpdateDialog.hideDialog();

					}
				});
	}

	/**
	 * 下载新版本程序
	 */
	public void startDownload(String url) {
		// Example: version 12 gives "zenralia12.apk" in the public Downloads folder.
		String filename = "zenralia" + version + ".apk";
		String path = Environment.getExternalStorageDirectory() + "/"
				+ Environment.DIRECTORY_DOWNLOADS + "/" + filename;
		// The path is saved before the download is queued, so it is stored even when queuing then
		// fails.
		AppPreferences.setDownloadPath(path);
		try {
			downloadManager = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Request request = new DownloadManager.Request(
					Uri.parse(url));
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
					| DownloadManager.Request.NETWORK_WIFI);
			request.setVisibleInDownloadsUi(true);
			Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DOWNLOADS).mkdir();
			request.setDestinationInExternalPublicDir(
					Environment.DIRECTORY_DOWNLOADS, filename);
			// If enqueue throws, downloadId keeps its earlier value and no receiver is registered;
			// the catch below only shows a toast asking the user to enable the download manager.
			downloadId = downloadManager.enqueue(request);
			registerReceiver();
			AppPreferences.setDownloadId(downloadId);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.show(context, "请设置手机下载管理器/下载列表为开启状态", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 广播监听下载完成
	 */
	public void registerReceiver() {
		// Each call replaces completeReceiver, so unregisterReceivers can release only the most
		// recently registered receiver.
		completeReceiver = new DownloadReceiver();
		IntentFilter intentFilter = new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		context.registerReceiver(completeReceiver, intentFilter);
	}

	public void unregisterReceivers() {
		// Any exception during unregistering, such as a receiver that was already unregistered, is
		// printed and ignored.
		try {
			if (completeReceiver != null && context != null) {
				context.unregisterReceiver(
						completeReceiver);
			}
			if (observer != null) {
				context.getContentResolver().unregisterContentObserver(observer);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

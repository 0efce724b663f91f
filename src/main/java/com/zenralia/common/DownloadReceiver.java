/*
 * Reacts to the system download-complete broadcast. When the finished download's id matches the id
 * saved in AppPreferences and the saved file exists, it opens the package installer on that file
 * through a FileProvider content URI.
 */
package com.zenralia.common;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.zenralia.util.AppPreferences;

import java.io.File;

public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TextUtils.equals(intent.getAction(), DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // A missing extra yields -1, which passes the zero check but matches only if the
            // stored id is also -1.
            if (downloadId != 0 && AppPreferences.getDownloadId() == downloadId) {
                File apkFile = new File(AppPreferences.getDownloadPath());
                if (apkFile.exists()) {
                    Uri downloadFileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
                    // NEW_TASK is required to start an activity from a receiver's context, and the
                    // read grant lets the installer open the content URI.
                    Intent installIntent = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    installIntent.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
                    context.startActivity(installIntent);
                }
            }
        }
    }

}

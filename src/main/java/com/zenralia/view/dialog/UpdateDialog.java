/*
 * Shows a non-cancelable prompt with a title, a message and two buttons, and can switch it to a
 * download progress bar. All shared state lives in static fields. showDialog stores the texts and
 * listeners, creates a dialog and shows it, and that first show runs onCreate, which reads those
 * fields. handleDownload reads a download's status and posts messages to the static handler, which
 * moves the bar or closes the dialog on the handler's thread.
 */
package com.zenralia.view.dialog;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenralia.R;

public class UpdateDialog extends Dialog {

    private static UpdateDialog instance;
    private static LinearLayout btnContainer;
    private static ProgressBar progressBar;
    // 添加dialog content
    private TextView titleTick, msg, okDown, cancelDown;
    // dialog 显示的内容
    private static String notifyTxt, msgTxt;
    private static View.OnClickListener okClick, cancelClick;
    private static int rtry = 0;
    private static boolean forceUpdate;

    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * first loaded this class. Message 1 carries downloaded bytes in arg1 and the total in arg2,
     * and message 2 closes the dialog.
     */
    public static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    progressBar.setMax(msg.arg2);
                    progressBar.setProgress(msg.arg1);
                    break;
                case 2:
                    hideDialog();
                    break;
            }
        }
    };

    private UpdateDialog(Context context) {
        super(context, R.style.myDialog);
        setCancelable(false);
    }

    public static void showDialog(Context context, String tip, String msg, boolean force, View.OnClickListener ok, View.OnClickListener cancel) {
        // The statics must be set before show, because show triggers onCreate, where initViews
        // copies them into the views.
        cancelClick = cancel;
        okClick = ok;
        notifyTxt = tip;
        msgTxt = msg;
        forceUpdate = force;
        instance = new UpdateDialog(context);
        instance.show();
        instance.setCanceledOnTouchOutside(false);
    }

    public static void hideDialog() {
        if (instance != null && instance.isShowing()) {
            instance.dismiss();
        }
    }

    /**
     * Requires showDialog to have run first, because the container and the bar are only set by
     * initViews.
     */
    public static void showProgress() {
        btnContainer.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);
        initViews();
    }

    private void initViews() {
        btnContainer = (LinearLayout) findViewById(R.id.btn_container);
        titleTick = (TextView) findViewById(R.id.title_tick);
        msg = (TextView) findViewById(R.id.msg);
        cancelDown = (TextView) findViewById(R.id.cancel_down);
        okDown = (TextView) findViewById(R.id.ok_down);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // A forced update only changes the cancel button's text. Both buttons keep the listeners
        // the caller passed.
        if (forceUpdate) {
            cancelDown.setText("现在不方便");
        }
        titleTick.setText(notifyTxt);
        msg.setText(msgTxt);
        cancelDown.setOnClickListener(cancelClick);
        okDown.setOnClickListener(okClick);
    }

    public static void handleDownload(DownloadManager manager, long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor c = manager.query(query);
        // If there is no row for the id, nothing is sent, and the cursor is closed either way.
        if (c != null && c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            int reasonColumn = c.getColumnIndex(DownloadManager.COLUMN_REASON);
            int titleColumn = c.getColumnIndex(DownloadManager.COLUMN_TITLE);
            int totalSizeColumn = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            int downloadedColumn = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            String title = c.getString(titleColumn);
            int fileSize = c.getInt(totalSizeColumn);
            int bytesDL = c.getInt(downloadedColumn);
            c.getInt(reasonColumn);

            StringBuilder sb = new StringBuilder();
            sb.append(title).append("\n");
            sb.append("Downloaded ").append(bytesDL).append(" / ").append(fileSize);

            Message message = new Message();
            // Pending, running and paused all report progress. For example, 512000 of 2048000
            // bytes gives a bar with max 2048000 at 512000, a quarter full. Success closes the
            // dialog, and failure removes the download without touching the dialog.
            switch (status) {
                case DownloadManager.STATUS_PENDING:
                case DownloadManager.STATUS_RUNNING:
                case DownloadManager.STATUS_PAUSED:
                    message.what = 1;
                    message.arg1 = bytesDL;
                    message.arg2 = fileSize;
                    handler.sendMessage(message);
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    message.what = 2;
                    handler.sendMessage(message);
                    break;
                case DownloadManager.STATUS_FAILED:
                    manager.remove(downloadId);
                    break;
            }
        }
        if (c != null) {
            c.close();
        }
    }
}

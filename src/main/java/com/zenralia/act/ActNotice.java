/*
 * Shows the logged-in user's notices in a pull-to-refresh list, or a login/register panel when no
 * one is logged in. Loads go through handler: MSG_REFRESH resets paging and starts the list's
 * refresh, and MSG_LOAD_DATA asks CloudApi for the notices after lastId, with the results arriving
 * in noticeCallback. lastId is the shared paging cursor: 0 means a first page, otherwise it holds
 * the mjId of the last notice shown. onResume re-checks the login state each time, so logging in
 * or out on another screen updates this one on return.
 */
package com.zenralia.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FindCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenralia.R;
import com.zenralia.adapter.NoticeAdapter;
import com.zenralia.cloud.CloudApi;
import com.zenralia.entity.ZenraliaUser;
import com.zenralia.entity.Notice;
import com.zenralia.service.NotificationHelper;
import com.zenralia.util.AppPreferences;
import com.zenralia.util.AppUtils;

import java.util.Date;
import java.util.List;

public class ActNotice extends com.zenralia.act.BaseActivity {


    private PullToRefreshListView noticeList;
    private NoticeAdapter noticeAdapter;
    private LinearLayout emptyLayout;
    private RelativeLayout loginLayout;
    private Button loginButton, registerButton;
    private TextView emptyLargeText, emptySmallText;
    /**
     * mjId of the last notice loaded; 0 makes the next load a fresh first page that replaces the
     * list and records the newest notice.
     */
    private long lastId;
    private int pageIndex;
    private static final int MSG_LOAD_DATA = 0x13;
    private static final int MSG_REFRESH=0x14;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_notice);
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setupTitleBar(0, null, getString(R.string.notify), 0);
        loginLayout = (RelativeLayout) findViewById(R.id.fra_notice_login_rl);
        noticeList = (PullToRefreshListView) findViewById(R.id.fra_notify_ptr);
        emptyLayout = (LinearLayout) findViewById(R.id.fra_notice_empty_LL);
        emptyLargeText = (TextView) findViewById(R.id.view_empty_text_large);
        emptySmallText = (TextView) findViewById(R.id.view_empty_text_small);
        emptySmallText.setText(R.string.notify_empty_content);
        noticeList.setOnRefreshListener(refreshListener);
        TextView loginTitle = (TextView) findViewById(R.id.dialog_login_title);
        loginTitle.setText(getString(R.string.notice_nologin_title));
        loginButton = (Button) findViewById(R.id.dialog_login_login);
        registerButton = (Button) findViewById(R.id.dialog_login_reg);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        // Dismisses the pending plain-type notification when the notice screen is opened.
        NotificationHelper.cancelNotification(activity, NotificationHelper.TYPE_PLAIN);
    }

    private void scheduleLoad(long delay) {
        handler.sendEmptyMessageDelayed(MSG_LOAD_DATA, delay);
    }

    /**
     * Skipped while a refresh is running, so a second MSG_REFRESH does not reset lastId under a
     * load already in progress. Clearing the empty view hides a stale empty or no-network message,
     * and setRefreshing(true) starts the list's own refresh, whose pull-down listener then does
     * the load.
     */
    private void resetAndRefresh() {
        if (noticeList == null)
            return;
        if (!noticeList.isRefreshing()) {
            lastId = 0;
            noticeList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            noticeList.setEmptyView(null);
            noticeList.setRefreshing(true);
        }
    }

    /**
     * While logged in, a load is queued only if noticeAdapter is null, meaning nothing has been
     * shown since the last logout, so coming back to the screen does not reload every time. On
     * logout the cursor is reset and the adapter is emptied and dropped, which lets the next login
     * trigger a fresh load.
     */
    private void updateLoginState() {
        if (AppPreferences.isLoggedIn()) {
            loginLayout.setVisibility(View.GONE);
            if (noticeAdapter == null)
                handler.sendEmptyMessageDelayed(MSG_REFRESH, 512);
        } else {
            lastId = 0;
            if (noticeAdapter != null) {
                noticeAdapter.clearNotices();
                noticeAdapter = null;
            }

           loginLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateLoginState();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_LOAD_DATA:
                    // Without a network the spinner is stopped and the no-network text is shown;
                    // lastId is left unchanged, so a later pull retries the same page.
                    if (AppUtils.isNetworkAvailable(activity))
                        CloudApi.getNotifies(lastId, noticeCallback);
                    else {
                        noticeList.onRefreshComplete();
                        emptyLargeText.setText(getString(R.string.empty_popular_no_net));
                        noticeList.setEmptyView(emptyLayout);
                    }
                    break;
                case MSG_REFRESH:
                    resetAndRefresh();
                    break;
            }
        }
    };

    private FindCallback<Notice> noticeCallback = new FindCallback<Notice>() {

        @Override
        public void done(List<Notice> notices, AVException e) {
            if (activity==null)
                return;
            // Every completed load, including a failed one, sets RESULT_OK for the activity that
            // opened this screen.
            setResult(RESULT_OK);
            noticeList.onRefreshComplete();
            // An error, a null list and an empty page all show the same empty message; lastId and
            // any notices already listed stay as they were.
            if (e != null || notices == null || notices.size() == 0) {

                emptyLargeText.setText(getString(R.string.notify_empty_title));
                noticeList.setEmptyView(emptyLayout);
            } else {
                // The adapter is created on the first non-empty page, so noticeAdapter stays null
                // until something is shown, which updateLoginState uses to decide whether to load.
                if (noticeAdapter == null) {
                    noticeAdapter = new NoticeAdapter(activity);
                    noticeList.setAdapter(noticeAdapter);
                }
                if (lastId == 0) {
                    noticeAdapter.setNotices(notices);
                    // The first notice of a fresh page is stored as the latest one: its time (0
                    // when it has no creation date) and its text are saved under the current
                    // user's object id.
                    Notice notice = notices.get(0);
                    Date date = notice.getCreatedAt();
                    long time = 0;
                    if (date != null)
                        time = date.getTime();
                    String contents = notice.getMessageText();
                    ZenraliaUser user = ZenraliaUser.getCurrentUser(ZenraliaUser.class);
                    AppPreferences.setLastNoticeTime(user.getObjectId(), time);
                    AppPreferences.setLastNotice(user.getObjectId(), contents);
                } else
                    noticeAdapter.appendNotices(notices);

                // 24 or more results count as a full page, so pull-up is enabled for the next one;
                // a shorter page turns pull-up off. For example, a page of 24 allows BOTH modes,
                // and a page of 10 allows only pull from start.
                if (notices.size() >= 24)
                    noticeList.setMode(PullToRefreshBase.Mode.BOTH);
                else
                    noticeList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                // The mjId of the last notice becomes the cursor, so the next pull-up asks for the
                // notices after it.
                lastId = notices.get(notices.size() - 1).getMjId();
            }

        }
    };
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        // pulled down: reload from the start
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Reset before the delayed load so that the callback replaces the list rather than
            // appending to it.
            lastId = 0;
            scheduleLoad(512);
        }

        // pulled up: load the next page
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            scheduleLoad(256);
        }
    };

    /**
     * Overrides the paging cursor: the next MSG_LOAD_DATA fetches from this id, and 0 makes it a
     * fresh first page.
     */
    public void setLastId(long id) {
        lastId = id;
    }

    @Override
    public void onClick(View v) {
        if (AppUtils.isThrottled(812))
            return;
        if(activity==null)
            return;
        super.onClick(v);
        switch (v.getId()) {
            // Register and login are started with request codes 17 and 18; only 18 is handled in
            // onActivityResult.
            case R.id.dialog_login_reg:
                Intent intentReg = new Intent("com.zenralia.register1");
                activity.startActivityForResult(intentReg, 17);
                break;
            case R.id.dialog_login_login:
                Intent intentLogin = new Intent("com.zenralia.login");
                activity.startActivityForResult(intentLogin, 18);
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful registration (17) is not handled here; onResume's updateLoginState still
        // queues a load if a user is now logged in and no adapter exists.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // returned from login
                case 18:
                    handler.sendEmptyMessageDelayed(MSG_REFRESH, 512);
                    break;

            }
        }

    }


}

/*
 * Shows the signed-in user's followee activity feed in a pull-to-refresh list, and pages through
 * it with the pair lastMjId and cursor taken from each returned page. refresh and a pull from the
 * top reset both to 0 and ask CloudApi.getFolloweeFeed for a first page, while a pull from the
 * bottom sends the saved pair to get the next page. feedCallback then replaces or appends to the
 * adapter and switches the list's pull modes. On a first page it also asks for five recommended
 * users, which recommendCallback adds as one extra feed item. The loading flag allows one feed
 * request in flight at a time, and a shared overlay shows the loading, error or empty state.
 */
package com.zenralia.fra;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenralia.R;
import com.zenralia.adapter.FeedAdapter;
import com.zenralia.cloud.CloudApi;
import com.zenralia.entity.ActivityEvent;
import com.zenralia.entity.FeedPage;
import com.zenralia.entity.ZenraliaUser;
import com.zenralia.util.AppUtils;

import java.util.List;
import java.util.Map;

/**
 * APP主界面 - 关注动态
 */
public class FraFeed extends FraMainBase {
    private PullToRefreshListView listView;
    private FeedAdapter adapter;
    /**
     * Inner list of the pull-to-refresh view, kept for scrollToTop.
     */
    private PullToRefreshListView.InternalListView innerListView;
    
    /**
     * Last parsed page; its last id and time become lastMjId and cursor.
     */
    private FeedPage feedPage;
    /**
     * Id of the last loaded item as FeedPage.getLastMjId reports it; 0 marks the next reply as a
     * first page, which replaces the list and asks for recommendations.
     */
    private int lastMjId;
    /**
     * Time of the last loaded item, sent with lastMjId to continue after it. 0 together with
     * lastMjId 0 starts over.
     */
    private long cursor;
    /**
     * Synthetic feed item holding recommended users, rebuilt on every recommendation reply.
     */
    private ActivityEvent recommendFeed;
    /**
     * Set in onResume; while null, loadFeed and refresh send nothing.
     */
    private ZenraliaUser currentUser;
    
    private RelativeLayout noLoadingLayout;
    /**
     * TYPE_ values are the states showState accepts; MSG_REFRESH is the handler message that
     * starts the delayed first load.
     */
    private static final int TYPE_LOADING = 0x04;
    private static final int TYPE_EMPTY = 0x05;
    private static final int TYPE_ERROR = 0x06;
    private static final int MSG_REFRESH = 0x07;
    
    private ImageView retryImage, emptyImage;
    private TextView loadingText, emptyText;
    private ProgressBar loadingBar;
    private View loginLayout;
    
    /**
     * True from sending a feed request until feedCallback runs.
     */
    private boolean loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fra_feed, container, false);
        initViews(view);
        return view;
    }
    
    /**
     * Skipped while a request is pending or no user is signed in; it sends whatever lastMjId and
     * cursor hold, so callers reset or keep them first.
     */
    private void loadFeed() {
        if (!loading && currentUser != null) {
            loading = true;
            CloudApi.getFolloweeFeed(currentUser.getObjectId(), lastMjId, cursor, feedCallback);
        }
    }
    
    private void showLoading() {
        showState(true, TYPE_LOADING, null);
    }
    
    /**
     * With show false the whole overlay hides and type and text are ignored. Otherwise each known
     * type shows its own views, hides the rest and puts text on its label; any other type only
     * makes the overlay visible.
     */
    private void showState(boolean show, int type, String text){
        if (show == false) {
            noLoadingLayout.setVisibility(View.GONE);
        } else {
            noLoadingLayout.setVisibility(View.VISIBLE);
            switch (type) {
            case TYPE_LOADING:
                retryImage.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);
                emptyImage.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);
                break;
            case TYPE_ERROR:
                retryImage.setVisibility(View.VISIBLE);
                emptyImage.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
                loadingBar.setVisibility(View.GONE);
                loadingText.setText(text);
                loadingText.setVisibility(View.VISIBLE);
                break;
            case TYPE_EMPTY:
                retryImage.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);
                loadingBar.setVisibility(View.GONE);
                emptyImage.setVisibility(View.VISIBLE);
                emptyText.setText(text);
                emptyText.setVisibility(View.VISIBLE);
                break;
            default:
                break;
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        // Retry reloads with the current paging pair; the two login-panel buttons open the
        // register and login screens with request codes 17 and 18.
        switch (v.getId()) {
        case R.id.view_loading_retry:
            showLoading();
            loadFeed();
            break;
        case R.id.dialog_login_reg:
            Intent intentReg = new Intent("com.zenralia.register1");
            startActivityForResult(intentReg, 17);
            break;
        case R.id.dialog_login_login:
            Intent intentLogin = new Intent("com.zenralia.login");
            startActivityForResult(intentLogin, 18);
            break;
        default:
            break;
        }
    }

    private void initViews(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.fra_feed_ptr);
        noLoadingLayout = (RelativeLayout) view.findViewById(R.id.fra_feed_no_loading);
        retryImage = (ImageView) view.findViewById(R.id.view_loading_retry);
        loadingText = (TextView) view.findViewById(R.id.view_loading_text);
        loadingBar = (ProgressBar) view.findViewById(R.id.view_loading_pb);
        emptyImage = (ImageView) view.findViewById(R.id.view_empty_iv);
        emptyText = (TextView) view.findViewById(R.id.view_empty_text_large);
        loginLayout = view.findViewById(R.id.fra_feed_login_rl);
        
        innerListView = (PullToRefreshListView.InternalListView)listView.getRefreshableView();
        
        listView.setOnRefreshListener(refreshListener);
        retryImage.setOnClickListener(this);
        view.findViewById(R.id.dialog_login_reg).setOnClickListener(this);
        view.findViewById(R.id.dialog_login_login).setOnClickListener(this);
        
        initAdapter();
        
        // Only the no-network case sets a state here; loading starts later from refresh or a pull.
        if (!AppUtils.isNetworkAvailable(activity)) {
            showState(true, TYPE_ERROR, getString(R.string.empty_popular_no_net));
        }
    }
    
    /**
     * Builds the adapter once. onDestroy nulls it, so a later call builds and binds a new one.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new FeedAdapter(activity);
            listView.setAdapter(adapter);
        }
    }
    
    /**
     * Starts a first-page load only when the list is empty, the network is up and a user is signed
     * in, so calling it on a filled list does nothing. The paging pair is reset and the spinner
     * shown, and the handler runs loadFeed about 1024 ms later.
     */
    public void refresh() {
        initAdapter();
        if (adapter.getCount() == 0 && AppUtils.isNetworkAvailable(activity)
                && currentUser != null) {
            lastMjId = 0;
            cursor = 0;
            showLoading();
            handler.sendEmptyMessageDelayed(MSG_REFRESH, 1024L);
        }
    }
    
    /**
     * top 0 animates back to the first row; any other value calls setSelection with the inner
     * list's getTop() value as the position.
     */
    public void scrollToTop(int top) {
        if (top == 0) {
            innerListView.smoothScrollToPositionFromTop(0, 0);
        } else {
            innerListView.setSelection(innerListView.getTop());
        }
    }
    
    private FunctionCallback<Map<String, Object>> feedCallback = new FunctionCallback<Map<String, Object>>() {

        @Override
        public void done(Map<String, Object> object, AVException e) {
            handleFeedResult(object, e);
        }
        
        public void handleFeedResult(Map<String, Object> result, AVException e) {
            // Cleared before any branch, so a later pull or retry can send again even after an
            // error or a reply that arrived while detached.
            loading = false;
            // Views are left alone once the fragment is detached.
            if (!isAdded() || activity == null) {
                return;
            }
            // Ends the pull indicator for either pull direction.
            listView.onRefreshComplete();
            // The error state appears only when nothing is listed yet. With items on screen an
            // error falls through to the else branch, where a null result changes nothing beyond a
            // possible recommendation request.
            if (e != null && (adapter == null || adapter.getCount() == 0)) {
                showState(true, TYPE_ERROR, getString(R.string.empty_popular_no_server_error));
            } else {
                if (lastMjId == 0) {
                    // Sent on every first-page reply, even an empty one.
                    CloudApi.getRecommendUsers(5, recommendCallback);
                }
                if (result != null && result.size() != 0) {
                    showState(false, 0, null);
                    feedPage = FeedPage.parse(result);
                    // A first page replaces the list; later pages are appended.
                    if (lastMjId == 0) {
                        adapter.setFeedList(feedPage);
                    } else {
                        adapter.appendFeedList(feedPage);
                    }
                    // no further pages once the cursor stops moving
                    if (lastMjId == feedPage.getLastMjId()) {
                        // For example, sending 40 and getting back 40 leaves only pull-from-start,
                        // so pulling up stops; getting back 60 after 40 keeps both directions.
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        listView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    // Saved only after the comparison above, which needs the id the request was
                    // sent with.
                    lastMjId = feedPage.getLastMjId();
                    cursor = feedPage.getLastHappenedAt();
                } else if (adapter == null || adapter.getCount() == 0) {
                    showState(true, TYPE_EMPTY, getString(R.string.empty_feed));
                }
            }
        }
    };
    
    /**
     * Wraps the returned users in one ActivityEvent of TYPE_RECOMMEND_USERS and hands it to
     * adapter.addFeed; an error or an empty list adds nothing.
     */
    private FunctionCallback<List<Map<String, Object>>> recommendCallback = new FunctionCallback<List<Map<String, Object>>>() {

        @Override
        public void done(List<Map<String, Object>> object,
                AVException e) {
            handleRecommendResult(object, e);
        }
        
        public void handleRecommendResult(List<Map<String, Object>> users, AVException e) {
            if (!isAdded() || activity == null) {
                return;
            }
            if (e != null || users == null || users.size() == 0) {
                return;
            }
            List<ZenraliaUser> userList = FeedPage.parseUsers(users);
            recommendFeed = new ActivityEvent();
            recommendFeed.setType(ActivityEvent.TYPE_RECOMMEND_USERS);
            recommendFeed.setUsers(userList);
            adapter.addFeed(recommendFeed);
        }
    };
    
    /**
     * Rereads the signed-in user on each resume. Without one, the login panel is shown and the
     * list emptied. With one, the panel hides and refresh runs only while tab index 2 is current,
     * and it still does nothing if items are listed.
     */
    @Override
    public void onResume() {
        super.onResume();
        currentUser = ZenraliaUser.getCurrentUser(ZenraliaUser.class);
        if (currentUser == null) {
            loginLayout.setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.clear();
            }
        } else {
            loginLayout.setVisibility(View.GONE);
            if (activity.getCurrentTab() == 2) {
                refresh();
            }
            
        }
    }
    
    /**
     * MSG_REFRESH is the only message it acts on, and it runs loadFeed on the handler's thread.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_REFRESH:
                loadFeed();
                break;
            default:
                break;
            }
        }
        
    };
    
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener =
            new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Restarting paging sends this reply through the first-page path, so it replaces the
            // list and fetches recommendations again.
            lastMjId = 0;
            cursor = 0;
            initAdapter();
            loadFeed();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // More is fetched only once something is listed, since lastMjId and cursor come from
            // the last page.
            if (adapter == null || adapter.getCount() == 0) {
                return;
            }
            loadFeed();
        }
    };
    
    /**
     * Dropping the adapter makes initAdapter build a fresh one if the views are used again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        feedPage = null;
        adapter = null;
    }
}

/*
 * Lists the photos the logged-in user has liked, in pages. onCreate posts MSG_REFRESH with a 500
 * ms delay, and the handler then starts a refresh. The pull-down listener resets lastId and calls
 * loadLiked, which queries CloudApi.getUserLikedPhotos. loadCallback fills or extends
 * UserLikesAdapter, moves the cursor forward, and uses a page size of 24 to decide whether pull-up
 * stays on.
 */
package com.zenralia.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FindCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenralia.R;
import com.zenralia.adapter.UserLikesAdapter;
import com.zenralia.cloud.CloudApi;
import com.zenralia.entity.ZenraliaUser;
import com.zenralia.entity.Photo;
import com.zenralia.entity.UserPhoto;

import java.util.ArrayList;
import java.util.List;

public class ActLiked extends BaseActivity {

	/**
	 * Only matched inside this activity's handler.
	 */
	private static final int MSG_REFRESH = 17;

	private PullToRefreshListView listView;
	private TextView emptyView;
	private UserLikesAdapter adapter;

	/**
	 * Paging cursor: the getMjId of the last liked photo loaded; 0 means the next request is for
	 * the first page.
	 */
	private long lastId;
	private double grade;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_liked);
		super.onCreate(savedInstanceState);
		initViews();
		// Refreshing starts 500 ms after creation; initViews must already have assigned
		// listView.
		handler.sendEmptyMessageDelayed(MSG_REFRESH, 500);
	}

	/**
	 * Built during field setup, so it is bound to the Looper of the thread that creates the
	 * activity.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH:
				listView.setRefreshing(true);
				break;
			}
		};
	};

	private FindCallback<UserPhoto> loadCallback = new FindCallback<UserPhoto>() {

		@Override
		public void done(List<UserPhoto> photos, AVException e) {
			// The spinner stops before the result is checked, errors included.
			listView.onRefreshComplete();
			if (e == null && photos != null && photos.size() != 0) {
				// lastId 0 means the first page was requested
				if (lastId == 0) {
					adapter.setLikes(photos);
				} else {
					adapter.appendLikes(photos);
				}
				// Example: 24 photos ending with mjId 900 set lastId to 900 and enable pull-up; a
				// later page of 5 is appended and disables it.
				lastId = photos.get(photos.size() - 1).getMjId();
				// a full page means more may follow, so allow pull-up loading
				if (photos.size() >= 24) {
					listView.setMode(Mode.BOTH);
				} else {
					listView.setMode(Mode.PULL_FROM_START);
				}
			} else {
				// Errors and empty pages both fall back to the empty text, visible only while no
				// rows exist; an empty first page clears the rows.
				if (e == null && lastId == 0) {
					adapter.clearLikes();
				}
				// On an error, the rows and lastId are kept, so pulling up again repeats the same
				// request.
				listView.setEmptyView(emptyView);
			}
		}
	};

	/**
	 * Unwraps each UserPhoto into its Photo, keeps the order, and returns a new list.
	 */
	private List<Photo> toPhotos(List<UserPhoto> userPhotos) {
		List<Photo> photos = new ArrayList<Photo>();
		for (UserPhoto userPhoto : userPhotos) {
			Photo photo = userPhoto.getPhoto();
			photos.add(photo);
		}
		return photos;
	}

	private OnRefreshListener2<ListView> refreshListener = new OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			listView.setMode(Mode.PULL_FROM_START);
			lastId = 0;
			loadLiked();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			loadLiked();
		}
	};

	private void initViews() {
		String title = getString(R.string.title_liked);
		setupTitleBar(0, null, title, null);

		listView = (PullToRefreshListView) findViewById(R.id.act_liked_ptr);
		emptyView = (TextView) findViewById(R.id.act_graded_empty);
		listView.setOnRefreshListener(refreshListener);
		adapter = new UserLikesAdapter(this);
		listView.setAdapter(adapter);
	}

	private void loadLiked() {
		// Sends a bare user object that carries only the logged-in user's objectId; this needs a
		// current user to exist.
		ZenraliaUser user = new ZenraliaUser();
		user.setObjectId(ZenraliaUser.getCurrentUser(ZenraliaUser.class)
				.getObjectId());
		CloudApi.getUserLikedPhotos(user, lastId, loadCallback);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.view_title_back:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}

/*
 * Shows a paged list of the followers of one user, who is looked up in AppConfig.userEntityCache
 * by the "userId" intent extra. A pull-down resets the lastId cursor to 0 and loads the first page
 * through CloudApi.getFollowers. A pull-up asks for the page after lastId. loadCallback either
 * replaces or appends rows in FollowerAdapter, moves the cursor forward, and turns pull-up loading
 * on only after a full page. Tapping a row opens that follower's profile.
 */
package com.zenralia.act;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FindCallback;
import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenralia.R;
import com.zenralia.cloud.CloudApi;
import com.zenralia.common.AppConfig;
import com.zenralia.entity.Follower;
import com.zenralia.entity.ZenraliaUser;
import com.zenralia.util.AppUtils;
import com.zenralia.util.UserActions;

import java.util.LinkedList;
import java.util.List;

public class ActFollower extends BaseActivity {

	private PullToRefreshListView listView;
	private LinearLayout emptyLayout;
	private TextView emptyTextLarge, emptyTextSmall;
	private FollowerAdapter adapter;

	private LayoutInflater inflater;
	/**
	 * Paging cursor: the getMjId of the last follower loaded, sent with each request; 0 marks a
	 * first-page request.
	 */
	private long lastId;
	private ZenraliaUser user;
	/**
	 * The shown user's fan count, read once in onCreate and used only to fill the title.
	 */
	private int followCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_follow);
		super.onCreate(savedInstanceState);

		String userId = getIntent().getStringExtra("userId");
		// A user missing from the cache closes the screen at once, so no views are set up and no
		// load starts.
		user = AppConfig.userEntityCache.get(userId);
		if (user == null) {
			finish();
		} else {
			followCount = user.getFans();
			inflater = LayoutInflater.from(activity);
			initViews();
			// Must come after initViews, which assigns listView; the refresh fires the
			// pull-down listener, which loads the first page.
			listView.setRefreshing(true);
		}
	}

	private void initViews() {
		// Own profile uses following_me; for others, sex 0 picks following_him and any other value
		// following_her. With 12 fans, String.format puts 12 into the string's placeholder.
		String title = getString(R.string.following_me);
		if (!AppUtils.isCurrentUser(user)) {
			if (user.getSex() == 0) {
				title = getString(R.string.following_him);
			} else {
				title = getString(R.string.following_her);
			}
		}
		title = String.format(title, followCount);
		setupTitleBar(0, null, title, null);

		listView = (PullToRefreshListView) findViewById(R.id.act_follow_ptr);
		listView.setOnRefreshListener(refreshListener);
		adapter = new FollowerAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// id equals the adapter position, because getItemId returns position, so it
				// indexes items directly.
				Follower follower = (Follower) adapter.getItem((int) id);
				ZenraliaUser user = follower.getFollower();
				UserActions.openUserInfo(activity, user);
			}
		});

		emptyLayout = (LinearLayout) findViewById(R.id.act_follow_empty);
		emptyTextLarge = (TextView) findViewById(R.id.view_empty_text_large);
		emptyTextSmall = (TextView) findViewById(R.id.view_empty_text_small);
		emptyTextLarge.setText(getString(R.string.empty_follower));
		emptyTextSmall.setText(getString(R.string.empty_follower2));
	}

	private FindCallback<Follower> loadCallback = new FindCallback<Follower>() {

		@Override
		public void done(List<Follower> followers, AVException e) {
			// The spinner stops first on every outcome, errors included.
			listView.onRefreshComplete();
			if (e == null && followers != null && followers.size() != 0) {
				// lastId 0 means the first page was requested
				if (lastId == 0) {
					adapter.setItems(followers);
				} else {
					adapter.addItems(followers);
				}
				// Example: a first page of 24 rows ending with mjId 500 sets lastId to 500 and
				// mode BOTH; a next page of 10 is appended and switches back to PULL_FROM_START,
				// which ends pull-up loading.
				lastId = followers.get(followers.size() - 1).getMjId();
				// a full page means more may follow, so allow pull-up loading
				if (followers.size() >= 24) {
					listView.setMode(Mode.BOTH);
				} else {
					listView.setMode(Mode.PULL_FROM_START);
				}
			} else {
				// An error or an empty page lands here; an empty first page clears the rows.
				// ListView only shows the empty view while the adapter holds no rows.
				if (e == null && lastId == 0) {
					adapter.setItems(new LinkedList<Follower>());
				}
				// On an error, the rows and lastId stay as they were, so a later pull-up retries
				// the same page.
				listView.setEmptyView(emptyLayout);
			}
		}
	};

	private OnRefreshListener2<ListView> refreshListener = new OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-up is turned off while the first page reloads; only a full page from
			// loadCallback turns it back on.
			listView.setMode(Mode.PULL_FROM_START);
			lastId = 0;
			loadFollowers();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			loadFollowers();
		}
	};

	private void loadFollowers() {
		CloudApi.getFollowers(user, lastId, loadCallback);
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

	class FollowerAdapter extends BaseAdapter {

		private List<Follower> items = new LinkedList<Follower>();

		public FollowerAdapter() {
		}

		class ViewHolder {
			SimpleDraweeView avatar;
			TextView name;
			ImageView sexIcon;
			TextView photoCount;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row swaps this holder for the one stored in its tag, so only a freshly
			// inflated row uses the new holder.
			ViewHolder holder = new ViewHolder();
			Follower f = items.get(position);

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_follow, null);
				holder.avatar = (SimpleDraweeView) convertView
						.findViewById(R.id.item_follow_avtar);
				holder.name = (TextView) convertView
						.findViewById(R.id.item_follow_name);
				holder.photoCount = (TextView) convertView
						.findViewById(R.id.item_follow_photo);
				holder.sexIcon = (ImageView) convertView
						.findViewById(R.id.item_follow_sex);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ZenraliaUser u = f.getFollower();

			// A null or empty avatar URL leaves uri null, and the avatar is set with a null URI.
			String url = null;
			if (!TextUtils.isEmpty(f.getFollower().getAvatarUrl()))
				url = f.getFollower().getAvatarUrl();
			Uri uri = url == null ? null : Uri
					.parse(url + "?imageView/2/w/128/h/128/q/92/format/jpg");
			holder.avatar.setImageURI(uri);
			holder.name.setText(u.getNickname());
			String photos = ActFollower.this.getString(R.string.photo);
			photos = String.format(photos, u.getPhotos());
			holder.photoCount.setText(photos);
			// Same sex rule as the title: 0 shows the male icon on a blue circle, and any other
			// value shows the female icon on a purple circle.
			if (u.getSex() == 0) {
				holder.sexIcon
						.setBackgroundResource(R.drawable.shape_circle_blue_white_stroke);
				holder.sexIcon.setImageResource(R.drawable.signup_male_pressed);
			} else {
				holder.sexIcon
						.setBackgroundResource(R.drawable.shape_circle_purple_white_stroke);
				holder.sexIcon
						.setImageResource(R.drawable.signup_female_pressed);
			}
			return convertView;
		}

		/**
		 * A null list is ignored. Otherwise the old list is cleared and the caller's list becomes
		 * the backing list, so later addItems calls append into that same list.
		 */
		public void setItems(List<Follower> items) {
			if (items != null) {
				this.items.clear();
				this.items = items;
				notifyDataSetChanged();
			}
		}

		public void addItems(List<Follower> items) {
			if (items != null) {
				this.items.addAll(items);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position is used as the id, and onItemClick relies on this to find the row.
			return position;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the reference to the cached user when the screen is destroyed.
		user = null;
	}
}

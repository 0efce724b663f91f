/*
 * Lists recommended users from the cloud, with a follow toggle on each row. startLoading shows the
 * spinner and sends the request, and recommendCallback either fills the adapter or shows the retry
 * panel. Pulling in either direction fetches the whole list again. Follow taps reach onClick
 * through the row position stored as the button's tag. onClick flips the relation locally,
 * redraws, and sends follow or unfollow without waiting for an answer.
 */
package com.zenralia.act;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenralia.R;
import com.zenralia.cloud.CloudApi;
import com.zenralia.entity.FeedPage;
import com.zenralia.entity.ZenraliaUser;
import com.zenralia.util.UserActions;
import com.zenralia.view.MJCheckedTextView;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ActRecommendUser extends BaseActivity {

	private PullToRefreshListView listView;
	private RecommendAdapter adapter;

	private RelativeLayout emptyView;
	private TextView loadingText;
	private View retryView;
	private ProgressBar loadingBar;

	private LayoutInflater inflater;
	private int pageSize;

	private ZenraliaUser currentUser;

	/**
	 * Does nothing once activity is null. An error and an empty result both lead to the retry
	 * state.
	 */
	private FunctionCallback<List<Map<String, Object>>> recommendCallback = new FunctionCallback<List<Map<String, Object>>>() {
		@Override
		public void done(List<Map<String, Object>> results, AVException e) {

			if (activity != null) {
				listView.onRefreshComplete();
				if (e == null && results != null && results.size() != 0) {
					showLoadState(0);
					// The parsed users replace the adapter's list, so each refresh shows only the
					// latest fetch.
					List<ZenraliaUser> list = FeedPage.parseUsers(results);
					adapter.setUsers(list);
				} else {
					showLoadState(2);
				}
			}
		}
	};

	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// The pull-down handler fixes the mode to pulling from the start, then reloads. The pull-up
			// handler reloads without changing the mode. Both fetch the whole list again.
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			loadRecommendUsers();
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			loadRecommendUsers();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_recommend);
		super.onCreate(savedInstanceState);

		currentUser = ZenraliaUser.getCurrentUser(ZenraliaUser.class);

		if (currentUser == null) {
			finish();
		} else {
			initViews();
			startLoading();
		}
	}

	/**
	 * State 0 hides the panel and state 1 shows the spinner. Any other value shows the error text
	 * and the retry view.
	 */
	private void showLoadState(int state) {
		if (state == 0) {
			emptyView.setVisibility(View.GONE);
		} else if (state == 1) {
			loadingText.setVisibility(View.GONE);
			retryView.setVisibility(View.GONE);
			loadingBar.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			loadingBar.setVisibility(View.GONE);
			loadingText.setVisibility(View.VISIBLE);
			retryView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.VISIBLE);
		}
	};

	private void loadRecommendUsers() {
		// Every load sends the same arguments and callback, so initial loads, retries and both
		// pull directions behave the same way.
		CloudApi.getRecommendUsers(100, recommendCallback);
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.view_title_back:
			finish();
			break;
		case R.id.view_loading_retry:
			startLoading();
			break;
		case R.id.item_recommend_follow:
			// The tag was set to the row position in getView.
			int pos = (Integer) v.getTag();
			ZenraliaUser user = (ZenraliaUser) adapter.getItem(pos);

			// Relation 1 or 3 counts as followed, the same test getView uses for the checked
			// state. Followed users go to 0 and get unfollow, and any other value goes to 1 and
			// gets follow. The null callback means a failed call is not reported, and the row
			// keeps its new state.
			if (user.getRelation() == 1
					|| user.getRelation() == 3) {
				user.setRelation(0);
				CloudApi.unfollow(user.getObjectId(), null);
			} else {
				user.setRelation(1);
				CloudApi.follow(user.getObjectId(), null);
			}

			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	};

	private void startLoading() {
		showLoadState(1);
		loadRecommendUsers();
	}

	private void initViews() {

		setupTitleBar(0, null, getString(R.string.title_recommend), null);

		listView = (PullToRefreshListView) findViewById(R.id.act_follow_ptr);
		listView.setOnRefreshListener(refreshListener);
		adapter = new RecommendAdapter();
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// getItemId returns the adapter position, so id indexes the users list directly.
				ZenraliaUser user = (ZenraliaUser) adapter.getItem((int) id);
				UserActions.openUserInfo(activity, user);
			}
		});

		emptyView = (RelativeLayout) findViewById(R.id.act_follow_empty);

		loadingText = (TextView) findViewById(R.id.view_loading_text);
		retryView = findViewById(R.id.view_loading_retry);
		retryView.setOnClickListener(this);
		loadingBar = (ProgressBar) findViewById(R.id.view_loading_pb);

		loadingText.setText(getString(R.string.empty_popular_no_server_error));
		// getView depends on this inflater. It is set here, while the list is still empty before
		// the first load.
		inflater = LayoutInflater.from(activity);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		currentUser = null;
		adapter = null;
	}

	class RecommendAdapter extends BaseAdapter {

		private List<ZenraliaUser> users;

		public RecommendAdapter() {
			// Starting empty keeps getCount at 0 until the first load finishes.
			this.users = new LinkedList<ZenraliaUser>();
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {

			// A fresh holder is filled when a row is inflated. For a recycled row it is replaced
			// by the holder stored in the view's tag.
			ViewHolder holder = new ViewHolder();
			ZenraliaUser user = users.get(position);

			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.item_recommend, null);
				holder.avatar = (SimpleDraweeView) convertView
						.findViewById(R.id.item_recommend_avtar);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.item_recommend_name);
				holder.photoCountView = (TextView) convertView
						.findViewById(R.id.item_recommend_photo);
				holder.sexView = (ImageView) convertView
						.findViewById(R.id.item_recommend_sex);
				holder.followView = (MJCheckedTextView) convertView
						.findViewById(R.id.item_recommend_follow);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String url = user.getAvatarUrl();
			Uri uri = Uri
					.parse(url + "?imageView/2/w/128/h/128/q/92/format/jpg");
			holder.avatar.setImageURI(uri);
			holder.nameView.setText(user.getNickname());

			String photos = getString(R.string.photo);
			// R.string.photo is used as a format template that takes the user's photo count.
			photos = String.format(photos, user.getPhotos());

			holder.photoCountView
					.setText(photos);

			// Sex 0 gets the blue circle and male icon. Any other value gets the purple circle and
			// female icon.
			if (user.getSex() == 0) {
				holder.sexView
						.setBackgroundResource(R.drawable.shape_circle_blue_white_stroke);
				holder.sexView
						.setImageResource(R.drawable.signup_male_pressed);
			} else {
				holder.sexView
						.setBackgroundResource(R.drawable.shape_circle_purple_white_stroke);
				holder.sexView
						.setImageResource(R.drawable.signup_female_pressed);
			}

			if (user.getRelation() == 1
					|| user.getRelation() == 3) {
				holder.followView.setChecked(true);
			} else {
				holder.followView.setChecked(false);
			}

			// The position tag and the activity as listener are what let onClick find this row's
			// user.
			holder.followView.setTag(position);
			holder.followView.setOnClickListener(ActRecommendUser.this);

			return convertView;
		}

		public void setUsers(List<ZenraliaUser> list) {

			// A null list is ignored and the current rows stay. A non-null list is kept by
			// reference, so appendUsers later adds to it.
			if (list != null) {
				this.users = list;
				notifyDataSetChanged();
			}
		}

		public void appendUsers(List<ZenraliaUser> list) {

			if (list != null) {
				this.users.addAll(list);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return this.users.size();
		}

		@Override
		public Object getItem(int position) {
			return this.users.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		class ViewHolder {
			SimpleDraweeView avatar;
			TextView nameView;
			TextView photoCountView;
			ImageView sexView;
			MJCheckedTextView followView;
		}
	}
}

/*
 * Shows a ranked photo feed and handles publishing a new photo. When a location arrives, loadRanks
 * fetches the ranking list for selectedAdCode into photos. Photo objects are then fetched one page
 * of ids at a time (pageIds), and showPhotos copies the rank fields onto them before handing them
 * to PhotoAdapter. Filter callbacks and applyFilter change the area, sex or time and call
 * startRefresh; requesting, clearPending and pageOffset are shared by those paths and the
 * callbacks. Publishing runs setSticker, then uploadCallback, then publishCallback, then
 * shareInfoCallback, with progress shown in a list header row, while scroll events slide the post
 * button out and back.
 */
package com.zenralia.fra;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVGeoPoint;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.ProgressCallback;
import com.avos.avoscloud.SaveCallback;
import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenralia.R;
import com.zenralia.act.ActMain;
import com.zenralia.adapter.PhotoAdapter;
import com.zenralia.cloud.CloudApi;
import com.zenralia.common.AppConfig;
import com.zenralia.entity.AnimationListener;
import com.zenralia.entity.ZenraliaUser;
import com.zenralia.entity.Photo;
import com.zenralia.entity.Region;
import com.zenralia.entity.StickerItem;
import com.zenralia.listener.Condition;
import com.zenralia.listener.IntCallback;
import com.zenralia.util.AnimUtils;
import com.zenralia.util.AppPreferences;
import com.zenralia.util.AppUtils;
import com.zenralia.util.AreaLoader;
import com.zenralia.util.ImageUtil;
import com.zenralia.util.ShareHelper;
import com.zenralia.util.ToastUtil;
import com.zenralia.view.RankFilterChildView;
import com.zenralia.view.RankFilterChildViewSexTime;
import com.zenralia.view.RankFilterView;
import com.zenralia.view.dialog.LoginDialog;
import com.zenralia.view.dialog.PostDialog;
import com.zenralia.view.dialog.ShareDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 热门照片排行榜
 */
public class FraPopular extends FraMainBase {

	/**
	 * Three separate code sets that may share values: MSG_* go to the handler, HEADER_* go to
	 * setHeaderState and VIEW_* go to showEmptyState.
	 */
	private static final int MSG_TOGGLE_BUTTON = 0;
	private static final int HEADER_HIDDEN = 1;
	private static final int HEADER_FAILED = -1;
	private static final int HEADER_PUBLISHING = 0;
	private static final int MSG_SHOW_BUTTON = 2;
	private static final int MSG_LOAD_INFO = 3;
	private static final int VIEW_LOADING = 4;
	private static final int VIEW_EMPTY = 5;
	private static final int VIEW_ERROR = 6;
	/**
	 * Index into photos of the next ranked entry to fetch. It is static, so every instance of this
	 * class shares it, and rankListCallback resets it to 0 for each new rank list.
	 */
	private static int pageOffset;
	/**
	 * Number of ranked ids requested per page by pageIds and walked per page by showPhotos.
	 */
	private static int pageSize = 16;
	private TextView errorText;
	private ProgressBar loadingProgress;
	private ImageView emptyIcon;
	private TextView emptyText;
	private PullToRefreshListView refreshList;
	private PullToRefreshListView.InternalListView listView;
	private ImageButton postButton;
	private View guideView;
	private RankFilterView filterView;
	private RankFilterChildView locationFilter;
	private RankFilterChildViewSexTime sexTimeFilter;
	/**
	 * Ranked entries parsed from the rank list, carrying rank number, score and like state; their
	 * order defines the pages, and they are not the objects the adapter shows.
	 */
	private List<Photo> photos;
	private PhotoAdapter adapter;
	private ImageView retryIcon;
	/**
	 * Pixel distance the post button slides when hidden or shown, read from the dp80 dimension.
	 */
	private int buttonOffset;
	private Photo newPhoto;
	/**
	 * True once the image file has uploaded, so a header retry only republishes instead of
	 * uploading again.
	 */
	private boolean photoSaved;
	private StickerItem sticker;
	private AVFile imageFile;
	private ShareDialog shareDialog;
	private ZenraliaUser currentUser;
	private AnimationListener headerAnimListener;
	/**
	 * Latest requested header visibility, read by the one shared animation listener when an
	 * animation ends.
	 */
	private int headerAnimType;
	private boolean buttonVisible = true;
	private boolean animating = false;
	private View headerView;
	private RelativeLayout headerLayout;
	private ImageView headerImage;
	private ProgressBar headerProgress;
	private ImageButton headerRetry;
	private ImageButton headerClose;
	private TextView headerText;
	private RelativeLayout emptyLayout;

	/**
	 * Default Handler bound to the creating thread's Looper. MSG_LOAD_INFO is posted by
	 * areaCallback as a delayed retry, and MSG_SHOW_BUTTON by the scroll listener after scrolling
	 * stops.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_TOGGLE_BUTTON:
					// Direction 1 means the scroll offset is growing, so the button is hidden; any
					// other value shows it.
					if (scrollDirection == 1) {
						toggleButton(false);
					} else {
						toggleButton(true);
					}
					break;

				case MSG_SHOW_BUTTON:
					toggleButton(true);
					break;

				case MSG_LOAD_INFO:
					loadLocationInfo();
					break;

				default:
					break;
			}
		}
	};
	/**
	 * Area code sent with rank requests, set by rankCallback and applyFilter; it is 0 until one of
	 * them runs.
	 */
	private int selectedAdCode;
	/**
	 * 0 when idle, 1 while the list's scroll offset grows, 2 while it shrinks; written by the
	 * scroll listener.
	 */
	private int scrollDirection;
	/**
	 * Set by startRefresh on a non-empty list, so that a following loading, empty or error screen
	 * also clears the old photos; the rank and photo callbacks reset it.
	 */
	private boolean clearPending;
	private boolean requesting;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// findViews must run first, because initHeader and initViews use the fields it fills.
		View view = inflater.inflate(R.layout.fra_popular, container, false);
		findViews(view);
		initHeader();
		initViews();
		return view;
	}

	/**
	 * 显示照片
	 *
	 * @param photos
	 */
	private void showPhotos(List<Photo> photos) {
		// Walks the ranked slice from pageOffset, up to pageSize entries, and finds each entry
		// among the fetched photos with indexOf, so matching follows Photo's equals. The found
		// object gets the rank fields and is listed in rank order; ranked entries the server did
		// not return are skipped.
		showEmptyState(false, 0, null);
		List<Photo> list = new ArrayList<Photo>();
		int i = pageOffset;
		while (i < pageOffset + pageSize && i < this.photos.size()) {
			Photo source = this.photos.get(i);
			int index = photos.indexOf(source);
			Photo photo = null;
			if (index != -1) {
				photo = photos.get(index);
			}
			if (photo != null) {
				photo.setRankNo(source.getRankNo());
				photo.setLiked(source.isLiked());
				photo.setRelation(source.getRelation());
				photo.setRankScore(source.getRankScore());
				photo.setRankInfo(source.getRankInfo());
				photo.setRankTime(source.getRankTime());
				list.add(photo);
			}
			i++;
		}
		// The first page replaces the adapter content, and later pages append to it.
		if (pageOffset == 0) {
			adapter.setPhotos(list);
		} else {
			adapter.addPhotos(list);
		}
		// Advances past every ranked entry walked, matched or not, so the next page starts after
		// them. Example: 40 ranked, pageSize 16, offset 32: the walk ends at 40, so load-more is
		// switched off.
		pageOffset = i;
		// With every ranked entry walked, only pull-down refresh stays enabled.
		if (pageOffset >= this.photos.size()) {
			refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
		// Show the guide if needed.
		if (AppPreferences.isFirstPopular() &&
				activity.getCurrentTab() == 0) {
			// The guide appears only on the first visit to this list and only while tab 0 is
			// current.
			guideView.setVisibility(View.VISIBLE);
			AnimUtils.fadeIn(guideView, 256);
		}
	}

	/**
	 * 初始化帖子主要内容视图
	 *
	 * @param view
	 */
	private void findViews(View view) {
		refreshList = (PullToRefreshListView) view.findViewById(R.id.fra_popular_ptr);
		postButton = (ImageButton) view.findViewById(R.id.fra_popular_posthoto);
		emptyLayout = (RelativeLayout) view.findViewById(R.id.fra_popular_no_loading);
		retryIcon = (ImageView) view.findViewById(R.id.view_loading_retry);
		errorText = (TextView) view.findViewById(R.id.view_loading_text);
		loadingProgress = (ProgressBar) view.findViewById(R.id.view_loading_pb);
		emptyIcon = (ImageView) view.findViewById(R.id.view_empty_iv);
		emptyText = (TextView) view.findViewById(R.id.view_empty_text_large);
		guideView = view.findViewById(R.id.fra_popular_guide);
		filterView = (RankFilterView) view.findViewById(R.id.fra_popular_filter);
		locationFilter = (RankFilterChildView) view
				.findViewById(R.id.fra_popular_filter_child_location);
		sexTimeFilter = (RankFilterChildViewSexTime) view
				.findViewById(R.id.fra_popular_filter_child_sex_time);
		// The internal list is where the publish header is added and removed and where scroll
		// events are read.
		listView = (PullToRefreshListView.InternalListView) refreshList.getRefreshableView();
		listView.setHeaderDividersEnabled(false);
	}

	/**
	 * 初始化顶部帖子头
	 */
	private void initHeader() {
		// Also called from setSticker, which can run before the view exists, hence the attachment
		// check and the activity lookup.
		if (!isAdded()) {
			return;
		}
		if (activity == null) {
			activity = (ActMain) getActivity();
		}
		// Inflated without a parent; it enters the list only when the header animation ends with
		// VISIBLE requested.
		headerView = (RelativeLayout) LayoutInflater.from(activity).inflate(
				R.layout.header_popular, null);
		headerClose = (ImageButton) headerView.findViewById(R.id.header_popular_close);
		headerLayout = (RelativeLayout) headerView.findViewById(R.id.header_popular);
		headerImage = (ImageView) headerView.findViewById(R.id.header_popular_iv);
		headerProgress = (ProgressBar) headerView.findViewById(R.id.header_popular_pb);
		headerRetry = (ImageButton) headerView.findViewById(R.id.header_popular_retry);
		headerText = (TextView) headerView.findViewById(R.id.header_popular_tv);
		headerClose.setOnClickListener(this);
		headerRetry.setOnClickListener(this);
		// Starting with GONE scales the layout to 0 and removes the header when the animation
		// ends, so the row begins hidden.
		animateHeader(View.GONE);
	}

	/**
	 * 初始化List及Button,设置监听器
	 */
	private void initViews() {
		buttonOffset = getResources().getDimensionPixelSize(R.dimen.dp80);

		// Both filter panels report back through rankCallback and sexTimeCallback, and each of
		// these ends in startRefresh.
		locationFilter.setFilterView(filterView);
		locationFilter.setCallback(rankCallback);
		sexTimeFilter.setFilterView(filterView);
		sexTimeFilter.setCallback(sexTimeCallback);
		filterView.setChildViews(locationFilter, sexTimeFilter);

		adapter = new PhotoAdapter(activity);

		refreshList.setAdapter(adapter);
		adapter.setChildVisibleChecker(childVisibleChecker);
		adapter.setNoLoginChecker(loginChecker);
		//scroll滑动监听
		listView.setOnScrollListener(scrollListener);
		//刷新/加载更多
		refreshList.setOnRefreshListener(refreshListener);
		//发布照片
		postButton.setOnClickListener(this);
		//显示错误页面的刷新icon
		retryIcon.setOnClickListener(this);
		guideView.setOnClickListener(this);


		// The loading screen is shown before any request; in this code loadRanks is first reached
		// from onLocationChanged.
		showLoading();
		initLocation();
		locationFilter.refreshRanks();
		filterView.setIsFreshingCallback(freshingChecker);
	}

	/**
	 * 显示加载loading
	 */
	private void showLoading() {
		showEmptyState(true, VIEW_LOADING, null);
	}

	/**
	 * 显示异常页面
	 *
	 * @param show
	 * @param type
	 * @param text
	 */
	private void showEmptyState(boolean show, int type, String text) {
		if (!show) {
			emptyLayout.setVisibility(View.GONE);
		} else {
			// When a refresh replaced a non-empty list, the stale photos are dropped so they are
			// not shown behind the new state.
			if (clearPending) {
				adapter.clearPhotos();
			}
			emptyLayout.setVisibility(View.VISIBLE);

			switch (type) {
				case VIEW_LOADING: // Loading
					retryIcon.setVisibility(View.GONE);
					errorText.setVisibility(View.GONE);
					emptyIcon.setVisibility(View.GONE);
					emptyText.setVisibility(View.GONE);
					loadingProgress.setVisibility(View.VISIBLE);
					break;

				case VIEW_EMPTY: // Empty
					retryIcon.setVisibility(View.GONE);
					errorText.setVisibility(View.GONE);
					loadingProgress.setVisibility(View.GONE);
					emptyIcon.setVisibility(View.VISIBLE);
					emptyText.setText(text);
					emptyText.setVisibility(View.VISIBLE);
					break;

				case VIEW_ERROR: // Error
					retryIcon.setVisibility(View.VISIBLE);
					emptyIcon.setVisibility(View.GONE);
					emptyText.setVisibility(View.GONE);
					loadingProgress.setVisibility(View.GONE);
					errorText.setText(text);
					errorText.setVisibility(View.VISIBLE);
					break;

				default:
					break;
			}
		}
	}

	/**
	 * 显示定位失败
	 */
	private void showLocateFailed() {
		refreshList.onRefreshComplete();
		showEmptyState(true, VIEW_ERROR,
				getString(R.string.failed_to_locate));
	}

	private void startRefresh() {
		// With nothing listed, the full-screen loader appears and ranks load directly. Otherwise
		// the list shows its own refreshing state, load-more is turned off until rankListCallback
		// sets BOTH, and clearPending marks the old items for removal.
		if (adapter.isEmpty()) {
			showLoading();
			loadRanks();
		} else {
			clearPending = true;
			refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			refreshList.setRefreshing(true);
		}
	}

	/**
	 * 请求地区列表及附近排行信息
	 */
	private void loadLocationInfo() {
		// Two independent requests; only areaCallback schedules a retry on failure.
		CloudApi.getCityList(areaCallback);
		CloudApi.getNearRankAdcode(nearbyCallback);
	}

	/**
	 * 加载排行
	 */
	private void loadRanks() {
		// Guards against overlapping rank requests; cleared by rankListCallback on error, empty or
		// a detached tab, else by photosCallback.
		if (!requesting) {
			requesting = true;
			CloudApi.getRankList(selectedAdCode, rankListCallback);
		}
	}

	/**
	 * List中照片Id
	 *
	 * @return
	 */
	private List<String> pageIds() {
		List<String> ids = new ArrayList<String>();
		// Example: 40 ranked, offset 32, pageSize 16: 8 remain, so ids 32 to 39 are returned. With
		// the offset at the end, the list is empty.
		int remaining = photos.size() - pageOffset;
		int count;
		if (pageSize >= remaining) {
			count = remaining;
		} else {
			count = pageSize;
		}
		for (int i = pageOffset; i < pageOffset + count; i++) {
			ids.add(photos.get(i).getObjectId());
		}
		return ids;
	}
	/*************************************
	 * Post/share and header *
	 *************************************/

	/**
	 * 设置照片发布状态
	 *
	 * @param state
	 */
	private void setHeaderState(int state) {
		// Progress starts at 1 so the bar visibly begins; progressCallback then overwrites it with
		// upload progress.
		if (state == HEADER_PUBLISHING) {
			headerText.setText("发布中");
			headerRetry.setVisibility(View.GONE);
			headerClose.setVisibility(View.GONE);
			headerProgress.setProgress(1);
			headerProgress.setSecondaryProgress(0);
			animateHeader(View.VISIBLE);
		} else if (state == HEADER_HIDDEN) {
			headerRetry.setVisibility(View.GONE);
			headerClose.setVisibility(View.GONE);
			animateHeader(View.GONE);
		} else if (state == HEADER_FAILED) {
			headerText.setText("发布失败");
			headerProgress.setProgress(0);
			headerProgress.setSecondaryProgress(100);
			headerRetry.setVisibility(View.VISIBLE);
			headerClose.setVisibility(View.VISIBLE);
		}
	}

	private boolean hasHeaderView() {
		// A count above one, not above zero, is what this code takes as the sign that the publish
		// header from animateHeader is in the list.
		return listView.getHeaderViewsCount() > 1;
	}

	private void animateHeader(final int type) {
		// The header expands or collapses horizontally, scale 1 for VISIBLE and 0 otherwise,
		// before it is added to or removed from the list.
		float scale = type == View.VISIBLE ? 1.0f : 0;
		// The listener is built once, so it reads the latest request from headerAnimType.
		headerAnimType = type;
		if (headerAnimListener == null) {
			headerAnimListener = new AnimationListener() {
				@Override
				public void onAnimationEnd(Animator animation) {
					if (headerAnimType == View.VISIBLE) {
						// Dropped first, so a retry while the header is listed does not add it twice.
						listView.removeHeaderView(headerView);
						listView.addHeaderView(headerView, null, false);
					} else {
						listView.removeHeaderView(headerView);
					}
				}
			};
		}
		// setListener replaces the listener each time, but it is always the same shared instance.
		headerLayout.animate().scaleX(scale).setDuration(256)
				.setListener(headerAnimListener).start();
	}

	/**
	 * 上传照片
	 */
	private void uploadPhoto() {
		try {
			// Any exception while wrapping or uploading the sticker file hides the header instead
			// of showing a failure.
			imageFile = AVFile.withFile("image.jpg", sticker.getFile());
			CloudApi.uploadFile(imageFile, uploadCallback, progressCallback);
		} catch (Exception e) {
			e.printStackTrace();
			setHeaderState(HEADER_HIDDEN);
		}
	}

	/**
	 * 创建要分享的Bitmap
	 *
	 * @param qrcId
	 * @return
	 */
	private Bitmap createShareBitmap(int qrcId) {
		// Combines the avatar's drawing cache, the sticker photo decoded with 960, the chosen QR
		// drawable, the nickname and a fixed caption. It needs sticker and currentUser to be set,
		// as they are after a publish.
		SimpleDraweeView avatar = activity.getHeaderAvatar();
		avatar.buildDrawingCache();
		Bitmap avatarBitmap = avatar.getDrawingCache();
		Bitmap photoBitmap = ImageUtil.decodeBitmap(sticker.getFile(),
				960);
		Bitmap code = BitmapFactory.decodeResource(getResources(), qrcId);
		String con = "魔镜问我颜值几分？求个赞";
		return ImageUtil.createShareBitmap(activity, avatarBitmap, photoBitmap, code,
				currentUser.getNickname(), con, null);
	}

	/**
	 * 建造photo对象
	 */
	private void buildPhoto() {
		// Builds the post from the uploaded file and the sticker's content, scale and rectangle.
		// It reads location, which setSticker checked before the upload started.
		newPhoto = new Photo();
		newPhoto.setPicture(imageFile);
		newPhoto.setContent(sticker.getContent());
		newPhoto.setUser(currentUser);
		newPhoto.setScale(sticker.getScale());
		newPhoto.setRectScaleX1(sticker.getX1());
		newPhoto.setRectScaleX2(sticker.getX2());
		newPhoto.setRectScaleY1(sticker.getY1());
		newPhoto.setRectScaleY2(sticker.getY2());
		newPhoto.setArea(AppPreferences.getArea());

		AVGeoPoint point = new AVGeoPoint(location.getLatitude(),
				location.getLongitude());
		newPhoto.setLocation(point);
	}

	/*************************************
	 * Interface methods *
	 *************************************/

	public void setSticker(StickerItem item) {
		// Resets photoSaved so that a retry uploads again. A missing location, or one at exactly
		// 0,0, is treated as no fix and goes straight to the failed header with a toast.
		sticker = item;
		if (sticker != null && sticker.getFile() != null) {
			photoSaved = false;
			Bitmap thumb = ImageUtil.decodeBitmap(sticker.getFile(),
					96);
			// The header may not exist yet if this runs before onCreateView; if initHeader bails
			// out because the fragment is detached, nothing is shown or uploaded.
			if (headerImage == null) {
				initHeader();
			}
			if (headerImage != null) {
				headerImage.setImageBitmap(thumb);
				if (location == null
						|| (location.getLatitude() == 0 && location
						.getLongitude() == 0)) {
					setHeaderState(HEADER_FAILED);
					ToastUtil.show(activity , "获取位置信息失败！",
							Toast.LENGTH_SHORT);
				} else {
					setHeaderState(HEADER_PUBLISHING);
					uploadPhoto();
				}
			}
		}
	}

	public void applyFilter() {
		scrollToTop(1);
		// Reads the nested maps under sex, location and time_limit; the casts throw if a value has
		// another type or a map is missing.
		Map sex = (Map) AppConfig.rankAreaMap.get("sex");
		Map location = (Map) AppConfig.rankAreaMap.get("location");
		Map time = (Map) AppConfig.rankAreaMap.get("time_limit");
		selectedAdCode = (Integer) location.get("adcode");
		AppPreferences.setRankSex((Integer) sex.get("value"));
		AppPreferences.setRankTime((Integer) time.get("value"));
		filterView.setTextLocation((String) location.get("name"));
		filterView.setTextSex((String) sex.get("name"));
		filterView.setTextTime((String) time.get("name"));
		// The location panel, the adapter's rank display and the filter bar all receive the new
		// area code before the refresh starts.
		filterView.updateTimeVisibility(selectedAdCode);
		locationFilter.setCurrentAdCode(selectedAdCode);
		locationFilter.refreshRanks();
		adapter.setShowRanking(selectedAdCode);
		startRefresh();
	}

	public boolean isFilterOpen() {
		// Has a side effect: when the location panel is open, it is closed by selecting nothing,
		// and the caller sees true.
		boolean opened = locationFilter.getVisibility() == View.VISIBLE;
		if (opened) {
			locationFilter.onRankSelected(null, 0);
		}
		return opened;
	}

	private void showLoginDialog() {
		LoginDialog dialogLogin = new LoginDialog(this);
		dialogLogin.show(activity.getFragmentManager(), "");
	}

	public void hideGuide() {
		AppPreferences.markFirstPopularDone();
		AnimUtils.fadeOut(guideView, 256);
	}

	public void scrollToTop(int type) {
		// Type 0 scrolls smoothly to the first row, and any other type jumps without animation.
		if (type == 0) {
			listView.smoothScrollToPositionFromTop(0, 0);
		} else {
			listView.setSelection(listView.getTop());
		}
	}

	@Override
	public void onClick(View v) {
		// While the filter is open, a click only closes it and is not handled further.
		if (isFilterOpen()) {
			return;
		}
		switch (v.getId()) {
			case R.id.fra_popular_posthoto://发布 post_hoto
				// The user is read fresh on every post click, and posting requires being logged
				// in.
				currentUser = ZenraliaUser.getCurrentUser(ZenraliaUser.class);
				if (currentUser == null) {
					showLoginDialog();
				} else {
					// Only one publish at a time: while the header is listed, whether uploading or
					// failed, a new post is refused.
					if (!hasHeaderView()) {
						PostDialog postDialog = new PostDialog(this);
						postDialog.show(activity.getFragmentManager(), "");
					} else {
						ToastUtil.show(activity, "你有照片正在上传",
								Toast.LENGTH_SHORT);
					}
				}

				break;
			case R.id.fra_popular_guide:
				hideGuide();
				break;

			//retry
			case R.id.view_loading_retry:
				showLoading();
				loadRanks();
				loadLocationInfo();
				break;
			//发布 retry
			case R.id.header_popular_retry:
				// When the file already uploaded, only the post is rebuilt and published, with a
				// full bar; otherwise the upload restarts. After close has cleared sticker, this
				// only shows the header again.
				setHeaderState(HEADER_PUBLISHING);
				if (sticker != null) {
					if (photoSaved) {
						headerProgress.setProgress(100);
						buildPhoto();
						CloudApi.publishPhoto(newPhoto, publishCallback);
					} else {
						headerProgress.setProgress(1);
						uploadPhoto();
					}
				}
				break;
			//关闭发布
			case R.id.header_popular_close:
				// Clearing sticker makes createShareBitmap and a later retry unable to use the old
				// photo.
				sticker = null;
				setHeaderState(HEADER_HIDDEN);
				break;

			case R.id.dialog_login_login:
				Intent intentLogin = new Intent("com.zenralia.login");
				startActivityForResult(intentLogin, 18);
				break;

			case R.id.dialog_login_reg:
				Intent intentReg = new Intent("com.zenralia.register1");
				startActivityForResult(intentReg, 17);
				break;
			case R.id.dialog_post_yes:
				scrollToTop(1);
				Intent intent0 = new Intent();
				intent0.setAction("com.zenralia.photo_choose");
				activity.startActivityForResult(intent0, 274);
				break;

			case R.id.item_share_iv: // Share
				// The tag holds the drawable id of the tapped share item, which picks the channel;
				// each channel except Qzone gets a bitmap with its own QR drawable.
				Object obj = v.getTag();
				if (obj != null) {
					int tag = (Integer) obj;
					if (tag == R.drawable.selector_share_circle) {
						Bitmap wl = createShareBitmap(R.drawable.share_qrc_weitimeline);
						ShareHelper.shareToWeixinCircle(wl,
								ShareHelper.getShareText(newPhoto.getGradeText(), true));

					} else if (tag == R.drawable.selector_share_weixin) {
						Bitmap wc = createShareBitmap(R.drawable.share_qrc_weichat);
						ShareHelper.shareToWeixin(wc);

					} else if (tag == R.drawable.selector_share_weibo) {
						Bitmap wb = createShareBitmap(R.drawable.share_qrc_weibo);
						ShareHelper.shareToWeibo(activity,
								wb, ShareHelper.getShareText(newPhoto.getGradeText(), true));

					} else if (tag == R.drawable.selector_share_zone) {
						ShareHelper.shareToQzone(ShareHelper.getShareText(newPhoto.getGradeText(), true));

					} else if (tag == R.drawable.selector_share_qq) {
						Bitmap qq = createShareBitmap(R.drawable.share_qrc_qq);
						ShareHelper.shareToQq(qq);
					}


				}


				break;

			default:
				break;
		}
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// location is read after super has run, so the rank request uses the update just received.
		super.onLocationChanged(aMapLocation);
		if (!AppUtils.isNetworkAvailable(activity)) {
			showEmptyState(true, VIEW_ERROR,
					getString(R.string.empty_popular_no_net));
		} else {
			if (location != null) {
				loadRanks();
				loadLocationInfo();
			} else {
				showLocateFailed();
			}
		}
	}

	/**
	 * 排名回调
	 */
	private FunctionCallback<List<Map<String, Object>>> rankListCallback = new FunctionCallback<List<Map<String, Object>>>() {
		@Override
		public void done(List<Map<String, Object>> ranks, AVException e) {
			// The flag is cleared so that the tab can load again once it is attached.
			if (!isAdded() || activity == null) {
				// Cleared, so the tab can load again once it is attached.
				requesting = false;
				return;
			}
			if (e != null) {
				requesting = false;
				refreshList.onRefreshComplete();
				showEmptyState(true, VIEW_ERROR,
						getString(R.string.empty_popular_no_server_error));

			} else if (ranks == null || ranks.size() == 0) {
				requesting = false;
				refreshList.onRefreshComplete();
				showEmptyState(true, VIEW_EMPTY,
						getString(R.string.empty_rank_no_photo));
			} else {
				// The list is replaced by the parser's output; clear only empties the previous
				// list object.
				if (photos == null) {
					photos = new ArrayList<Photo>();
				}
				photos.clear();
				photos = AreaLoader.parsePhotoLikes(ranks);
				// A new rank list restarts paging and enables load-more; requesting stays true
				// until photosCallback clears it.
				pageOffset = 0;
				refreshList.setMode(PullToRefreshBase.Mode.BOTH);
				CloudApi.getPhotosByIds(pageIds(), photosCallback);
			}
			// Reset on every path where the fragment is attached; the detached path returns
			// earlier.
			clearPending = false;
		}
	};

	private FunctionCallback<Map<String, Object>> areaCallback = new FunctionCallback<Map<String, Object>>() {
		@Override
		public void done(Map<String, Object> info, AVException e) {
			if (activity == null || !isAdded()) {
				return;
			}
			// Retries after 8192 ms through MSG_LOAD_INFO, which repeats both the area and nearby
			// requests.
			if (e != null || info == null) {
				handler.sendEmptyMessageDelayed(MSG_LOAD_INFO,
						8192L);
			} else {
				AreaLoader.loadAreaList(info);
				locationFilter.refreshRanks();
			}
		}
	};

	private FunctionCallback<Map<String, Object>> nearbyCallback = new FunctionCallback<Map<String, Object>>() {
		@Override
		public void done(Map<String, Object> info, AVException e) {
			if (activity == null || !isAdded() || e != null || info == null) {
				return;
			}
			// The cast unboxes an Integer, so any other value type throws ClassCastException.
			int nearbyAdcode = (int) info.get("adcode");
			AreaLoader.setNearbyCode(nearbyAdcode);
			locationFilter.refreshRanks();
		}
	};

	private IntCallback rankCallback = new IntCallback() {
		@Override
		public void onIndexSelected(int action) {
			// The selected index is an area code and is used to look up the Region in
			// AppConfig.rankMap. The time filter is reset to all, value 0, before refreshing.
			selectedAdCode = action;
			Region rank = AppConfig.rankMap
					.get(selectedAdCode);
			filterView.updateTimeVisibility(selectedAdCode);
			filterView.setTextLocation(rank.getName());
			sexTimeFilter.setRank(rank);
			filterView.setTextTime(getString(R.string.rank_time_all));
			AppPreferences.setRankTime(0);
			adapter.setShowRanking(selectedAdCode);
			startRefresh();
		}
	};

	private Condition freshingChecker = new Condition() {
		@Override
		public boolean isSatisfied() {
			// Reports true either after hiding a visible guide, or while a rank request is in
			// flight, and it shows a toast in the second case.
			if (guideView.getVisibility() == View.VISIBLE) {
				hideGuide();
				return true;
			} else {
				if (requesting) {
					ToastUtil.show(activity, getString(R.string.rank_freshing),
							Toast.LENGTH_SHORT);
				}
				return requesting;
			}
		}
	};

	private IntCallback sexTimeCallback = new IntCallback() {
		@Override
		public void onIndexSelected(int action) {
			startRefresh();
		}
	};

	private Condition childVisibleChecker = new Condition() {
		@Override
		public boolean isSatisfied() {
			return isFilterOpen();
		}
	};

	private FindCallback<Photo> photosCallback = new FindCallback<Photo>() {
		public void done(List<Photo> photos, AVException e) {
			// Cleared first, even when detached, so a later loadRanks is never blocked by this
			// reply.
			requesting = false;
			if (activity == null || !isAdded()) {
				return;
			}
			refreshList.onRefreshComplete();
			if (e != null) {
				showEmptyState(true, VIEW_ERROR,
						getString(R.string.empty_popular_no_server_error));
			} else if (photos == null || (photos.size() == 0 && pageOffset == 0)) {
				// An empty page keeps what is already listed; the error screen appears only when
				// nothing is shown. A later page whose photos are all gone is walked past below.
				if (adapter.getCount() == 0) {
					showEmptyState(true, VIEW_ERROR,
							getString(R.string.empty_popular_no_photo));
				}
			} else {
				showPhotos(photos);
			}
			clearPending = false;
		}
	};

	private SaveCallback uploadCallback = new SaveCallback() {
		@Override
		public void done(AVException e) {
			if (activity == null || !isAdded()) {
				return;
			}
			// An upload without an object id is treated as a failure as well.
			if (e != null || TextUtils.isEmpty(imageFile.getObjectId())) {
				setHeaderState(HEADER_FAILED);
			} else {
				buildPhoto();
				// Set before publishing, so that a retry after a failed publish skips the upload.
				photoSaved = true;
				CloudApi.publishPhoto(newPhoto, publishCallback);
			}
		}
	};

	private ProgressCallback progressCallback = new ProgressCallback() {
		@Override
		public void done(Integer progress) {
			if (activity == null || !isAdded()) {
				return;
			}
			headerProgress.setProgress(progress);
		}
	};

	private SaveCallback publishCallback = new SaveCallback() {
		@Override
		public void done(AVException e) {
			if (!isAdded()) {
				return;
			}
			// On success the user is marked as having a photo, the score is updated and the header
			// hides; the share dialog waits for the score reply.
			if (e == null) {
				if (currentUser != null) {
					currentUser.setHasPhoto(true);
					ZenraliaUser.changeCurrentUser(currentUser, true);
				}
				CloudApi.updateScore(newPhoto.getObjectId(), shareInfoCallback);
				setHeaderState(HEADER_HIDDEN);
			} else {
				handleError(e);
				ToastUtil.show(activity, "照片上传失败！", 0);
				setHeaderState(HEADER_FAILED);
			}
		}
	};

	FunctionCallback<HashMap<String, Object>> shareInfoCallback = new FunctionCallback<HashMap<String, Object>>() {

		@Override
		public void done(HashMap<String, Object> info, AVException e) {
			if (!isAdded() || e != null) {
				return;
			}
			// The dialog needs newPhoto, whose grade text feeds the share captions in onClick.
			if (newPhoto != null) {
				shareDialog = new ShareDialog(activity, FraPopular.this);
				shareDialog.show(activity.getFragmentManager(), "");

			}
		}
	};

	/**
	 * 下拉刷新/上拉加载更多
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down reloads the whole rank list, restarting from page 0, unless a request is
			// already running.
			loadRanks();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Load-more needs a known location and at least one listed photo; it fetches the next
			// slice of ids from pageOffset.
			if (location != null && adapter.getCount() > 0) {
				CloudApi.getPhotosByIds(pageIds(), photosCallback);
			}
		}
	};

	/**
	 * ListView 的滑动监听器
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		// Scroll offset seen on the previous onScroll, compared with the current one to set
		// scrollDirection.
		private int lastScrollOffset;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// After a downward scroll stops, the button returns 256 ms later. Direction is reset
			// to 0 right away, so toggleButton's direction check passes unless downward scrolling
			// resumes first.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (scrollDirection == 1) {
					handler.sendEmptyMessageDelayed(MSG_SHOW_BUTTON, 256);
				}
				scrollDirection = 0;
			} else {
				if (scrollDirection == 1) {
					toggleButton(false);
				} else if (scrollDirection == 2) {
					toggleButton(true);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {
			// Skipped while the filter is open, and isFilterOpen also closes it here.
			if (totalItemCount > 0 && !isFilterOpen()) {
				int offset = listView.computeVerticalScrollOffset();
				if (offset > lastScrollOffset) {
					scrollDirection = 1;
				} else if (offset < lastScrollOffset) {
					scrollDirection = 2;
				}
				lastScrollOffset = offset;
			}
		}
	};

	/**
	 * 显示隐藏 '+'
	 *
	 * @param show
	 */
	private void toggleButton(boolean show) {
		// Requests that arrive during a running slide are dropped, not queued.
		if (!animating) {
			float targetY = postButton.getY();
			if (show) {
				if (scrollDirection == 1
						|| buttonVisible) {
					return;
				}
				// Example: at density 3, dp80 is 240 px, so a hide moves the button from y 1000 to
				// 1240 and a show brings it back to 1000.
				targetY -= buttonOffset;
			} else {
				if (!buttonVisible) {
					return;
				}
				targetY += buttonOffset;
			}
			postButton.animate().setDuration(256)
					.setInterpolator(new LinearInterpolator())
					.x(postButton.getX()).y(targetY)
					.setListener(buttonAnimListener);
			// Visibility is recorded when the slide starts, so a repeat request in the same
			// direction returns early.
			buttonVisible = show;
		}
	}

	private Animator.AnimatorListener buttonAnimListener = new AnimationListener() {
		@Override
		public void onAnimationStart(Animator animation) {
			animating = true;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			animating = false;
		}
	};

	private Condition loginChecker = new Condition() {
		@Override
		public boolean isSatisfied() {
			// A cached user is reused; otherwise it is read again, and a missing user triggers the
			// login dialog.
			currentUser = currentUser == null ? ZenraliaUser
					.getCurrentUser(ZenraliaUser.class) : currentUser;
			if (currentUser == null) {
				showLoginDialog();
				return false;
			} else {
				return true;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The ranked list is emptied and both references are dropped when the fragment is
		// destroyed.
		if (photos != null) {
			photos.clear();
		}
		photos = null;
		adapter = null;
	}
}

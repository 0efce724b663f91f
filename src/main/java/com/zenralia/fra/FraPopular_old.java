/*
 * Shows a ranked, paged photo feed in a pull-to-refresh list, and runs the upload of the user's
 * own photo from the same screen. After a location fix, getFeed returns ordered id stubs that
 * carry a range and a day count, and these are kept in photos. Each page of up to PAGE_SIZE ids is
 * then fetched and merged back with its stubs before it reaches the adapter, with pageOffset as
 * the shared cursor. The scroll listener follows the scrollbar thumb to place a floating hint
 * showing the range of the row under it, and slides the post button out and back. An upload runs
 * through setSticker, uploadImage, saveCallback, saveAfterUploadCallback and shareCallback, with a
 * list header showing progress, retry and close.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.zenralia.adapter.PhotoAdapter2;
import com.zenralia.cloud.CloudApi;
import com.zenralia.entity.AnimationListener;
import com.zenralia.entity.Photo;
import com.zenralia.entity.StickerItem;
import com.zenralia.entity.AppUser;
import com.zenralia.util.AppPreferences;
import com.zenralia.util.AppUtils;
import com.zenralia.util.GradeFormatter;
import com.zenralia.util.ImageUtil;
import com.zenralia.util.ScreenUtils;
import com.zenralia.util.ShareHelper;
import com.zenralia.util.ToastUtil;
import com.zenralia.view.dialog.LoginDialog;
import com.zenralia.view.dialog.PostDialog;
import com.zenralia.view.dialog.ShareDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 颜值榜
 */
public class FraPopular_old extends FraMainBase
{

	private PullToRefreshListView refreshList;
	private LinearLayout scrollHint;
	private TextView scrollText;
	private ProgressBar scrollRadar;
	private ImageButton postButton;

	/**
	 * Positions in listView are read as one ahead of adapter positions; a header count above one
	 * means the upload header is listed too (see isHeaderAdded).
	 */
	private PullToRefreshListView.InternalListView listView;
	private PhotoAdapter2 photoAdapter;
	private AVFile imageFile;

	/**
	 * Built by buildPhoto from the sticker once the image file is stored; it is then published and
	 * supplies the grade text for sharing.
	 */
	private Photo pendingPhoto;
	private StickerItem sticker;
	private AppUser currentUser;

	/**
	 * Every feed entry in server order, as stubs holding only id, range and days; pages are cut
	 * from it at pageOffset.
	 */
	private List<Photo> photos;
	/**
	 * True once the image file is stored, so a retry republishes instead of uploading again;
	 * setSticker resets it for each new sticker.
	 */
	private boolean uploaded;

	private RelativeLayout headerLayout;
	private View headerView;
	private ImageView headerImage;
	private ImageButton closeButton, retryButton;
	private ProgressBar uploadProgress;
	private TextView uploadStatusText;

	private ShareDialog shareDialog;

	private RelativeLayout noLoadingLayout;
	private ImageView errorIcon;
	private TextView errorText;
	private ProgressBar errorProgress;

	/**
	 * Days text plus scrollTextSuffix of the last type-0 photo shown; appended to the hint while
	 * idle and cut off while scrolling; null until such a photo is shown.
	 */
	private String dateSeparator;
	private String scrollTextSuffix;
	private int scrollHeight;
	/**
	 * scrollDirection is set from thumb movement in onScroll and reset to STATE_NONE when
	 * scrolling stops; buttonOffset is the pixel distance the post button slides.
	 */
	private int scrollDirection, buttonOffset;
	private int scrollThreshold;
	private static final int STATE_NONE = 0;
	private static final int STATE_SCROLL_DOWN = 1;
	private static final int STATE_SCROLL_UP = 2;
	private static final int MSG_SCROLL_START = 0;
	private static final int MSG_SCROLL_END = 1;

	private static final	int	UPLOAD_FAILED = -1;
	private	boolean buttonShown = true;
	private boolean buttonAnimating = false;

	/**
	 * Index in photos of the first id not yet fetched; being static, it is shared by every
	 * instance of this class.
	 */
	private static int pageOffset;

	private static int PAGE_SIZE = 16;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the fragment; its
	 * cases repeat the scroll listener's start and stop handling, and MSG_SCROLL_END + 1 is the
	 * delayed request to bring the post button back.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
				case MSG_SCROLL_START:
					scrollRadar.setVisibility(View.VISIBLE);
					// split takes dateSeparator as a regular expression; element 0 is the text
					// before it, so the days part is dropped while scrolling.
					scrollText.setText(scrollText.getText().toString().split(dateSeparator)[0]);

					if (scrollDirection == STATE_SCROLL_DOWN) {
						setButtonVisible(false);
					} else {
						setButtonVisible(true);
					}
					break;
				case MSG_SCROLL_END:
					scrollRadar.setVisibility(View.GONE);
					String text = scrollText.getText().toString();
					if(!text.contains(dateSeparator)) {
						text += dateSeparator;
					}
					scrollText.setText(text);
					if (scrollDirection == STATE_SCROLL_DOWN) {
						sendEmptyMessageDelayed(MSG_SCROLL_END + 1, 1000);
					}
					break;
				case MSG_SCROLL_END + 1:
					setButtonVisible(true);
					break;
			}
		}

	};

	/**
	 * Pulling down restarts the whole chain from locating; pulling up fetches only the next page
	 * of the current feed.
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			initLocation();
		}

		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// 最后一个item显示了，到达底部
			if (location == null || photoAdapter.getCount() <= 0) {
				return;
			}
			 // collectPhotoIds reads from pageOffset, which appendPhotos has already moved past
			 // the previous page.
			 CloudApi.getPhotosByIds(collectPhotoIds(), photosCallback);
		}

	};

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		// lastThumbOffset is the thumb position at the previous onScroll, used for direction;
		// lastFirstItem is the last row handed to showPhotoAt, so the hint text changes only when
		// the row under the thumb changes.
		private int lastThumbOffset;
		private int lastFirstItem;

		public void onScrollStateChanged(AbsListView view, int scrollState) {

			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				scrollRadar.setVisibility(View.GONE);
				String text = scrollText.getText().toString();
				// No suffix yet until a type-0 photo has been shown.
				if(dateSeparator != null && !text.contains(dateSeparator)) {
					text += dateSeparator;
				}
				scrollText.setText(text);
				// Only after a downward scroll does the button come back, one second after the
				// list stops.
				if (scrollDirection == STATE_SCROLL_DOWN) {
					handler.sendEmptyMessageDelayed(MSG_SCROLL_END + 1, 1000);
				}
				// Resetting to STATE_NONE lets that delayed show pass the down-direction check in
				// setButtonVisible.
				scrollDirection = STATE_NONE;
			} else {
				scrollRadar.setVisibility(View.VISIBLE);
				String str = scrollText.getText().toString();
				// Empty text skips the split.
				scrollText.setText(TextUtils.isEmpty(str) ? "" : str.split(dateSeparator)[0]);
				if (scrollDirection == STATE_SCROLL_DOWN) {
					setButtonVisible(false);
				} else if (scrollDirection == STATE_SCROLL_UP) {
					setButtonVisible(true);
				}
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (totalItemCount > 0) {

				// 准确定位手指所在item
				int listHeight = listView.computeVerticalScrollExtent();
				int contentHeight = listView.computeVerticalScrollRange();
				int offset = listView.computeVerticalScrollOffset();

				int listViewHeight = listView.getMeasuredHeight();
				// Thumb height scales the visible fraction to pixels: a 1000 px list with extent
				// 1000 and range 5000 gives a 200 px thumb.
				int thumbHeight = Math.round((float) listViewHeight * listHeight / contentHeight);

				//listViewHeight若下拉刷新中，会变
				int scrollPos = Math.round((float) (listViewHeight - thumbHeight) * offset / (contentHeight - listHeight));

				final int count = listView.getChildCount();
				View item;
				for (int i = 0; i < count; i++) {
					item = listView.getChildAt(i);
					if (item != null) {
						if (scrollPos >= item.getTop() && scrollPos < item.getBottom()) {
							// walk through the child
							if (lastFirstItem != firstVisibleItem + i) {
								lastFirstItem = firstVisibleItem + i;
								if (isHeaderAdded()) {
									lastFirstItem--;
								}
								showPhotoAt(lastFirstItem);
							}
							break;
						}
					}
				}

				// The hint follows the thumb only while scrollPos stays at least scrollHeight
				// above the list's bottom edge.
				if (scrollPos < listViewHeight - scrollHeight) {
					scrollHint.setTranslationY(scrollPos);
					// Near the top, with the upload header listed, the hint fades out and is
					// hidden; otherwise a hidden hint fades back in.
					if (scrollHint.getY() < scrollThreshold && isHeaderAdded()) {
						scrollHint.animate()
							.alpha(0f)
							.setDuration(200)
							.setListener(new AnimationListener() {
								@Override
								public void onAnimationEnd(Animator animation) {
									scrollHint.setVisibility(View.GONE);
								}
							})
							.start();
					} else if (scrollHint.getVisibility() == View.GONE) {
						scrollHint.animate()
							.alpha(1f)
							.setDuration(200)
							.setListener(new AnimationListener() {
								@Override
								public void onAnimationEnd(Animator animation) {
									scrollHint.setVisibility(View.VISIBLE);
								}
							})
							.start();
					}
				}

				// An unchanged position keeps the previous direction.
				if (scrollPos - lastThumbOffset > 0) {
					scrollDirection = STATE_SCROLL_DOWN;
				} else if (scrollPos - lastThumbOffset < 0) {
					scrollDirection = STATE_SCROLL_UP;
				}

				lastThumbOffset = scrollPos;
			}
		}
	};

	/**
	 * Walks feed slots from pageOffset for up to PAGE_SIZE entries, finds each in the fetched list
	 * with indexOf and copies range and days from the stub, so rows keep feed order and ids with
	 * no fetched photo are dropped.
	 */
	private void appendPhotos(List<Photo> photos) {
		List<Photo> ps = new ArrayList<Photo>();

		for (int i = pageOffset; i < pageOffset + PAGE_SIZE && i < this.photos.size(); i++) {
			Photo cached = this.photos.get(i);
			int index = photos.indexOf(cached);

			Photo photo = null;
			if (index != -1) {
				photo = photos.get(index);
			}

			if (photo != null) {
				photo.setRangeFrom(cached.getRangeFrom());
				photo.setRangeTo(cached.getRangeTo());
				photo.setDays(cached.getDays());
				ps.add(photo);
			}
		}

		// The first page replaces the adapter content of an earlier feed; later pages append to
		// it.
		if (pageOffset == 0) {
			photoAdapter.setPhotos(ps);
		} else {
			photoAdapter.appendPhotos(ps);
		}
		// Past every feed id walked, fetched or not, so the next page starts after them.
		pageOffset = Math.min(pageOffset + PAGE_SIZE, this.photos.size());

		// With 40 ids the cursor goes 16, 32, 40; at 40 pull-up is switched off and only pull-down
		// remains.
		if (pageOffset >= this.photos.size()) {
			refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}

		// Restores the hint, which onScroll may have faded out.
		scrollHint.setAlpha(1f);

		if (AppPreferences.isFirstPopular() && activity.getCurrentTab() == 0) {
			Photo photo = (Photo) photoAdapter.getItem(0);
			String grade = photo.getGradeText();

			String normalStr = getString(R.string.popular_rang);
			String normalStr_more = String.format(normalStr, photo.getRangeFrom(), photo.getRangeTo());

			int h = (int) (ScreenUtils.getScreenWidth() / photo.getScale());
		}

	}

	private void showPhotoDays(Photo photo) {
		// Only type-0 photos change the hint; other types leave the previous row's text.
		if (photo.getType() == 0) {
			String normalStr = getString(R.string.popular_rang);
			String daysText = GradeFormatter.formatDays(photo.getDays());

			// Rebuilt for each photo so the splits in the scroll handlers strip this exact suffix.
			dateSeparator = daysText + scrollTextSuffix;

			String normalStr_more = String.format(normalStr, photo.getRangeFrom(), photo.getRangeTo());
			// The radar is visible while scrolling, so only the range is shown then; the days are
			// appended when idle.
			if (scrollRadar.getVisibility() != View.VISIBLE) {
				normalStr_more += dateSeparator;
			}
			scrollText.setText(normalStr_more);
		}

	}

	private void showPhotoAt(int firstVisibleItem) {
		// photo index located in list view, out of header view
		if (firstVisibleItem > 0 && firstVisibleItem < photoAdapter.getCount() + 1) {
			Photo photo = (Photo) photoAdapter.getItem(firstVisibleItem - 1);
			showPhotoDays(photo);
		}
	}

	/**
	 * Moves the post button by buttonOffset pixels. It is ignored while a move is running, and
	 * also when the button is already in the requested state, so repeated calls cannot push it
	 * further. It is never shown while the scroll direction is down. The animator starts on its
	 * own on the next frame.
	 */
	private void setButtonVisible(final boolean show) {
		if (!buttonAnimating) {
			float y = postButton.getY();
			if (show) {
				if (scrollDirection == STATE_SCROLL_DOWN || buttonShown) {
					return;
				}
				y -= buttonOffset;
			} else {
				if (!buttonShown) {
					return;
				}
				y += buttonOffset;
			}

			postButton.animate()
				.setDuration(256)
				.setInterpolator(new LinearInterpolator())
				.x(postButton.getX())
				.y(y)
				.setListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animator animation) {
						buttonAnimating = true;
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						buttonAnimating = false;
					}
				});

			// Flips at once rather than on animation end, so a call made before the start callback
			// sets buttonAnimating still sees the new state.
			buttonShown = show;
		}
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		super.onLocationChanged(aMapLocation);

		// Network is checked before the location, so being offline is reported even when a fix
		// exists.
		if (!AppUtils.isNetworkAvailable(activity)) {
			showStatus(getString(R.string.empty_popular_no_net));
		} else if (location != null) {
			loadPopular();
		} else {
			onLocateFailed();
		}
	}

	private void showStatus(String error) {
		// Null or empty shows the spinner alone; any text shows the icon and message instead.
		if (TextUtils.isEmpty(error)) {
			errorIcon.setVisibility(View.GONE);
			errorText.setVisibility(View.GONE);
			errorProgress.setVisibility(View.VISIBLE);
		} else {
			errorIcon.setVisibility(View.VISIBLE);
			errorText.setVisibility(View.VISIBLE);
			errorText.setText(error);
			errorProgress.setVisibility(View.GONE);
		}
	}

	private void onLocateFailed() {
		refreshList.onRefreshComplete();
		showStatus(getString(R.string.failed_to_locate));
	}

	private void loadPopular() {
		CloudApi.getFeed(photoIdsCallback);
	}

	/**
	 * Appends to photos without clearing it, which the caller does; null entries are skipped, and
	 * the keys upper, lower, photo_id and days fill each stub.
	 */
	private void parsePhotos(List<HashMap<String, Object>> photoIds) {
		Photo photo;
		HashMap<String, Object> pid;
		for (int i = 0; i < photoIds.size(); i++) {
			pid = photoIds.get(i);
			if (pid != null) {
				photo = new Photo();
				photo.setRangeTo((Integer)pid.get("upper"));
				photo.setRangeFrom((Integer)pid.get("lower"));
				photo.setObjectId((String)pid.get("photo_id"));
				photo.setDays((Integer)pid.get("days"));
				photos.add(photo);
			}
		}
	}

	private FunctionCallback<List<HashMap<String, Object>>> photoIdsCallback = new FunctionCallback<List<HashMap<String, Object>>>() {
		@Override
		public void done(List<HashMap<String, Object>> photoIds, AVException e) {
			// A reply may arrive after the fragment is detached; it is ignored then.
			if (activity == null || !isAdded()) {
				return;
			}

			if (e != null) {
				refreshList.onRefreshComplete();
				showStatus(getString(R.string.empty_popular_no_server_error));
				return;
			}

			if (photoIds == null || photoIds.size() == 0) {
				showStatus(getString(R.string.empty_popular_no_photo));
				refreshList.onRefreshComplete();
			} else {
				if (photos == null) {
					photos = new ArrayList<Photo>();
				}
				// The list is reused and cleared, so a pull-down refresh replaces the feed instead
				// of duplicating it.
				photos.clear();

				parsePhotos(photoIds);

				if(photos.size() == 0){
					refreshList.onRefreshComplete();
				}else {
					// Resets the cursor and re-enables pull-up, which an earlier last page may
					// have switched off.
					pageOffset = 0;
					refreshList.setMode(PullToRefreshBase.Mode.BOTH);
					CloudApi.getPhotosByIds(collectPhotoIds(), photosCallback);
				}

			}
		}
	};

	private List<String> collectPhotoIds() {
		List<String> ids = new ArrayList<String>();

		// With 40 ids and offset 32, tmp is 8 and len is 8, giving ids 32 to 39; an offset equal
		// to the size gives an empty list.
		int tmp = photos.size() - pageOffset;
		int len = PAGE_SIZE < tmp ? PAGE_SIZE : tmp;

		for (int i = pageOffset; i < pageOffset + len; i++) {
			ids.add(photos.get(i).getObjectId());
		}

		return ids;
	}

	private FindCallback<Photo> photosCallback = new FindCallback<Photo>() {
		@Override
		public void done(List<Photo> photos, AVException e) {
			if (activity == null || !isAdded()) {
				return;
			}

			// Stopped before the error and data checks so every reply ends the refresh indicator.
			refreshList.onRefreshComplete();

			if (e != null) {
				showStatus(getString(R.string.empty_popular_no_server_error));
				return;
			}

			// A later page whose photos are all gone is walked past by appendPhotos.
			if (photos == null || (photos.size() == 0 && pageOffset == 0)) {
				showStatus(getString(R.string.empty_popular_no_photo));
			} else {
				appendPhotos(photos);
			}
		}
	};

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.view_loading_retry:
			showStatus(null);
			initLocation();
			break;
		case R.id.fra_popular_posthoto:
			// Read again on each tap; buildPhoto and buildShareBitmap later use this value.
			currentUser = AppUser.getCurrentUser(AppUser.class);
			if (currentUser == null) {
				LoginDialog dialog = new LoginDialog(this);
				dialog.show(activity.getFragmentManager(), "");
			} else {
				// A listed upload header is taken as an upload already in progress.
				if (isHeaderAdded()) {
					ToastUtil.show(activity, "你有图片正在上传", 0);
				} else {
					scrollToTop(1);
					PostDialog dialog = new PostDialog(this);
					dialog.show(activity.getFragmentManager(), "");
				}
			}
			break;
		case R.id.dialog_login_reg:
			 intent = new Intent("com.zenralia.register1");
			startActivityForResult(intent, 17);
			break;
		case R.id.dialog_login_login:
			 intent = new Intent("com.zenralia.login");
			startActivityForResult(intent, 18);
			break;
		case R.id.dialog_post_yes:
			 intent = new Intent();
			 intent.setAction("com.zenralia.photo_choose");
			// Started from the activity, so the result goes to the activity's onActivityResult,
			// not this fragment's.
			activity.startActivityForResult(intent, 274);
			break;
		case R.id.header_popular_retry:
			 // A retry first resets the header to the publishing state.
			 setUploadState(0);
			if (sticker != null) {
				// When the file is already stored, only the photo is rebuilt and published, with
				// the progress shown full; otherwise the upload starts again from the file.
				if (uploaded) {
					uploadProgress.setProgress(100);
					buildPhoto();
					CloudApi.publishPhoto(pendingPhoto, saveAfterUploadCallback);
				} else {
					uploadProgress.setProgress(1);
					uploadImage();
				}
			}
			break;
		case R.id.header_popular_close:
			 // With the sticker cleared, a later retry does nothing.
			 sticker = null;
			 setUploadState(1);
			break;
		case R.id.item_share_iv:
			// The tag holds the drawable id of the tapped share target; each target but Qzone gets
			// a share image with its own code drawable, while Qzone gets text only.
			Object obj = v.getTag();
			if (obj != null) {
				int	iTag = (Integer)obj;
				if (iTag == R.drawable.selector_share_circle) {
					Bitmap bmp = buildShareBitmap(R.drawable.share_qrc_weitimeline);
					ShareHelper.shareToWeixinCircle(bmp, ShareHelper.getShareText(pendingPhoto.getGradeText(), true));
				} else if (iTag == R.drawable.selector_share_weixin) {
					Bitmap bmp = buildShareBitmap(R.drawable.share_qrc_weichat);
					ShareHelper.shareToWeixin(bmp);
				} else if (iTag == R.drawable.selector_share_weibo) {
					Bitmap bmp = buildShareBitmap(R.drawable.share_qrc_weibo);
					ShareHelper.shareToWeibo(activity, bmp, ShareHelper.getShareText(pendingPhoto.getGradeText(), true));
				} else if (iTag == R.drawable.selector_share_zone) {
					ShareHelper.shareToQzone(ShareHelper.getShareText(pendingPhoto.getGradeText(), true));
				} else if (iTag == R.drawable.selector_share_qq) {
					Bitmap bmp = buildShareBitmap(R.drawable.share_qrc_qq);
					ShareHelper.shareToQq(bmp);
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Starts a new upload; the sticker is stored even when it or its file is null, and the method
	 * then returns without touching the header.
	 */
	public void setSticker(StickerItem sticker) {
		this.sticker = sticker;
		if(sticker == null || sticker.getFile() == null)
			return;

		uploaded = false;

		Bitmap bitmap = ImageUtil.decodeBitmap(sticker.getFile(), 96);
		// The header is missing if initHeader returned early while the fragment was not added.
		if (headerImage == null) {
			initHeader();
		}
		if (headerImage != null) {
			headerImage.setImageBitmap(bitmap);
			// Zero latitude and longitude together count as no fix; the failure state offers
			// retry, which reruns the upload through onClick.
			if (location == null || location.getLatitude() == 0 && location.getLongitude() == 0) {
				 setUploadState(UPLOAD_FAILED);
				 ToastUtil.show(activity, "获取位置信息失败！", 0);
			} else {
				setUploadState(0);
				uploadImage();
			}
		}
	}

	/**
	 * Handles 0 for publishing, 1 for hiding the header and UPLOAD_FAILED; other values change
	 * nothing.
	 */
	private void setUploadState(int state) {
		if (state == 0) {
			uploadStatusText.setText("发布中");
			retryButton.setVisibility(View.GONE);
			closeButton.setVisibility(View.GONE);
			uploadProgress.setProgress(1);
			uploadProgress.setSecondaryProgress(0);

			setHeaderVisible(View.VISIBLE);
		} else if(state == 1){
			retryButton.setVisibility(View.GONE);
			closeButton.setVisibility(View.GONE);

			setHeaderVisible(View.GONE);
		} else if (state == UPLOAD_FAILED) {
			uploadStatusText.setText("发布失败");
			uploadProgress.setProgress(0);
			// Primary progress at zero with secondary at 100 fills the whole bar in its secondary
			// style.
			uploadProgress.setSecondaryProgress(100);

			retryButton.setVisibility(View.VISIBLE);
			closeButton.setVisibility(View.VISIBLE);
		}
	}

	private	boolean	isHeaderAdded() {
		// More than one header means the upload header is in the list.
		return listView.getHeaderViewsCount() > 1;
	}

	private void setHeaderVisible(final int type) {
		float scale = 1f;
		if (type != View.VISIBLE) {
			scale = 0f;
		}
		// The header is added or removed only when the 300 ms scale animation ends, so
		// isHeaderAdded changes then and not at the call.
		headerLayout.animate()
			.scaleX(scale)
			.setDuration(300)
			.setListener(new AnimationListener() {
				@Override
				public void onAnimationEnd(Animator animation) {
					if (type == View.VISIBLE) {
						// Dropped first, so a retry while the header is listed does not add it twice.
						listView.removeHeaderView(headerView);
						// Listed as not selectable, with no data object.
						listView.addHeaderView(headerView, null, false);
					} else {
						listView.removeHeaderView(headerView);
					}
				}
			})
			.start();
	}

	private void uploadImage() {
		try {
			// AVFile.withFile can throw for an unreadable file; the header is then hidden and no
			// retry is offered.
			imageFile = AVFile.withFile("image.jpg", sticker.getFile());
			CloudApi.uploadFile(imageFile, saveCallback, progressCallback);
		} catch (Exception e) {
			e.printStackTrace();
			setUploadState(1);
		}
	}

	private Bitmap buildShareBitmap(int qrcId) {
		// Needs currentUser and sticker set; the avatar is read from its drawing cache.
		SimpleDraweeView avatar = activity.getHeaderAvatar();
		avatar.buildDrawingCache();
		Bitmap head = avatar.getDrawingCache();
		Bitmap photoBitmap = ImageUtil.decodeBitmap(sticker.getFile(), 960);
		Bitmap qr = BitmapFactory.decodeResource(getResources(), qrcId);
		String topic = "魔镜问我颜值几分？求个赞";

		return ImageUtil.createShareBitmap(activity, head, photoBitmap, qr, currentUser.getNickname(), topic, null);
	}

	private void buildPhoto() {

	    // Needs location to be non-null and imageFile already stored.
	    pendingPhoto = new Photo();
		pendingPhoto.setPicture(imageFile);
		pendingPhoto.setContent(sticker.getContent());
		pendingPhoto.setUser(currentUser);

		pendingPhoto.setScale(sticker.getScale());
		pendingPhoto.setRectScaleX1(sticker.getX1());
		pendingPhoto.setRectScaleX2(sticker.getX2());
		pendingPhoto.setRectScaleY1(sticker.getY1());
		pendingPhoto.setRectScaleY2(sticker.getY2());

		pendingPhoto.setArea(AppPreferences.getArea());
		AVGeoPoint point = new AVGeoPoint(location.getLatitude(), location.getLongitude());
		pendingPhoto.setLocation(point);
	}

	private SaveCallback	saveCallback = new SaveCallback() {
		@Override
		public void done(AVException e) {

			if(activity == null)	return;

			// Success needs both no error and an objectId assigned to the file.
			if (e == null && !TextUtils.isEmpty(imageFile.getObjectId())) {
				buildPhoto();
				// Set before publishing, so a publish failure retries only the publish step.
				uploaded = true;
				CloudApi.publishPhoto(pendingPhoto, saveAfterUploadCallback);
			} else {
				setUploadState(UPLOAD_FAILED);
			}
		}
	};

	private ProgressCallback progressCallback = new ProgressCallback() {
		@Override
		public void done(Integer percentIn) {
			if(activity == null)	return;
			uploadProgress.setProgress(percentIn);
		}
	};

	private SaveCallback	saveAfterUploadCallback = new SaveCallback() {
		@Override
		public void done(AVException e) {
			if(activity == null)	return;

			if (e == null) {
				if (currentUser != null) {
					currentUser.setHasPhoto(true);
					AppUser.changeCurrentUser(currentUser, true);
				}

				// The header is hidden right after the score request, without waiting for
				// shareCallback.
				CloudApi.updateScore(pendingPhoto.getObjectId(), shareCallback);
				setUploadState(1);
			} else {
				handleError(e);
				ToastUtil.show(activity, "照片上传失败！", 0);
				setUploadState(UPLOAD_FAILED);
			}
		}
	};

	FunctionCallback<HashMap<String, Object>> shareCallback = new FunctionCallback<HashMap<String, Object>>() {
		@Override
		public void done(HashMap<String, Object> object, AVException e) {
			// The share dialog opens only if the fragment is still attached, the score call had no
			// error and a photo was built.
			if (isAdded() && e==null &&  pendingPhoto!=null ) {
				shareDialog = new ShareDialog(activity, FraPopular_old.this);
				shareDialog.show(activity.getFragmentManager(), "");
			}
		}
	};


	public void scrollToTop(int range) {
		// 0 scrolls smoothly to the first row; any other value moves at once through setSelection.
		if (range == 0) {
			listView.smoothScrollToPositionFromTop(0, 0);
		} else {
			listView.setSelection(listView.getTop());
		}

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fra_popular_old, container, false);
		bindViews(v);
		// Runs after bindViews, once the fragment is attached, so the header exists before any
		// sticker arrives.
		initHeader();
		buttonOffset = getResources().getDimensionPixelSize(R.dimen.dp80);
		return v;
	}

	private void bindViews(View root) {
		refreshList = (PullToRefreshListView) root.findViewById(R.id.fra_popular_ptr);
		scrollHint = (LinearLayout) root.findViewById(R.id.fra_popular_scroll_ll);
		postButton = (ImageButton) root.findViewById(R.id.fra_popular_posthoto);
		scrollRadar = (ProgressBar) root.findViewById(R.id.fra_popular_scroll_radar);
		scrollText = (TextView) root.findViewById(R.id.fra_popular_scroll_tv);
		noLoadingLayout = (RelativeLayout) root.findViewById(R.id.fra_popular_no_loading);
		errorIcon = (ImageView) root.findViewById(R.id.view_loading_retry);
		errorText = (TextView) root.findViewById(R.id.view_loading_text);
		errorProgress = (ProgressBar) root.findViewById(R.id.view_loading_pb);

		scrollTextSuffix = getString(R.string.popular_scroll_text);
		scrollHeight = getResources().getDimensionPixelSize(R.dimen.fra_popular_scroll_height);
		// One pixel above the dp2 size, the y below which the hint may fade out.
		scrollThreshold = getResources().getDimensionPixelSize(R.dimen.dp2) + 1;

		// Assigned before the scroll listener is set, because the listener reads listView on every
		// scroll.
		listView = (PullToRefreshListView.InternalListView) refreshList.getRefreshableView();
		listView.setOnScrollListener(scrollListener);

		// The spinner shows while the first location is requested.
		showStatus(null);
		initLocation();

		photoAdapter = new PhotoAdapter2(activity);
		refreshList.setAdapter(photoAdapter);

		refreshList.setOnRefreshListener(refreshListener);
		postButton.setOnClickListener(this);
		errorIcon.setOnClickListener(this);
		// The empty view shows the status spinner or message while the adapter holds no rows.
		refreshList.setEmptyView(noLoadingLayout);
	}

	private void initHeader() {
		// Needs an attached fragment; activity is filled from getActivity if not yet set.
		if (!isAdded()) {
			return;
		}

		if (activity == null) {
			activity = (ActMain) getActivity();
		}

		headerView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.header_popular, null);
		closeButton = (ImageButton) headerView.findViewById(R.id.header_popular_close);
		headerLayout = (RelativeLayout) headerView.findViewById(R.id.header_popular);
		headerImage = (ImageView) headerView.findViewById(R.id.header_popular_iv);
		uploadProgress = (ProgressBar) headerView.findViewById(R.id.header_popular_pb);
		retryButton = (ImageButton) headerView.findViewById(R.id.header_popular_retry);
		uploadStatusText = (TextView) headerView.findViewById(R.id.header_popular_tv);

		closeButton.setOnClickListener(this);
		retryButton.setOnClickListener(this);

		// The header starts collapsed and out of the list.
		setHeaderVisible(View.GONE);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the feed and drops the adapter; the callbacks' activity and isAdded checks guard
		// replies that arrive afterwards.
		if (this.photos != null) {
			this.photos.clear();
		}
		this.photos = null;
		this.photoAdapter = null;
	}
}
